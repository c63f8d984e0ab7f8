/*
 * Posts a passenger id to the passenger script and parses the reply into a Passenger object,
 * delivered through the asynchronous callback.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.Passenger;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetPassenger {
	
	@FormUrlEncoded
	@POST(UrlResquest.GET_PASSENGER)
	void getPassenger(@Field("txtb_pid") String paxId,Callback<Passenger> callback);
	
	
}
