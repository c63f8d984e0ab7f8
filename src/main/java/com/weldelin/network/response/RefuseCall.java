/*
 * Reply model with the same fields and JSON keys as NormalBooking. These are an int type, the
 * capitalised Message key, driver email, call count, driver count and driver ids. type is 0 when
 * absent.
 */
package com.weldelin.network.response;

import com.google.gson.annotations.SerializedName;

public class RefuseCall {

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
