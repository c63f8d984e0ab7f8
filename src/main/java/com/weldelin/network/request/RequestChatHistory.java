/*
 * Declares two chat calls. One fetches history by email, page fields and conversation ids; the
 * other fetches by chat id alone. Both return the raw Response.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestChatHistory {
	
	@FormUrlEncoded
	@POST(UrlResquest.RECEIVE_CHAT_HISTORY)
	void request(@Field("txtb_email") String email,@Field("page_no") String pageNo,@Field("page_rd") String pageRd,
			@Field("conver_ids") String converIds,Callback<Response> callback);

	/**
	 * Uses the GET_CHAT script rather than the history one and needs only the chat id.
	 */
	@FormUrlEncoded
	@POST(UrlResquest.GET_CHAT)
	void requestGetChat(@Field("chat_id") String chatId,Callback<Response> callback);
}
