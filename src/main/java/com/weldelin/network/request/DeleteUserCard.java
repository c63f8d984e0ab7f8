/*
 * Removes one stored card by posting the user's email and the card id as form fields, with the
 * outcome returned as a CommonResponse.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface DeleteUserCard {
	
	@FormUrlEncoded
	@POST(UrlResquest.URL_DELETE_CARD)
	void deleteCard(@Field("txtb_email") String email,@Field("cardID") String cardId,Callback<CommonResponse> callback);
}
