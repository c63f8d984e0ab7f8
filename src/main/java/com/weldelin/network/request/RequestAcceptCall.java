/*
 * Posts the passenger, driver and reference ids plus a Call_Type field to the accept-call script.
 * The raw Response comes back unparsed.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestAcceptCall {
	
	@FormUrlEncoded
	@POST(UrlResquest.REQUEST_ACCEPT_CALL)
	void onResponse(@Field("txtb_pid") String paxId,@Field("txtb_did") String driverId,@Field("refference_id") String refferenceId,
			@Field("Call_Type") String callType,
			Callback<Response> callback);

}
