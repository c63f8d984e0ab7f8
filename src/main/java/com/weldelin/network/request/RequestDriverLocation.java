/*
 * Retrofit endpoint posting txtb_did plus a jr_loc field to the GET_DRIVER_DATA URL, with the raw
 * Response passed to the callback. The token argument travels under the key jr_loc.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestDriverLocation {

    @FormUrlEncoded
    @POST(UrlResquest.GET_DRIVER_DATA)
    void onResponse(@Field("txtb_did") String did,
                    @Field("jr_loc") String token,
                    Callback<Response> callback);
}
