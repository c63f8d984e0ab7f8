package com.weldelin.passenger.otherclasses;

/**
 * One driver of the all_drivers list: position and vehicle type.
 */
public class Driver {
    private double lat;
    private double lng;
    /**
     * Without SerializedName, the JSON keys must be lat, lng and type.
     */
    private String type;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getType() {
        return type;
    }
}
