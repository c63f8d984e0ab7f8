package com.weldelin.passenger.chat;

import com.weldelin.asap.BaseActivity;

public class Inbox extends BaseActivity {
}
