/*
 * Reply model holding a message, a phone number, a phone code and a boolean type flag. Each is
 * null or false when the JSON omits it.
 */
package com.weldelin.network.response;

public class ResCodeVerification {

    private String message;

    private String phoneNumber;

    private String phoneCode;

    private boolean type;

    public boolean isType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneCode() {
        return phoneCode;
    }
}
