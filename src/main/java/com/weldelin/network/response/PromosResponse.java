/*
 * Reply whose data key holds an array of AdminPromoModel, read into an ArrayList. getPromos
 * returns that list itself, or null when data is absent.
 */
package com.weldelin.network.response;

import com.weldelin.promo.models.AdminPromoModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PromosResponse {

    @SerializedName("data")
    private ArrayList<AdminPromoModel> promos;
    private String message;
    private boolean type;

    public ArrayList<AdminPromoModel> getPromos() {
        return promos;
    }

    public boolean isType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
