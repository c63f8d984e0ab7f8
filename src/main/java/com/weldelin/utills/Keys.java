/*
 * String keys for the stored state of a resumed trip and the last trip's driver details. Seven
 * values equal AppConstants keys, e.g. START_TRIP and PREFERENCE_START_TRIP both hold
 * "start_trip", so both names read and write the same entry. Keep them in step when changing
 * either.
 */
package com.weldelin.utills;

public class Keys {

    public static final String RESUME_LAST_TRIP_PASSENGER_EMAIL = "resume_last_trip_passenger_email";
    public static final String RESUME_LAST_TRIP_DRIVER_EMAIL = "resume_last_trip_driver_email";
    public static final String RESUME_LAST_TRIP_BOARDING = "resume_last_trip_boarding";
    public static final String START_TRIP = "start_trip";
    public static final String RESUME_START_TRIP = "resume_start_trip";
    public static final String RESUME_LAST_TRIP_END_OF_RIDE = "resume_last_trip_end_of_ride";
    public static final String RESUME_LAST_TRIP_REFFERENCE_ID = "resume_last_trip_refference_id";
    public static final String RESUME_LAST_TRIP_CALL_TYPE = "resume_last_trip_call_type";
    /**
     * "reference_id" differs from "resume_last_trip_refference_id", so these two keys name
     * separate entries.
     */
    public static final String ReferenceId = "reference_id";
    public static final String DriverName = "lastTrip_DriverName";
    public static final String DriverImage = "lastTrip_DriverImage";
    public static final String DriverEmail = "lastTrip_DriverEmail";
    public static final String DriverContactNo = "lastTrip_DriverContactNo";
    public static final String DriverID = "lastTrip_DriverID";


}
