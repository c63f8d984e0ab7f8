/*
 * Posts a card id and a payment nonce to the nonce-payment action, together with the same amount,
 * reference, promo and fee fields that PayViaCash sends. The outcome returns as a CommonResponse.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PaymentByNounce {

	@FormUrlEncoded
	@POST(UrlResquest.URL_PAY_BY_NOUNCE)
	void requestPayByNounce(@Field("cardID") String cardId,@Field("paymentNonce") String nouce,@Field("txtb_email") String email,
			@Field("paymentAmount") String paymentAmount,@Field("refference_id") String refferenceId,@Field("promo_code") String promoCode,
			@Field("promo_price") String promoPrice, @Field("paymentFee") String paymentFee, Callback<CommonResponse> callback);
}
