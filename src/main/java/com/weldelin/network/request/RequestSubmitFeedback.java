/*
 * Retrofit form post to GIVE_FEEDBACK. It sends the reference id, txtb_pid, txtb_did, comments,
 * stars, a success value and the rater, all as strings. The raw Response goes to the callback.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestSubmitFeedback {
    @FormUrlEncoded
    @POST(UrlResquest.GIVE_FEEDBACK)
    void request(@Field("refference_id") String ref_id,
                 @Field("txtb_pid") String txtb_pid,
                 @Field("txtb_did") String txtb_did,
                 @Field("txtb_comments") String txtb_comments,
                 @Field("txtb_stars") String txtb_stars,
                 @Field("txtb_issuccessfull") String txtb_issuccessfull,
                 @Field("txtb_ratedby") String txtb_ratedby,
                 Callback<Response> callback);
}
