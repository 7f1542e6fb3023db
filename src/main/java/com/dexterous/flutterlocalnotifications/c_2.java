package com.dexterous.flutterlocalnotifications;

import android.content.Context;
import android.content.Intent;

// Starts the intent's service as a foreground service (API 26+), for the plugin and the tile.
public final class c_2 {
    private c_2() {
    }

    public static void r(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static void t(Context context, Intent intent) {
        r(context, intent);
    }
}
