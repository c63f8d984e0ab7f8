package com.weldelin.passenger.chat;

import com.weldelin.asap.BaseActivity;

public class ChatActivity11 extends BaseActivity {

    public static String reciverIds = "";
    public static boolean isChatRunning = false;
}
