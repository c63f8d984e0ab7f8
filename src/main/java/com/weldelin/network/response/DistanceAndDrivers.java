/*
 * Reply model for a route quote combined with a driver list. Gson fills the private fields from
 * the JSON keys named in @SerializedName, and the getters expose them. Distances, price, travel
 * time, and start and end points all stay as text, so callers must convert them before doing
 * arithmetic. Only did and total have setters, which lets code change them after parsing.
 */
package com.weldelin.network.response;

import com.weldelin.passenger.otherclasses.Driver;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DistanceAndDrivers {

    public void setTotal(String total) {
        this.total = total;
    }

    private String did;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    @SerializedName("refference_id")
    private String refID;

    @SerializedName("road_distance")
    private String roadDistance;

    @SerializedName("price")
    private String price;

    @SerializedName("end_points")
    private String endPoints;

    @SerializedName("start_address")
    private String startAddress;

    @SerializedName("end_address")
    private String endAddress;

    @SerializedName("air_distence")
    private String airDistance;

    /**
     * drivers_ids arrives as one string, not a list. Any splitting into separate ids is left to
     * the caller.
     */
    @SerializedName("drivers_ids")
    private String driverIDS;

    @SerializedName("travel_time")
    private String travelTime;

    @SerializedName("start_points")
    private String startPoints;

    @SerializedName("total_drivers")
    private String total;

    @SerializedName("all_drivers")
    private List<Driver> data;


    public String getRefID() {
        return refID;
    }

    public String getRoadDistance() {
        return roadDistance;
    }

    public String getPrice() {
        return price;
    }

    public String getEndPoints() {
        return endPoints;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getAirDistance() {
        return airDistance;
    }

    public String getDriverIDS() {
        // Every call also prints the value to standard output.
        System.out.println("distance dids:" + driverIDS);
        return driverIDS;
    }

    public String getTravelTime() {
        return travelTime;
    }

    public String getStartPoints() {
        return startPoints;
    }

    public String getTotal() {
        return total;
    }

    public List<Driver> getData() {
        return data;
    }
}
