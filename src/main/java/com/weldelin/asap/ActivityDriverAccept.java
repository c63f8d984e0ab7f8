package com.weldelin.asap;

public class ActivityDriverAccept extends BaseActivity {

    public static boolean JOURNEY_STARTED = false;
}
