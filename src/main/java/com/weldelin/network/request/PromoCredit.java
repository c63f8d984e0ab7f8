/*
 * Posts the user's email to the total-credit action and parses the reply into TotalPromoCredit,
 * delivered asynchronously through the callback.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.TotalPromoCredit;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PromoCredit {
	
	@FormUrlEncoded
	@POST(UrlResquest.GET_TOTAL_CREDIT)
	void getTotalCredit(@Field("email") String email,Callback<TotalPromoCredit> callback);

}
