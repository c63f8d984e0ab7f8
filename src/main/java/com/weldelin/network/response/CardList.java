/*
 * Reply model holding a list of CardData under data, beside a type flag and message. Absent keys
 * leave data null and type false.
 */
package com.weldelin.network.response;

import com.weldelin.asap.CardData;

import java.util.List;

public class CardList {

    private List<CardData> data;
    private boolean type;
    private String message;

    public boolean isType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public List<CardData> getData() {
        return data;
    }
}
