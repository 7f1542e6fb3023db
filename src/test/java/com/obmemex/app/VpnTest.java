package com.obmemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;

import devicevpn.ShadowVpnServiceBuilder;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    private final List<Object> statuses = new ArrayList<>();
    private ServiceController<Sp5VpnService> service;

    public VpnTest() {
        ShadowVpnService.setPrepareResult(null);
        dart.listen("com.obmemex.app/vpn_status", statuses::add);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        Sp5VpnService.Companion.setKillSwitchEnabled(false);
        Sp5VpnPlugin.companionInstance.sendStatus("disconnected");
    }

    private Reply call(String method, Object arguments) {
        return Reply.call(dart, "com.obmemex.app/vpn", method, arguments);
    }

    private static Map<String, Object> config(boolean allowListMode, String... apps) {
        return Map.of("proxyType", "socks5", "host", "127.0.0.1", "port", 1080, "username", "user a", "password", "p@ss",
                "dns", "127.0.0.53", "splitTunnelApps", List.of(apps), "allowListMode", allowListMode);
    }

    // Plays the host: runs the intent that the app last sent to the service, then its posted tasks.
    private void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = service == null ? Robolectric.buildService(Sp5VpnService.class, intent).create() : service.withIntent(intent);
        service.startCommand(0, 1);
        idle(0);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void connect() {
        assertEquals(Boolean.TRUE, call("connect", config(false)).value);
        runStartedService();
    }

    private void install(String packageName, int flags, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.name = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Object lastStatus() {
        return statuses.get(statuses.size() - 1);
    }

    // The engine runs on its own thread; the watcher notices what it did within a second.
    private void awaitStatus(String status) throws InterruptedException {
        for (int i = 0; i < 100 && !status.equals(lastStatus()); i++) {
            Thread.sleep(20);
            idle(1);
        }
    }

    @Test
    public void connectEstablishesTheTunnelWithItsRulesAndStartsTheEngine() {
        install("com.example.chat", 0, "Chat");
        assertEquals(Boolean.TRUE, call("connect", config(false, "com.example.chat", "", "com.obmemex.app")).value);
        runStartedService();
        assertEquals(List.of("disconnected", "connecting", "connected"), statuses);
        ShadowVpnServiceBuilder tunnel = ShadowVpnServiceBuilder.last;
        assertEquals(List.of("0.0.0.0/0"), tunnel.routes);
        assertEquals(List.of("127.0.0.53"), tunnel.dnsServers);
        assertEquals(List.of("com.obmemex.app", "com.example.chat"), tunnel.disallowedApps);
        assertEquals("socks5://user%20a:p%40ss@127.0.0.1:1080", service.get().engine.getProxyUrl());
        assertEquals("connected", call("getStatus", null).value);
        assertEquals("INVALID_ARGS", call("connect", "no config").errorCode);
    }

    @Test
    public void anAllowListOfMissingAppsStillLeavesThisAppOut() {
        call("connect", config(true, "com.example.missing"));
        runStartedService();
        assertEquals(List.of(), ShadowVpnServiceBuilder.last.allowedApps);
        assertEquals(List.of("com.obmemex.app"), ShadowVpnServiceBuilder.last.disallowedApps);
    }

    @Test
    public void connectWaitsForTheVpnPermission() {
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        Reply approved = call("connect", config(false));
        assertFalse(approved.answered);
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals(Boolean.TRUE, approved.value);
        assertEquals(Sp5VpnService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        Reply denied = call("connect", config(false));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("VPN_DENIED", denied.errorCode);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aNeededPermissionFailsWithoutAnActivityAndItsResultSurvivesAConfigChange() {
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        Sp5VpnPlugin plugin = new Sp5VpnPlugin();
        BinaryMessenger messenger = new BinaryMessenger();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, messenger));
        assertEquals("NO_ACTIVITY", Reply.call(messenger, "com.obmemex.app/vpn", "connect", config(false)).errorCode);

        plugin.onAttachedToActivity(new ActivityPluginBinding(activity));
        Reply connect = Reply.call(messenger, "com.obmemex.app/vpn", "connect", config(false));
        plugin.onDetachedFromActivityForConfigChanges();
        ActivityPluginBinding recreated = new ActivityPluginBinding(activity);
        plugin.onReattachedToActivityForConfigChanges(recreated);
        recreated.onActivityResult(24601, Activity.RESULT_OK, null);
        assertEquals(Boolean.TRUE, connect.value);
    }

    @Test
    public void disconnectStopsTheEngineAndClosesTheTunnel() {
        connect();
        assertEquals(Boolean.TRUE, call("disconnect", null).value);
        runStartedService();
        assertEquals("disconnected", lastStatus());
        assertFalse(ShadowVpnServiceBuilder.tun.getFileDescriptor().valid());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("disconnected", call("getStatus", null).value);
    }

    @Test
    public void trafficStatsCountTheEngineBytesSinceConnected() throws Exception {
        assertEquals(Map.of("bytesIn", 0L, "bytesOut", 0L), call("getTrafficStats", null).value);
        connect();
        new FileOutputStream(ShadowVpnServiceBuilder.device.getFileDescriptor()).write(new byte[1200]);
        Map<String, Long> expected = Map.of("bytesIn", 0L, "bytesOut", 1200L);
        for (int i = 0; i < 100 && !expected.equals(call("getTrafficStats", null).value); i++) {
            Thread.sleep(20);
            idle(1);
        }
        assertEquals(expected, call("getTrafficStats", null).value);
    }

    @Test
    public void aLostEngineWithTheKillSwitchOnBlocksUntilTheSettingIsOff() throws Exception {
        connect();
        assertEquals(Boolean.TRUE, call("updateKillSwitch", Map.of("enabled", true)).value);
        service.get().engine.stop();
        awaitStatus("kill_switch_active");
        assertEquals("kill_switch_active", lastStatus());
        assertEquals("kill_switch_active", call("getStatus", null).value);
        assertTrue(ShadowVpnServiceBuilder.tun.getFileDescriptor().valid());
        idle(3);
        assertEquals("kill_switch_active", lastStatus());

        call("updateKillSwitch", Map.of());
        idle(1);
        assertEquals("disconnected", lastStatus());
        assertFalse(ShadowVpnServiceBuilder.tun.getFileDescriptor().valid());
    }

    @Test
    public void aLostEngineWithTheKillSwitchOffDisconnects() throws Exception {
        connect();
        service.get().engine.stop();
        awaitStatus("disconnected");
        assertEquals("disconnected", lastStatus());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stoppingWithTheKillSwitchOnKeepsTheBlock() {
        call("updateKillSwitch", Map.of("enabled", true));
        connect();
        call("disconnect", null);
        runStartedService();
        assertEquals("kill_switch_active", lastStatus());
        assertTrue(ShadowVpnServiceBuilder.tun.getFileDescriptor().valid());
    }

    @Test
    public void installedAppsListUserAppsAndNamedSystemAppsByLabel() {
        install("com.example.zeta", 0, "zeta");
        install("com.example.nameless", 0, null);
        install("com.whatsapp", ApplicationInfo.FLAG_SYSTEM, "WhatsApp");
        install("com.android.settings", ApplicationInfo.FLAG_SYSTEM, "Settings");
        List<String> names = new ArrayList<>();
        for (Object app : (List<?>) call("getInstalledApps", null).value) {
            names.add(((Map<?, ?>) app).get("appName") + " " + ((Map<?, ?>) app).get("packageName"));
        }
        assertEquals(List.of("Acme VPN com.obmemex.app", "WhatsApp com.whatsapp", "com.example.nameless com.example.nameless", "zeta com.example.zeta"), names);
    }

    @Test
    public void batteryOptimizationIsReadAndItsScreenOpened() {
        assertEquals(Boolean.FALSE, call("isIgnoringBatteryOptimizations", null).value);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("com.obmemex.app", true);
        assertEquals(Boolean.TRUE, call("isIgnoringBatteryOptimizations", null).value);

        assertEquals(Boolean.FALSE, call("requestIgnoreBatteryOptimizations", null).value);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"), settings);
        assertEquals(Boolean.TRUE, call("requestIgnoreBatteryOptimizations", null).value);
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
