package com.obmemex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The start: launches MainActivity in Robolectric with an obmemex:// link and plays the Dart side,
 * printing what comes back. Run it with: mvn -q test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    private static final String VPN = "com.obmemex.app/vpn";

    @Test
    public void start() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obmemex://import?profile=home"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        dart.setDartHandler("com.obmemex.app/deeplink", (call, result) -> System.out.println("deep link: " + call.method + " " + call.arguments));
        System.out.println("getInitialLink: " + Reply.call(dart, "com.obmemex.app/deeplink", "getInitialLink", null));
        dart.listen("com.obmemex.app/vpn_status", status -> System.out.println("status: " + status));

        Map<String, Object> config = Map.of("proxyType", "socks5", "host", "127.0.0.1", "port", 1080, "username", "", "password", "",
                "splitTunnelApps", List.of(), "allowListMode", false);
        Reply connect = Reply.call(dart, VPN, "connect", config);
        // The user approves the VPN consent screen that the plugin opened.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        System.out.println("connect: " + connect);
        // The host starts the service that the plugin asked for.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<Sp5VpnService> service = Robolectric.buildService(Sp5VpnService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("getStatus: " + Reply.call(dart, VPN, "getStatus", null));
        System.out.println("getTrafficStats: " + Reply.call(dart, VPN, "getTrafficStats", null));
        System.out.println("disconnect: " + Reply.call(dart, VPN, "disconnect", null));
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("getStatus: " + Reply.call(dart, VPN, "getStatus", null));
        service.destroy();
    }
}
