package com.obmemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.service.quicksettings.Tile;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TileTest {
    private final Sp5TileService tileService = Robolectric.buildService(Sp5TileService.class).create().get();
    private ServiceController<Sp5VpnService> vpn;

    @After
    public void tearDown() {
        if (vpn != null) {
            vpn.destroy();
        }
        Sp5VpnService.Companion.setKillSwitchEnabled(false);
    }

    private void runVpn() {
        Sp5VpnService.Companion.setCurrentConfig(Map.of("proxyType", "socks5", "host", "127.0.0.1", "port", 1080));
        vpn = Robolectric.buildService(Sp5VpnService.class).create().startCommand(0, 1);
    }

    private void assertTile(int state, String subtitle) {
        Tile tile = tileService.getQsTile();
        assertEquals(state, tile.getState());
        assertEquals("Acme VPN", tile.getLabel());
        assertEquals(subtitle, tile.getSubtitle());
    }

    @Test
    public void theTileShowsTheVpnState() {
        tileService.onStartListening();
        assertTile(Tile.STATE_INACTIVE, "Disconnected");
        assertEquals("Disconnected", tileService.getQsTile().getStateDescription());
        Sp5VpnService.Companion.setKillSwitchEnabled(true);
        tileService.onStartListening();
        assertTile(Tile.STATE_ACTIVE, "Kill switch active");
        runVpn();
        tileService.onStartListening();
        assertTile(Tile.STATE_ACTIVE, "Connected");
        assertEquals("Connected", tileService.getQsTile().getStateDescription());
    }

    @Test
    public void aClickStopsTheVpnOrLaunchesTheApp() {
        tileService.onClick();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("quick_connect", false));

        runVpn();
        tileService.onClick();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Sp5VpnService.class.getName(), stop.getComponent().getClassName());
        assertEquals("STOP", stop.getAction());
        // A second after the click the tile reads the state again.
        assertNull(tileService.getQsTile().getSubtitle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTile(Tile.STATE_ACTIVE, "Connected");
    }
}
