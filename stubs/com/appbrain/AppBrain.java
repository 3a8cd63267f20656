/*
 * Plain stand-in for the AppBrain ad SDK, which no registry here serves: init does nothing, and no
 * ads are shown.
 */
package com.appbrain;

import android.content.Context;

public final class AppBrain {
    private AppBrain() {
    }

    /**
     * Empty here; AppBrain's own init starts its SDK.
     */
    public static void init(Context context) {
    }
}
