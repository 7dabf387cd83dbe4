package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric, not served): a part Fabric.with starts.
 */
public abstract class Kit {
}
