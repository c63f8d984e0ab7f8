package com.weldelin.network.request;

import com.weldelin.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Requests a password reset; userType is sent alongside the email.
 */
public interface RequestLostPassWord {

    @FormUrlEncoded
    @POST("/json.php?tag=forgotPassword")
    void lost(@Field("email") String email,
              @Field("userType") String type,
              Callback<CommonResponse> response);

}
