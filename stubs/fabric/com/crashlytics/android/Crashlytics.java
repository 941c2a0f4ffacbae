package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (a crash-reporting service that can't be had here): the kit handed to
 * Fabric.with; it reports nothing.
 */
public class Crashlytics extends Kit {
}
