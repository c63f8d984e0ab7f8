/*
 * Retrofit form post of email, card and default fields to URL_ADD_CARD, with the reply converted
 * to CommonResponse.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestSendCard {

    /**
     * The parameter is named default_ because default is a Java keyword. The form key stays
     * default.
     */
    @FormUrlEncoded
    @POST(UrlResquest.URL_ADD_CARD)
    void sendCard(@Field("txtb_email") String txtb_email,
                  @Field("txtb_card") String txtb_card,
                  @Field("default") String default_,
                  Callback<CommonResponse> callback);
}
