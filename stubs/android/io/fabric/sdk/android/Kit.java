/*
 * Stand-in for Fabric's Kit (crash reporting, not served by any registry): no-op.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
