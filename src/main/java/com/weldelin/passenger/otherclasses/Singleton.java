/*
 * Keeps the booking in progress in one lazily created, process-wide instance that screens share
 * through getInstance. The pickup and drop-off names start as placeholder texts and the
 * coordinates at 0.0 until the map or the place picker sets them. The checkFrom and checkTo flags
 * choose which end the next picked place fills, and the latest distance reply is held as raw JSON.
 */
package com.weldelin.passenger.otherclasses;

import com.weldelin.utills.AppConstants;

import org.json.JSONObject;

/**
 * The booking in progress: the signed-in email, the push id, the pickup and drop-off picked on the
 * map and the last distance reply.
 */
public class Singleton {

    public static final String CURRENCY = AppConstants.PREFERENCE_CURRENCY;

    /**
     * Created on the first getInstance call and kept for the life of the process; nothing resets
     * it.
     */
    private static Singleton instance;

    private String email, regId;
    /**
     * Holds a placeholder text until a pickup is chosen, so screens can show it as is.
     */
    private String _FromName = AppConstants.CONST_TAP_TO_SELECT_PICKUP;
    private String _toNAme = AppConstants.CONST_TAP_TO_SELECT_DROPOFF;
    /**
     * Doubles default to 0.0, so a coordinate that has not been set reads as 0.0 rather than null.
     */
    private double fromlat, fromLong, toLat, toLong;
    // Which end the place picker fills
    private boolean checkFrom, checkTo;
    /**
     * Null until the first setDistanceAndDriversJson; callers read it as it was stored.
     */
    private JSONObject distanceAndDriversJson;

    /**
     * Synchronized so two threads calling at once for the first time still end up with a single
     * instance.
     */
    public static synchronized Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }

    public void SetEmail(String email) {
        this.email = email;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public String get_FromName() {
        return _FromName;
    }

    public void set_FromName(String fromName) {
        _FromName = fromName;
    }

    public String get_toNAme() {
        return _toNAme;
    }

    public void set_toNAme(String toName) {
        _toNAme = toName;
    }

    public double getFromlat() {
        return fromlat;
    }

    public void setFromlat(double fromlat) {
        this.fromlat = fromlat;
    }

    public double getFromLong() {
        return fromLong;
    }

    public void setFromLong(double fromLong) {
        this.fromLong = fromLong;
    }

    public double getToLat() {
        return toLat;
    }

    public void setToLat(double toLat) {
        this.toLat = toLat;
    }

    public double getToLong() {
        return toLong;
    }

    public void setToLong(double toLong) {
        this.toLong = toLong;
    }

    public boolean isCheckFrom() {
        return checkFrom;
    }

    public void setCheckFrom(boolean checkFrom) {
        this.checkFrom = checkFrom;
    }

    public boolean isCheckTo() {
        return checkTo;
    }

    public void setCheckTo(boolean checkTo) {
        this.checkTo = checkTo;
    }

    public JSONObject getDistanceAndDriversJson() {
        return distanceAndDriversJson;
    }

    public void setDistanceAndDriversJson(JSONObject distanceAndDriversJson) {
        this.distanceAndDriversJson = distanceAndDriversJson;
    }
}
