/*
 * Retrofit form post of txtb_email, txtb_did and refference_id to REQUEST_REFUSE_CALL. The reply
 * converts to RefuseCall, which has the same fields and keys as NormalBooking.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.RefuseCall;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestRefuseCall {

    @FormUrlEncoded
    @POST(UrlResquest.REQUEST_REFUSE_CALL)
    void onResponse(@Field("txtb_email") String txtb_email,
                    @Field("txtb_did") String txtb_did,
                    @Field("refference_id") String refference_id,
                    Callback<RefuseCall> callback);


}
