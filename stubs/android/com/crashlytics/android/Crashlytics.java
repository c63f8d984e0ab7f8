/*
 * Stand-in for Crashlytics (crash reporting, not served by any registry): no-op.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Has no members in this stub; the real Crashlytics kit offers calls such as logException.
 */
public class Crashlytics extends Kit {
}
