/*
 * Declares two multipart posts to the register action that send the login type, name, password,
 * email, contact number, gender, disability, push key and platform as text parts. The request
 * method also uploads a file, and both methods return a CommonResponse.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface RegisterUser {

	/**
	 * Each TypedString becomes its own text part, and the TypedFile sends the file's bytes as a
	 * separate part named file.
	 */
	@Multipart
	@POST(UrlResquest.URL_PASSENGER_REGISTER)
	void request(@Part("login") TypedString loginType,
			@Part("txtb_name") TypedString name,
			@Part("txtb_password") TypedString password, @Part("txtb_email") TypedString email, @Part("txtb_contactno") TypedString contactNo,
			@Part("txtb_gender") TypedString txtb_gender, @Part("txtb_disability") TypedString disability,
			@Part("regId") TypedString gcmKey,
			 @Part("platform") TypedString platform,@Part("file") TypedFile file, Callback<CommonResponse> callback);

	/**
	 * Same text parts without the file, for callers that have no image. No file part is sent at
	 * all.
	 */
	@Multipart
	@POST(UrlResquest.URL_PASSENGER_REGISTER)
	void signUpRequestNoImage(@Part("login") TypedString loginType,
						@Part("txtb_name") TypedString name,
						@Part("txtb_password") TypedString password, @Part("txtb_email") TypedString email, @Part("txtb_contactno") TypedString contactNo,
						@Part("txtb_gender") TypedString txtb_gender, @Part("txtb_disability") TypedString disability,
						@Part("regId") TypedString gcmKey,
						@Part("platform") TypedString platform, Callback<CommonResponse> callback);
}
