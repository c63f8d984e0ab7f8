/*
 * Retrofit form post to URL_UPDATE_CARDS. It sends the same email, card and default fields as
 * RequestSendCard plus a cardID field. The reply arrives as CommonResponse.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface UpdateUserCard {

    @FormUrlEncoded
    @POST(UrlResquest.URL_UPDATE_CARDS)
    void updateCard(
            @Field("txtb_email") String txtb_email,
            @Field("cardID") String cardID,
            @Field("txtb_card") String txtb_card,
            @Field("default") String default_,
            Callback<CommonResponse> callback);
}
