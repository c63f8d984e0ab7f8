package com.weldelin.promo.models;

/**
 * One promo offered by the admin: credit amount, free rides and expiry date.
 */
public class AdminPromoModel {
    /**
     * All three values are kept as text, so callers parse the price and the rides themselves.
     */
    private String price;
    private String rides;
    private String expire_date;

    public String getPrice() {
        return price;
    }

    public String getRides() {
        return rides;
    }

    public String getExpire_date() {
        return expire_date;
    }
}
