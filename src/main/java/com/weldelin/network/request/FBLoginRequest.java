/*
 * Declares two form posts, one to the login action and one to the register action. Both carry a
 * login type, the email, the push registration key, the device type and the platform, and both
 * return a CommonResponse.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface FBLoginRequest {
	
	@FormUrlEncoded
	@POST(UrlResquest.URL_PASSENGER_LOGIN)
	void onLogin(@Field("tag_type") String tagType,
			@Field("login") String login,
			@Field("txtb_email") String email, @Field("regId") String gcmKey,
			@Field("device_type") String devceType, @Field("platform") String platform, Callback<CommonResponse> callback);
	
	/**
	 * Sends the image as a String form field, unlike RegisterUser, which uploads a multipart file.
	 * The caller must therefore turn the image into a string before calling.
	 */
	@FormUrlEncoded
	@POST(UrlResquest.URL_PASSENGER_REGISTER)
	void onRegister(@Field("login") String loginType,
			@Field("txtb_email") String email,@Field("txtb_name") String name,
			@Field("txtb_contactno") String contactNo, @Field("txtb_gender") String gender,
			@Field("file") String imageData, @Field("regId") String gcmKey,
			@Field("device_type") String devceType, @Field("platform") String platform, Callback<CommonResponse> callback);

}
