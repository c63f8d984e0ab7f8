/*
 * Reply model whose integer type becomes a boolean: 1 gives true, while 0, a missing key or 2 give
 * false.
 */
package com.weldelin.network.response;

public class ResponseWithInt {

    private String message;
    private int type;

    public boolean isType() {
        return type == 1;
    }

    public String getMessage() {
        return message;
    }
}
