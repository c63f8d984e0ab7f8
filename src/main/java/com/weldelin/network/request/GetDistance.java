/*
 * Posts the origin and destination field pairs, their address texts, a circle value and the
 * vehicle type to the distance-and-drivers script. The origins/origine and
 * destinations/destinatione names are separate fields, and the raw Response goes to the callback.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetDistance {
	
	@FormUrlEncoded
	@POST(UrlResquest.GET_DISTANCE)
	void getDistance(@Field("txtb_email") String email,@Field("origins") String origins,@Field("origine") String origine,@Field("destinations") String destinations,
			@Field("destinatione") String destinatione,@Field("start_address") String start_address,@Field("end_address") String end_address,@Field("circle") String circle,
			@Field("txtb_vehType") String txtb_vehType,Callback<Response> callback);

}
