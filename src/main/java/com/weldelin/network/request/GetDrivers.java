/*
 * Posts the email, the origin field pair, a vehicle type and a circle value to the nearby-drivers
 * script. Unlike GetDistance, it sends no destination, and the reply is parsed into DriversOnly.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.DriversOnly;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetDrivers {

	@FormUrlEncoded
	@POST(UrlResquest.GET_DRIVERS_ONLY)
	void getDistance(@Field("txtb_email") String email,@Field("origins") String origins,@Field("origine") String origine,
			@Field("txtb_vehType") String txtb_vehType
			,@Field("circle") String circle,Callback<DriversOnly> callback);
}
