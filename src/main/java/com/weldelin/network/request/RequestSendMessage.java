/*
 * Two Retrofit multipart posts to SEND_CHAT use identical part names for sender, receiver,
 * chat_type and txtb_msg. The first sends txtb_msg as text. The second sends a file under that
 * same part name. Both return the raw Response.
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

public interface RequestSendMessage {

    @Multipart
    @POST(UrlResquest.SEND_CHAT)
    void requestForMsg(
            @Part("txtb_sid") TypedString txtb_sid,
            @Part("txtb_rid") TypedString txtb_rid,
            @Part("chat_type") TypedString chat_type,
            @Part("txtb_msg") TypedString txtb_msg, Callback<Response> callback);

    /**
     * Here txtb_msg is a TypedFile, so the part body is the file contents with the file's MIME
     * type rather than a string.
     */
    @Multipart
    @POST(UrlResquest.SEND_CHAT)
    void requestForVoiceMsg(
            @Part("txtb_sid") TypedString txtb_sid,
            @Part("txtb_rid") TypedString txtb_rid,
            @Part("chat_type") TypedString chat_type,
            @Part("txtb_msg") TypedFile txtb_msg, Callback<Response> callback);
}
