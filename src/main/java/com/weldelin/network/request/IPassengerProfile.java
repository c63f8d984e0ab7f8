/*
 * Posts a passenger id to the same passenger script as GetPassenger, but takes the raw Response
 * instead of a parsed Passenger.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface IPassengerProfile {

	@FormUrlEncoded
	@POST(UrlResquest.GET_PASSENGER)
	void request(@Field("txtb_pid") String passengerId,Callback<Response> callback);
}
