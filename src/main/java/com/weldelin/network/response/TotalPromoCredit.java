/*
 * Reply model with a total and a promo_code, both kept as strings, beside the boolean type flag
 * and message.
 */
package com.weldelin.network.response;

public class TotalPromoCredit {

    private String total;
    private String promo_code;
    private String message;
    private boolean type;

    public boolean isType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getTotal() {
        return total;
    }

    public String getPromo_code() {
        return promo_code;
    }
}
