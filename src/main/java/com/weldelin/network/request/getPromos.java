/*
 * Retrofit form post of one email field to GET_PROMOS. The reply's data array becomes a list of
 * AdminPromoModel inside PromosResponse.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.PromosResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface getPromos {

    @FormUrlEncoded
    @POST(UrlResquest.GET_PROMOS)
    void promosRequest(@Field("email") String email,
                       Callback<PromosResponse> callback);
}
