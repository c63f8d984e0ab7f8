/*
 * Stand-in for Fabric (crash reporting, not served by any registry): no-op.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Starts no kit and returns a new object each call; the library initializes the kits once and
     * keeps one instance.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
