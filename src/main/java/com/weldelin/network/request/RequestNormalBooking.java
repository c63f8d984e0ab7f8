/*
 * Retrofit form post of email, txtb_did, refference_id, booking_type and a note to NORMAL_BOOKING.
 * The reply arrives as a NormalBooking carrying an int type, a message, and driver counts and ids.
 */
package com.weldelin.network.request;

import com.weldelin.asap.UrlResquest;
import com.weldelin.network.response.NormalBooking;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestNormalBooking {

    @FormUrlEncoded
    @POST(UrlResquest.NORMAL_BOOKING)
    void booking(@Field("txtb_email") String email,
                 @Field("txtb_did") String did,
                 @Field("refference_id") String ref_id,
                 @Field("booking_type") String booking_type,
                 @Field("txtb_note") String note,
                 Callback<NormalBooking> callback);
}
