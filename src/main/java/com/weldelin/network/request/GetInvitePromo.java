/*
 * Posts the user's email to the invite-promo action and returns the raw Response, leaving the
 * caller to parse the body.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetInvitePromo {
	
	@FormUrlEncoded
	@POST(UrlResquest.GET_USER_INVITE_PROMO)
	void getInvitePromo(@Field("email") String email,Callback<Response> callback);
}
