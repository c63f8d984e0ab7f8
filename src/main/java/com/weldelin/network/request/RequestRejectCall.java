/*
 * Retrofit form post to REQUEST_REJECT_CALL with the same three keys as the refuse request plus
 * Call_Type. The callback receives the raw Response, left unparsed.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestRejectCall {

    @FormUrlEncoded
    @POST(UrlResquest.REQUEST_REJECT_CALL)
    void onResponse(@Field("txtb_email") String txtb_email, @Field("txtb_did") String txtb_did,
                    @Field("refference_id") String ref_id, @Field("Call_Type") String Call_Type,
                    Callback<Response> callback);
}
