/*
 * Reply carrying a single AdminPromoModel under the data key, plus the type flag and message.
 * getPromos returns that one object, not a list.
 */
package com.weldelin.network.response;

import com.weldelin.promo.models.AdminPromoModel;
import com.google.gson.annotations.SerializedName;

public class PromoObjectResponse {

    @SerializedName("data")
    private AdminPromoModel promo;

    private String message;
    private boolean type;

    public AdminPromoModel getPromos() {
        return promo;
    }

    public boolean isType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
