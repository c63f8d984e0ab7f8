/*
 * Two Retrofit multipart calls send the same five text parts to URL_UPDATE_PASSENGER_INFO. One
 * also uploads a file part and the other leaves it out. Both hand the raw Response to the
 * callback.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface RequestEditProfile {

    /**
     * Sends the profile text parts together with a part named file. TypedFile supplies the file
     * body and its own MIME type.
     */
    @Multipart
    @POST(UrlResquest.URL_UPDATE_PASSENGER_INFO)
    void request(@Part("txtb_email") TypedString email,
                 @Part("txtb_name") TypedString name,
                 @Part("txtb_contactno") TypedString txtb_cont,
                 @Part("txtb_disability") TypedString txtb_disab,
                 @Part("txtb_password") TypedString password,
                 @Part("file") TypedFile file, Callback<Response> callback);

    /**
     * Uses the same endpoint and part names, but the request carries no file part at all.
     */
    @Multipart
    @POST(UrlResquest.URL_UPDATE_PASSENGER_INFO)
    void saveProfileWithoutImage(@Part("txtb_email") TypedString email,
                                 @Part("txtb_name") TypedString name,
                                 @Part("txtb_contactno") TypedString txtb_cont,
                                 @Part("txtb_disability") TypedString txtb_disab,
                                 @Part("txtb_password") TypedString password, Callback<Response> callback);
}
