package com.weldelin.asap;

public class ActivityGoogleFourSquare extends BaseActivity {
}
