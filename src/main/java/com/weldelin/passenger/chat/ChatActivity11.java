package com.weldelin.passenger.chat;

import com.weldelin.asap.BaseActivity;

public class ChatActivity11 extends BaseActivity {

    public static String reciverIds = "";
    public static boolean isChatRunning = false;

    /** A conversation is named by its two parties' emails, sorted and joined by a comma. */
    public static String conversationIds(String email, String otherEmail) {
        return email.compareTo(otherEmail) < 0 ? email + "," + otherEmail : otherEmail + "," + email;
    }
}
