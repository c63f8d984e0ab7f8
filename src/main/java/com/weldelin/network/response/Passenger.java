/*
 * Holds the passenger profile that Gson reads from the get_passenger reply, mapping the server's
 * JSON keys onto Java fields.
 */
package com.weldelin.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of get_passenger.php: the passenger's profile with rating and id.
 */
public class Passenger {
    @SerializedName("id")
    private String userID;
    @SerializedName("txtb_name")
    private String name;
    @SerializedName("txtb_email")
    private String mail;
    @SerializedName("fbid")
    private String fBId;
    /**
     * Has no SerializedName, so Gson matches it to a JSON key named rating; if the key is absent,
     * it stays 0.
     */
    private float rating;

    public String getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public String getMail() {
        return mail;
    }

    public String getfBId() {
        return fBId;
    }

    public float getRating() {
        return rating;
    }
}
