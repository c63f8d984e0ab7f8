package com.weldelin.asap;

import com.google.gson.annotations.SerializedName;

/**
 * One stored payment card: its id, the card text encrypted with Utils.encrypt256, and whether it
 * is the default card.
 */
public class CardData {
    private String cardID;
    /**
     * The server sends the encrypted card text under the key "txtb_card".
     */
    @SerializedName("txtb_card")
    private String cardNo;
    /**
     * "default" is a Java keyword, so the JSON key is mapped onto isDefault here.
     */
    @SerializedName("default")
    private boolean isDefault;

    public String getCardId() {
        return cardID;
    }

    public String getCardNo() {
        return cardNo;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
