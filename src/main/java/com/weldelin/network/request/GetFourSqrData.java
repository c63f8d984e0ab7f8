/*
 * Issues a GET to the relative path /search with every argument as a query parameter, including
 * client_id and client_secret. The base address comes from whichever adapter builds this
 * interface, not from UrlResquest.
 */
package com.weldelin.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetFourSqrData {

    @GET("/search")
    void getList(@Query("client_id") String client_id, @Query("client_secret") String client_secret,
                 @Query("v") String v, @Query("intent") String intent,
                 @Query("locale") String locale,@Query("ll") String ll,@Query("query") String query,  Callback<Response> callback);
}
