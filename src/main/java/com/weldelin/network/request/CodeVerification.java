/*
 * Posts a phone number together with a phone code to the verify action. The server's reply reaches
 * the callback parsed as a CommonResponse.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface CodeVerification {
	
	@FormUrlEncoded
	@POST(UrlResquest.URL_CODE_VERIFICATION)
	void verify(@Field("phoneNumber") String phoneNumber,@Field("phoneCode") String phoneCode,Callback<CommonResponse> callback);

}
