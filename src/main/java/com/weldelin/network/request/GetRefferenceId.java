/*
 * Posts the same email, page_no and page_rd fields to the same conversation-list path as
 * GetPassengerConversation, so the server receives an identical request. The body comes back
 * unparsed.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetRefferenceId {
	
	@FormUrlEncoded
	@POST(UrlResquest.CONVERSATION_LIST_URL)
	void getRefferenceId(@Field("txtb_email") String email, @Field("page_no") String pageNo,@Field("page_rd") String pageRd,Callback<Response> callback);

}
