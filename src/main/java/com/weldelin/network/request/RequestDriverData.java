/*
 * Retrofit endpoint posting the single form field txtb_did to GET_DRIVER_DATA. The callback gets
 * the raw Response, so the caller parses the body itself.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestDriverData {

    @FormUrlEncoded
    @POST(UrlResquest.GET_DRIVER_DATA)
    void onResponse(@Field("txtb_did") String did,
                    Callback<Response> callback);
}
