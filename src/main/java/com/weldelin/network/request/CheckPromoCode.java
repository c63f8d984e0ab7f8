/*
 * Sends an email and a promo code as form fields to the promo-check action and delivers the parsed
 * PromoObjectResponse to the callback asynchronously.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.PromoObjectResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface CheckPromoCode {
	
	@FormUrlEncoded
	@POST(UrlResquest.CHECK_PROMO_CODE)
	void checkCode(@Field("email") String email,@Field("promocode") String promocode,Callback<PromoObjectResponse> callback);
	
	

}
