package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (a crash-reporting service that can't be had here): with() accepts the kits
 * and starts nothing.
 */
public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
