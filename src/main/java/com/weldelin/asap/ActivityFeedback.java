package com.weldelin.asap;

public class ActivityFeedback extends BaseActivity {
}
