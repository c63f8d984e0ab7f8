/*
 * Retrofit form post of one email field to the LOG_OUT URL. The reply is converted into a
 * CommonResponse before the callback runs.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestLogOut {

    @FormUrlEncoded
    @POST(UrlResquest.LOG_OUT)
    void logOut(@Field("email") String email,
                Callback<CommonResponse> callback);
}
