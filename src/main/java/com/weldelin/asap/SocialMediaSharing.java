package com.weldelin.asap;

public class SocialMediaSharing extends BaseActivity {
}
