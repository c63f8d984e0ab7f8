/*
 * Posts a phone number to the sendPhoneCode action. The reply is parsed into ResCodeVerification
 * and reaches the asynchronous callback.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.ResCodeVerification;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PhoneVerification {
	
	@FormUrlEncoded
	@POST(UrlResquest.URL_PHONE_VERIFICAITON)
	void verify(@Field("phoneNumber") String phoneNumber,Callback<ResCodeVerification> callback);

}
