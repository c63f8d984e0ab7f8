/*
 * Retrofit form post of an email and a token, sent as regId, to UPDATE_GCM_KEY. The reply converts
 * to ResponseWithInt, whose isType is true only for type 1.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.ResponseWithInt;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface UpdateGCMKey {

    @FormUrlEncoded
    @POST(UrlResquest.UPDATE_GCM_KEY)
    void onResponse(@Field("txtb_email") String email,
                    @Field("regId") String token,
                    Callback<ResponseWithInt> callback);
}
