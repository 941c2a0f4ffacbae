package io.fabric.sdk.android;

/**
 * Stand-in for Fabric (a crash-reporting service that can't be had here): a kit that Fabric.with
 * takes. It reports nothing.
 */
public abstract class Kit {
}
