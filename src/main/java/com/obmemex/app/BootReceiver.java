/*
 * Broadcast receiver that relaunches the app after boot or after the app is updated, but only when
 * the auto-connect preference is on. It reads that preference from the shared preferences file
 * used on the Flutter side. It then starts the package's launch activity with an extra that marks
 * the launch as coming from boot.
 */
package com.obmemex.app;

import runtime.Checks;
import runtime.ConstructorMarker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public final class BootReceiver extends BroadcastReceiver {
    private static final String TAG;
    public static final Companion Companion = new Companion(null);

    static {
        TAG = "AcmeBootReceiver";
    }

    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Checks.checkParameterNotNull("context", context);
        Checks.checkParameterNotNull("intent", intent);
        // Any other action is ignored without logging.
        if (Checks.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED") || Checks.areEqual(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            Log.w(TAG, "Boot/update received: " + intent.getAction());
            SharedPreferences sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            Checks.checkExpressionNotNull("getSharedPreferences(...)", sharedPreferences);
            // A missing key counts as off, so nothing launches until the setting has been stored
            // as true.
            if (!sharedPreferences.getBoolean("flutter.auto_connect", false)) {
                Log.w(TAG, "Auto-connect is disabled, skipping");
                return;
            }
            Log.w(TAG, "Auto-connect is enabled, launching app");
            try {
                // This is null when the package has no launcher activity; that case is logged and
                // nothing starts.
                Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launchIntentForPackage != null) {
                    // A receiver's context is not an activity, so the new-task flag is needed for
                    // startActivity to work.
                    launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntentForPackage.putExtra("auto_connect_boot", true);
                    context.startActivity(launchIntentForPackage);
                    Log.w(TAG, "App launched for auto-connect");
                } else {
                    Log.e(TAG, "Could not get launch intent");
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to launch app: " + e.getMessage());
            }
        }
    }

    public static final class Companion {
        /**
         * The marker argument is ignored; this constructor only delegates to the private one.
         */
        public Companion(ConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
