/*
 * Reply model for a booking request. Unlike most replies in this package, type is an int rather
 * than a boolean. The message is read from the capitalised key Message.
 */
package com.weldelin.network.response;

import com.google.gson.annotations.SerializedName;

public class NormalBooking {

    /**
     * Stays 0 when the JSON has no type key.
     */
    private int type;

    @SerializedName("Message")
    private String message;

    @SerializedName("driver_email")
    private String driverEmail;

    @SerializedName("Total_Calls")
    private String totalCalls;

    @SerializedName("total_drivers")
    private String totalDrivers;

    @SerializedName("drivers_ids")
    private String driversIds;


    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getDriverEmail() {
        return driverEmail;
    }

    public String getTotalCalls() {
        return totalCalls;
    }

    public String getTotalDrivers() {
        return totalDrivers;
    }

    public String getDriversIds() {
        return driversIds;
    }

    @Override
    public String toString() {
        System.out.println("normal type:" + type + " total d:" + totalDrivers + " drivers_ids:" + driversIds);
        return super.toString();
    }
}
