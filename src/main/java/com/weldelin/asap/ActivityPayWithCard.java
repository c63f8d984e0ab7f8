package com.weldelin.asap;

public class ActivityPayWithCard extends BaseActivity {
}
