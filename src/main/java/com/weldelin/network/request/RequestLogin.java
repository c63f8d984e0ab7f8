/*
 * Retrofit form post of six string fields to URL_PASSENGER_LOGIN, with the reply delivered as a
 * CommonResponse.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestLogin {

    /**
     * The username argument is sent under the key txtb_email. regId and device_type travel in the
     * same request as the credentials.
     */
    @FormUrlEncoded
    @POST(UrlResquest.URL_PASSENGER_LOGIN)
    void login(@Field("tag_type") String tag_type,
               @Field("login") String login,
               @Field("txtb_email") String username,
               @Field("txtb_password") String password,
               @Field("regId") String regId,
               @Field("device_type") String device_type,
               Callback<CommonResponse> callback);
}
