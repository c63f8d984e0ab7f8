/*
 * Same /search GET as GetFourSqrData, but without the locale and query parameters, so no search
 * text is sent. The raw Response reaches the callback.
 */
package com.weldelin.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

@SuppressWarnings("ALL")
public interface GetFourSqrVenues {
	
	@GET("/search")
	void getList(@Query("intent") String intent,@Query("client_id") String client_id,@Query("client_secret") String client_secret,
	@Query("v") String v,@Query("ll") String ll,  Callback<Response> callback);
}
