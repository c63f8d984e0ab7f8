/*
 * Declares the form post that sends the user's email, a card nonce and a default flag to the
 * add-card action, with the result returned asynchronously as a CommonResponse.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AddUserCard {
	
	@FormUrlEncoded
	@POST(UrlResquest.URL_ADD_USER_CARD)
	void addCardRequest(@Field("txtb_email") String email,@Field("txtb_card") String cardNonce, @Field("default") String defaultValue, Callback<CommonResponse> callback);

}
