/*
 * Fetches one driver's data by posting the driver id to the driver script. It returns the unparsed
 * Response, so the caller decodes the body.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetDriverProfile {
	
	@FormUrlEncoded
	@POST(UrlResquest.GET_DRIVER_DATA)
	void request(@Field("txtb_did") String driverId,Callback<Response> callback);
}
