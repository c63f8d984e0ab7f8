/*
 * Requests a client token for the given email from the token action. The reply is parsed into
 * ClientToken and delivered through the callback.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.ClientToken;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetClientToken {

	@FormUrlEncoded
	@POST(UrlResquest.URL_CLIENT_TOKEN)
	void getToken(@Field("txtb_email") String email,Callback<ClientToken> callback);
}
