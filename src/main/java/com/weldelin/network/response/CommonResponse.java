/*
 * Shared reply model that exposes a type flag and a message. It also exposes fee, currency and
 * tax, all read from a nested curr_tax_fee object.
 */
package com.weldelin.network.response;

import com.google.gson.annotations.SerializedName;

public class CommonResponse {

    @SerializedName("curr_tax_fee")
    private Fee mfee;

    private String message;
    private boolean type;

    public boolean isType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /**
     * All three fee getters dereference mfee. They throw NullPointerException when the reply had
     * no curr_tax_fee object, so call them only after a reply that includes it.
     */
    public String getCurrency() {
        return mfee.currency;
    }

    public String getTax() {
        return mfee.tax;
    }

    public String getFee() {
        return mfee.fee;
    }

    public static class Fee {
        private String fee;
        private String currency;
        private String tax;
    }
}
