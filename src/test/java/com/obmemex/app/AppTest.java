package com.obmemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.dorsalin.fluttersecurestorage.SecureStorageCompat;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String DEEP_LINK = "com.obmemex.app/deeplink";

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void launchRegistersThePluginAndTheDeepLinkChannel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        assertEquals("disconnected", Reply.call(dart, "com.obmemex.app/vpn", "getStatus", null).value);
        assertTrue(Reply.call(dart, "com.obmemex.app/vpn", "reboot", null).notImplemented);
        Reply initialLink = Reply.call(dart, DEEP_LINK, "getInitialLink", null);
        assertTrue(initialLink.answered);
        assertNull(initialLink.value);
        assertTrue(Reply.call(dart, DEEP_LINK, "getLastLink", null).notImplemented);
    }

    @Test
    public void theLaunchLinkIsKeptForDartAndLaterLinksArriveAsOnDeepLink() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, view("obmemex://import?id=1")).setup();
        BinaryMessenger dart = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
        List<String> received = new ArrayList<>();
        dart.setDartHandler(DEEP_LINK, (call, result) -> received.add(call.method + " " + call.arguments));
        assertEquals("obmemex://import?id=1", Reply.call(dart, DEEP_LINK, "getInitialLink", null).value);
        assertNull(Reply.call(dart, DEEP_LINK, "getInitialLink", null).value);
        controller.newIntent(view("https://example.com/import"));
        controller.newIntent(view("obmemex://connect"));
        assertEquals(List.of("onDeepLink obmemex://connect"), received);
    }

    @Test
    public void bootLaunchesTheAppOnlyWhenAutoConnectIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        BootReceiver receiver = new BootReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedActivity());
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putBoolean("flutter.auto_connect", true).commit();
        receiver.onReceive(app, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedActivity());
        for (String action : List.of(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            receiver.onReceive(app, new Intent(action));
            Intent launch = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
            assertTrue(launch.getBooleanExtra("auto_connect_boot", false));
        }
    }

    @Test
    public void secureStorageHelpersSetTheKeyAndTaskSettings() {
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("key", KeyProperties.PURPOSE_ENCRYPT);
        SecureStorageCompat.setStrongBoxBacked(builder);
        assertSame(builder, SecureStorageCompat.requireUnlockedDevice(builder));
        KeyGenParameterSpec spec = builder.build();
        assertTrue(spec.isStrongBoxBacked());
        assertTrue(spec.isUnlockedDeviceRequired());
        ActivityManager.TaskDescription task = SecureStorageCompat.createTaskDescription(0xFF336699, "Vault");
        assertEquals("Vault", task.getLabel());
        assertEquals(0xFF336699, task.getPrimaryColor());
    }
}
