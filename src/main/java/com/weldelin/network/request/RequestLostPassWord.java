/*
 * Retrofit form post of an email and a type value to URL_FORGOT_PASSWORD. The type argument is
 * sent under the key userType, and the reply arrives as CommonResponse.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestLostPassWord {

    @FormUrlEncoded
    @POST(UrlResquest.URL_FORGOT_PASSWORD)
    void lost(@Field("email") String email,
              @Field("userType") String type,
              Callback<CommonResponse> callback);

}
