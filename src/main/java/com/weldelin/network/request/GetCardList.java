/*
 * Posts the user's email to the card-list action and returns the stored cards, parsed into a
 * CardList, through the asynchronous callback.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.CardList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetCardList {
	
	@FormUrlEncoded
	@POST(UrlResquest.URL_CARDS_LIST)
	void getList(@Field("txtb_email") String email, Callback<CardList> callback);
}
