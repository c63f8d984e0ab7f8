/*
 * Posts the email, amount, reference id, promo code, promo price and payment fee to the
 * cash-payment action. Every value travels as a string, and the reply is parsed into a
 * CommonResponse.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PayViaCash {
	
	@FormUrlEncoded
	@POST(UrlResquest.PAY_VIA_CASH)
	void onResponse(@Field("txtb_email") String email, @Field("paymentAmount") String paymentAmount,@Field("refference_id") String refferenceId,@Field("promo_code") String promoCode,
			@Field("promo_price") String promoPrice, @Field("paymentFee") String paymentFee, Callback<CommonResponse> callback);
	
}
