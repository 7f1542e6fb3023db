/*
 * Quick Settings tile that shows and toggles the VPN run by Sp5VpnService. updateTileState reads
 * the service's static state through its companion and maps it to one of three looks. It runs when
 * the panel starts listening and one second after each click. A click sends a STOP action to the
 * service if it is running; otherwise it opens the app with a quick_connect extra, so the
 * connection is started from the app.
 */
package com.obmemex.app;

import apicompat.TileCompat;

import platform.TileDescriptionCompat;

import runtime.ConstructorMarker;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

public final class Sp5TileService extends TileService {
    private static final String TAG;
    public static final Companion Companion;

    public static final class Companion {
        public Companion(ConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    static {
        Companion = new Companion(null);
        TAG = "AcmeTileService";
    }

    private final void updateTileState() {
        // Null when no tile is bound, in which case nothing is drawn.
        Tile qsTile = getQsTile();
        if (qsTile == null) {
            return;
        }
        Sp5VpnService.Companion companion = Sp5VpnService.Companion;
        // Running takes priority over the kill switch, so a running VPN always shows as connected,
        // even with the kill switch on.
        if (companion.isRunning()) {
            qsTile.setState(Tile.STATE_ACTIVE);
            qsTile.setLabel("Acme VPN");
            TileCompat.applyConnectedAppearance(qsTile);
            // The description helpers are called only on SDK 30 (R) and up; older releases get
            // only state, label and appearance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                TileDescriptionCompat.applyConnectedDescription(qsTile);
            }
        } else if (companion.getKillSwitchEnabled()) {
            // With the VPN stopped but the kill switch on, the tile still shows as active, with
            // its own appearance and no description change.
            qsTile.setState(Tile.STATE_ACTIVE);
            qsTile.setLabel("Acme VPN");
            TileCompat.applyKillSwitchAppearance(qsTile);
        } else {
            qsTile.setState(Tile.STATE_INACTIVE);
            qsTile.setLabel("Acme VPN");
            TileCompat.applyDisconnectedAppearance(qsTile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                TileDescriptionCompat.applyDisconnectedDescription(qsTile);
            }
        }
        // Nothing set above is shown until updateTile pushes it to the system.
        qsTile.updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        if (Sp5VpnService.Companion.isRunning()) {
            Log.w(TAG, "Tile clicked: disconnecting VPN");
            Intent intent = new Intent(this, Sp5VpnService.class);
            intent.setAction("STOP");
            try {
                // SDK 26 and up uses startForegroundService, while older releases use
                // startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error stopping VPN: " + e.getMessage());
            }
        } else {
            Log.w(TAG, "Tile clicked: launching app for VPN connect");
            try {
                Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (launchIntentForPackage != null) {
                    launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntentForPackage.putExtra("quick_connect", true);
                    // Also collapses the Quick Settings panel so the app becomes visible.
                    startActivityAndCollapse(launchIntentForPackage);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error launching app: " + e.getMessage());
            }
        }
        // The state read right after a click may not yet reflect the stop or the launch, so the
        // tile is refreshed one second later on the main thread.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTileState();
            }
        }, 1000L);
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // Refreshes each time the panel shows the tile, so a state change made elsewhere is picked
        // up.
        updateTileState();
    }
}
