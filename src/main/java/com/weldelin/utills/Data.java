/*
 * Holds server endpoint strings, each built by appending a path or a json.php query tag to
 * URL_SERVER, along with response tag names and fixed vehicle option lists.
 */
package com.weldelin.utills;

public class Data {

    /**
     * URL_SERVER is a compile-time constant, so every endpoint built from it here is fixed at
     * compile time, and changing the base changes them all.
     */
    public static final String URL_SERVER = "https://rideservice.example/backoffice/",
            CONVERSATION_LIST_URL = URL_SERVER + "webservices/conversation_list.php",
            GET_PASSENGER = URL_SERVER + "webservices/get_passenger.php",
            GET_PASSENGER_JOURNEY_HISTORY = URL_SERVER + "webservices/journey_history.php";



    public static final String CURRENCY_TAG = "currency";
    public static final String FEE_TAG = "fee";
    public static final String TAX_TAG = "tax";

    /**
     * These arrays and the URL_ fields below are static but not final, so any code can reassign
     * them at run time.
     */
    public static String[] brands = {"Honda", "Toyota"};

    public static String[] models = {"86", "88"};

    public static String[] types = {"4X4", "11X11"};

    public static String[] manufactures = {"Honda", "Toyota"};
    public static String URL_UPLOAD = URL_SERVER + "json.php?tag=uploadTaxiFiles";
    public static String URL_REGISTER = URL_SERVER + "json.php?tag=driver_register";
    public static String URL_FORGOT_PASSWORD = URL_SERVER + "json.php?tag=forgotPassword";
    public static String URL_PAYMENT_HISTORY = URL_SERVER + "json.php?tag=userPaymentHistory";


}
