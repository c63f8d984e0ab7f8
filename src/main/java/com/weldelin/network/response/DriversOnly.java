/*
 * Driver-list reply without route data. It holds total_drivers as a string and all_drivers as a
 * list of Driver, the same keys DistanceAndDrivers reads.
 */
package com.weldelin.network.response;

import com.weldelin.passenger.otherclasses.Driver;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DriversOnly {

    @SerializedName("total_drivers")
    private String total;

    @SerializedName("all_drivers")
    private List<Driver> data;

    public String getTotal() {
        return total;
    }

    public List<Driver> getData() {
        return data;
    }
}
