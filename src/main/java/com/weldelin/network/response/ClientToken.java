/*
 * Reply model exposing a clientToken string beside the type flag and message. Each field is null
 * or false when its key is absent.
 */
package com.weldelin.network.response;

public class ClientToken {

    private String clientToken;

    private String message;

    private boolean type;

    public boolean isType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getClientToken() {
        return clientToken;
    }
}
