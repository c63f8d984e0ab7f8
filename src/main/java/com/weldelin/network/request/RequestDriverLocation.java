package com.weldelin.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Posts to the same endpoint as RequestDriverData but adds the jr_loc field.
 */
public interface RequestDriverLocation {

    @FormUrlEncoded
    @POST("/webservices/get_driver.php")
    void onResponse(@Field("txtb_did") String did,
                    @Field("jr_loc") String token,
                    Callback<Response> response);
}
