/*
 * Bridges a Flutter app to the VPN service: a method channel takes commands (connect, disconnect,
 * status, traffic counters, installed apps, kill switch, battery-optimization checks) and an event
 * channel pushes status strings. Connect asks VpnService.prepare for permission; if a system
 * screen must be shown, the call's result and config are parked until the activity-result listener
 * answers them and starts the service. Status strings are posted to the main looper and delivered
 * to one static event sink, which onListen sets and onCancel clears. Static fields shared by every
 * instance hold that sink, the traffic-tracking flag set by sendStatus, and the cached tun
 * interface name used by the traffic fallback.
 */
package com.obmemex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.StringsKt;

import runtime.Checks;
import runtime.ConstructorMarker;

public final class Sp5VpnPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, EventChannel.StreamHandler {

    /**
     * Flutter routes platform messages by channel name, so the Dart side has to open its channels
     * with these exact strings.
     */
    private static final String METHOD_CHANNEL = "com.obmemex.app/vpn";
    private static final String EVENT_CHANNEL = "com.obmemex.app/vpn_status";
    private static final String TAG = "Sp5VpnPlugin";
    /**
     * Tag on the permission screen request; handleActivityResult ignores results carrying any
     * other code.
     */
    private static final int VPN_REQUEST_CODE = 24601;
    /**
     * Single helper instance through which status sending, status lookup and the /proc/net/dev
     * reads are reached.
     */
    public static final Companion companionInstance = new Companion(null);

    private MethodChannel methodChannel;
    private EventChannel eventChannel;
    /**
     * Static, so a status pushed from any instance reaches the one listener; while null, status
     * sends are dropped.
     */
    private static EventChannel.EventSink eventSink;

    private Activity activity;
    /**
     * Set only while a permission screen is open; handleActivityResult answers it and clears it
     * together with pendingConfig.
     */
    private MethodChannel.Result pendingResult;
    private Map<String, ? extends Object> pendingConfig;
    private Context context;

    /**
     * Set by sendStatus: true after "connected", false after "disconnected", unchanged by other
     * statuses. While false, the traffic call answers zeros.
     */
    private static boolean isTrackingTraffic = false;
    /**
     * Subtracted, together with baselineTxBytes, from the tun or uid counters in
     * handleGetTrafficStats, with negative differences clamped to zero.
     */
    private static long baselineRxBytes = 0L;
    private static long baselineTxBytes = 0L;
    /**
     * Cached result of detectTunInterface. It is re-detected when null, and refreshed when reading
     * its counters fails.
     */
    private static String tunInterfaceName = null;

    /**
     * Event-sink sends must happen on the platform main thread, and sendStatus may be called from
     * any thread, so deliveries are posted here.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final class Companion {
        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

        /**
         * Delivery is posted and runs later on the main thread, while the tracking flag changes at
         * once, so the flag can flip before the event reaches Dart.
         */
        public final void sendStatus(String status) {
            Checks.checkParameterNotNull("status", status);
            mainHandler.post(() -> deliverStatus(status));
            if (status.equals("connected")) {
                isTrackingTraffic = true;
            } else if (status.equals("disconnected")) {
                isTrackingTraffic = false;
            }
        }

        /**
         * A sink exception is logged and not rethrown, so a failed delivery does not escape the
         * posted runnable.
         */
        private static final void sendStatusNow(String status) {
            try {
                EventChannel.EventSink sink = eventSink;
                if (sink != null) {
                    sink.success(status);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to send status: " + e.getMessage());
            }
        }

        /**
         * A running service wins over the kill-switch flag. A running service with the kill switch
         * on still reports "connected"; only a stopped service with the flag set reports
         * "kill_switch_active".
         */
        public final String getCurrentStatus() {
            Sp5VpnService.Companion companion = Sp5VpnService.Companion;
            return companion.isRunning() ? "connected" : companion.getKillSwitchEnabled() ? "kill_switch_active" : "disconnected";
        }

        // Returns the name of the first tun interface listed in /proc/net/dev, or null.
        private final String detectTunInterface() {
            // The whole file is read before scanning. Any exception during open, read or scan
            // gives null rather than an error.
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/net/dev"));
                List<String> lines;
                try {
                    lines = TextStreamsKt.readLines(bufferedReader);
                } catch (Throwable t) {
                    // closeFinally closes the reader and, if closing also throws, attaches that
                    // failure to t, as try-with-resources would, before t is rethrown.
                    CloseableKt.closeFinally(bufferedReader, t);
                    throw t;
                }
                CloseableKt.closeFinally(bufferedReader, null);
                for (String line : lines) {
                    String trimmedLine = StringsKt.trim(line).toString();
                    // The prefix check is case-sensitive, and the first tun line in file order
                    // wins, so tun0 is returned before a later tun1.
                    if (StringsKt.startsWith(trimmedLine, "tun", false)) {
                        // The name is the text before the first colon, e.g. "tun0: 1234 ..." gives
                        // "tun0"; a tun line with no colon yields the whole trimmed line.
                        String interfaceName = StringsKt.trim(StringsKt.substringBefore(trimmedLine, ":", trimmedLine)).toString();
                        if (interfaceName.length() > 0) {
                            return interfaceName;
                        }
                    }
                }
                return null;
            } catch (Exception unused) {
                return null;
            }
        }

        // Returns the received and transmitted byte counters of the interface from /proc/net/dev, or null.
        private final Pair<Long, Long> readInterfaceBytes(String interfaceName) {
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/net/dev"));
                List<String> lines;
                try {
                    lines = TextStreamsKt.readLines(bufferedReader);
                } catch (Throwable t) {
                    CloseableKt.closeFinally(bufferedReader, t);
                    throw t;
                }
                CloseableKt.closeFinally(bufferedReader, null);
                for (String line : lines) {
                    String trimmedLine = StringsKt.trim(line).toString();
                    // Matching on the name plus a colon keeps a request for tun1 from matching a
                    // tun10 line.
                    if (StringsKt.startsWith(trimmedLine, interfaceName + ":", false)) {
                        // Everything after the interface colon is the run of space-separated
                        // counters.
                        String counters = StringsKt.trim(StringsKt.substringAfter(trimmedLine, ":", trimmedLine)).toString();
                        // The split below behaves like splitting on runs of whitespace: no match
                        // gives a one-element list, and each gap adds one field.
                        Pattern whitespace = Pattern.compile("\\s+");
                        Checks.checkExpressionNotNull("compile(...)", whitespace);
                        Checks.checkParameterNotNull("input", counters);
                        Matcher matcher = whitespace.matcher(counters);
                        List<String> fields;
                        if (!matcher.find()) {
                            fields = CollectionsKt.listOf(counters);
                        } else {
                            ArrayList<String> parts = new ArrayList<>(10);
                            int start = 0;
                            do {
                                parts.add(counters.subSequence(start, matcher.start()).toString());
                                start = matcher.end();
                            } while (matcher.find());
                            parts.add(counters.subSequence(start, counters.length()).toString());
                            fields = parts;
                        }
                        // The eight receive columns come first, so field 0 is received bytes and
                        // field 8 transmitted bytes. For "tun0: 500 3 0 0 0 0 0 0 700 4 ..." this
                        // gives (500, 700). A matching line with fewer than 9 fields is skipped
                        // and the scan goes on.
                        if (fields.size() >= 9) {
                            Long rxValue = StringsKt.toLongOrNull(fields.get(0));
                            // A non-numeric counter becomes 0 rather than failing the whole read.
                            long rxBytes = rxValue != null ? rxValue.longValue() : 0L;
                            Long txValue = StringsKt.toLongOrNull(fields.get(8));
                            return new Pair<>(Long.valueOf(rxBytes), Long.valueOf(txValue != null ? txValue.longValue() : 0L));
                        }
                    }
                }
                // Reached when no line for the interface had enough fields.
                return null;
            } catch (Exception unused) {
                return null;
            }
        }

        /**
         * Static target of the runnable posted by sendStatus; it forwards to sendStatusNow.
         */
        public static void deliverStatus(String status) {
            sendStatusNow(status);
        }
    }

    /**
     * Target of the runnable posted by onListen; it forwards to sendInitialStatusNow.
     */
    public static void sendInitialStatus(EventChannel.EventSink sink, String status) {
        sendInitialStatusNow(sink, status);
    }

    /**
     * Returns false for other request codes, so other activity-result listeners still see them.
     * Any result code other than RESULT_OK is answered as VPN_DENIED. Pending state is cleared on both
     * paths, so the parked result is answered at most once.
     */
    private static final boolean handleActivityResult(Sp5VpnPlugin plugin, int requestCode, int resultCode, Intent intent) {
        if (requestCode != VPN_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            Map<String, ? extends Object> map = plugin.pendingConfig;
            if (map != null) {
                // The service start is sent before the result is answered. If no config is parked,
                // success is still returned without starting anything.
                plugin.startVpnService(map);
            }
            MethodChannel.Result result = plugin.pendingResult;
            if (result != null) {
                result.success(Boolean.TRUE);
            }
        } else {
            MethodChannel.Result deniedResult = plugin.pendingResult;
            if (deniedResult != null) {
                deniedResult.error("VPN_DENIED", "VPN permission denied", null);
            }
        }
        plugin.pendingResult = null;
        plugin.pendingConfig = null;
        return true;
    }

    /**
     * Sends to the sink captured when listening began, not the current static one. A null sink is
     * skipped, and exceptions are only logged.
     */
    private static final void sendInitialStatusNow(EventChannel.EventSink sink, String status) {
        if (sink != null) {
            try {
                sink.success(status);
            } catch (Exception e) {
                Log.e(TAG, "Failed to send initial status: " + e.getMessage());
            }
        }
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Checks.checkParameterNotNull("binding", binding);
        // The application context outlives activities, so it serves the calls that run with no
        // activity attached.
        this.context = binding.getApplicationContext();
        MethodChannel methodChannel = new MethodChannel(binding.getBinaryMessenger(), METHOD_CHANNEL);
        this.methodChannel = methodChannel;
        // With this plugin as handler, every method call on the channel arrives at onMethodCall.
        methodChannel.setMethodCallHandler(this);
        EventChannel eventChannel = new EventChannel(binding.getBinaryMessenger(), EVENT_CHANNEL);
        this.eventChannel = eventChannel;
        // Stream listen and cancel requests from Dart arrive at onListen and onCancel.
        eventChannel.setStreamHandler(this);
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Checks.checkParameterNotNull("binding", binding);
        MethodChannel methodChannel = this.methodChannel;
        // Both channels are set in onAttachedToEngine. If either is still null,
        // throwUninitializedProperty throws, so the throw null after it is never reached.
        if (methodChannel == null) {
            Checks.throwUninitializedProperty("methodChannel");
            throw null;
        }
        methodChannel.setMethodCallHandler(null);
        EventChannel eventChannel = this.eventChannel;
        if (eventChannel != null) {
            eventChannel.setStreamHandler(null);
        } else {
            Checks.throwUninitializedProperty("eventChannel");
            throw null;
        }
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Checks.checkParameterNotNull("call", call);
        Checks.checkParameterNotNull("result", result);
        // A null method name, like any name not listed, falls through to notImplemented.
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "connect":
                    handleConnect(call, result);
                    return;
                case "disconnect":
                    handleDisconnect(result);
                    return;
                case "getStatus":
                    handleGetStatus(result);
                    return;
                case "getTrafficStats":
                    handleGetTrafficStats(result);
                    return;
                case "getInstalledApps":
                    handleGetInstalledApps(result);
                    return;
                case "updateKillSwitch":
                    handleUpdateKillSwitch(call, result);
                    return;
                case "isIgnoringBatteryOptimizations":
                    handleIsIgnoringBatteryOptimizations(result);
                    return;
                case "requestIgnoreBatteryOptimizations":
                    handleRequestIgnoreBatteryOptimizations(result);
                    return;
                default:
                    break;
            }
        }
        result.notImplemented();
    }

    private final void handleUpdateKillSwitch(MethodCall call, MethodChannel.Result result) {
        Boolean bool = call.argument("enabled");
        // A missing enabled argument reads as false and turns the kill switch off.
        boolean enabled = bool != null ? bool.booleanValue() : false;
        Sp5VpnService.Companion companion = Sp5VpnService.Companion;
        // The flag is stored even when the service is stopped, and a running instance is also told
        // at once. Reaching the end, the call answers true.
        companion.setKillSwitchEnabled(enabled);
        if (companion.isRunning()) {
            Sp5VpnService sp5VpnService = companion.getInstance();
            if (sp5VpnService != null) {
                sp5VpnService.updateKillSwitch(enabled);
            }
        }
        result.success(Boolean.TRUE);
    }

    private final void handleIsIgnoringBatteryOptimizations(MethodChannel.Result result) {
        Context context = this.context;
        if (context == null) {
            result.success(Boolean.FALSE);
            return;
        }
        Object systemService = context.getSystemService(Context.POWER_SERVICE);
        PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
        // A null context, a missing PowerManager, or a service of another type all answer false
        // rather than an error.
        result.success(Boolean.valueOf((powerManager != null ? powerManager.isIgnoringBatteryOptimizations(context.getPackageName()) : false)));
    }

    private final void handleRequestIgnoreBatteryOptimizations(MethodChannel.Result result) {
        Context context = this.context;
        if (context == null) {
            result.success(Boolean.FALSE);
            return;
        }
        // The direct per-package request screen is preferred, and the general battery-optimization
        // settings list is the fallback.
        Intent requestIntent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS").setData(Uri.parse("package:" + context.getPackageName()));
        Checks.checkExpressionNotNull("setData(...)", requestIntent);
        Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        // resolveActivity checks that some activity can handle each intent. When neither resolves,
        // false is answered without trying to open anything.
        if (requestIntent.resolveActivity(context.getPackageManager()) != null || intent.resolveActivity(context.getPackageManager()) != null) {
            if (requestIntent.resolveActivity(context.getPackageManager()) != null) {
                intent = requestIntent;
            }
            try {
                if (this.activity == null) {
                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Activity activity = this.activity;
                    if (activity != null) {
                        activity.startActivity(intent);
                    }
                }
                result.success(Boolean.TRUE);
                return;
            } catch (Exception e) {
                // A launch failure is logged and falls through to answer false.
                Log.w(TAG, "Battery optimization settings could not be opened: " + e.getMessage());
            }
        }
        result.success(Boolean.FALSE);
    }

    /**
     * Apps without FLAG_SYSTEM are always listed, and the others only when the package name
     * starts with one of three fixed prefixes. The label falls back to the package
     * name, and the list is sorted by label.
     */
    private final void handleGetInstalledApps(MethodChannel.Result result) {
        Context context = this.context;
        PackageManager packageManager = context != null ? context.getPackageManager() : null;
        if (packageManager == null) {
            result.success(CollectionsKt.emptyList());
            return;
        }
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        Checks.checkExpressionNotNull("getInstalledApplications(...)", installedApplications);
        ArrayList<ApplicationInfo> visibleApps = new ArrayList<>();
        for (ApplicationInfo applicationInfo : installedApplications) {
            // For example, a user-installed package is kept, while a system package such as
            // com.android.settings is dropped.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                visibleApps.add(applicationInfo);
            } else {
                String packageName = applicationInfo.packageName;
                Checks.checkExpressionNotNull("packageName", packageName);
                // Prefix matches are case-sensitive and not bounded by a dot, so any system
                // package whose name merely begins with one of these strings is kept.
                if (StringsKt.startsWith(packageName, "com.whatsapp", false)) {
                    visibleApps.add(applicationInfo);
                } else if (StringsKt.startsWith(packageName, "com.tencent", false)) {
                    visibleApps.add(applicationInfo);
                } else if (StringsKt.startsWith(packageName, "org.telegram", false)) {
                    visibleApps.add(applicationInfo);
                }
            }
        }
        // The initial capacity is the filtered list's size, since exactly one entry is added per
        // kept app.
        ArrayList appEntries = new ArrayList(CollectionsKt.collectionSizeOrDefault(visibleApps, 10));
        for (ApplicationInfo appInfo : visibleApps) {
            String packageName = appInfo.packageName;
            Pair packageEntry = new Pair("packageName", packageName);
            CharSequence applicationLabel = packageManager.getApplicationLabel(appInfo);
            String appName = applicationLabel != null ? applicationLabel.toString() : null;
            if (appName == null) {
                appName = packageName;
            }
            // Each entry is a two-key map, packageName and appName, which is the shape
            // AppNameComparator reads.
            appEntries.add(MapsKt.mapOf(packageEntry, new Pair("appName", appName)));
        }
        // sortedWith returns a new list and is stable, so entries with equal names keep their
        // input order.
        result.success(CollectionsKt.sortedWith(appEntries, new AppNameComparator()));
    }

    private final void handleGetStatus(MethodChannel.Result result) {
        result.success(companionInstance.getCurrentStatus());
    }

    private final void handleGetTrafficStats(MethodChannel.Result result) {
        long rxBytes;
        long txBytes;
        // Until a "connected" status has been sent, traffic reads as zero without touching the
        // service or /proc.
        if (!isTrackingTraffic) {
            result.success(MapsKt.mapOf(new Pair("bytesIn", 0L), new Pair("bytesOut", 0L)));
            return;
        }
        try {
            Sp5VpnService.Companion companion = Sp5VpnService.Companion;
            // Counters kept by the service take priority. The value reported is cumulative minus
            // baseline, clamped at zero, so cumulative 5000 with baseline 1200 gives 3800.
            if (companion.getTrafficTrackingActive()) {
                long cumulativeRxBytes = companion.getCumulativeRxBytes();
                long cumulativeTxBytes = companion.getCumulativeTxBytes();
                long serviceBaselineRxBytes = companion.getBaselineRxBytes();
                long serviceBaselineTxBytes = companion.getBaselineTxBytes();
                result.success(MapsKt.mapOf(new Pair("bytesIn", Long.valueOf(Math.max(0L, cumulativeRxBytes - serviceBaselineRxBytes))), new Pair("bytesOut", Long.valueOf(Math.max(0L, cumulativeTxBytes - serviceBaselineTxBytes)))));
                return;
            }
            // Otherwise the tun interface's own counters are used; the interface is detected on
            // first need and then reused from tunInterfaceName.
            String interfaceName = tunInterfaceName;
            if (interfaceName == null) {
                interfaceName = companionInstance.detectTunInterface();
                tunInterfaceName = interfaceName;
            }
            if (interfaceName != null) {
                Pair<Long, Long> bytes = companionInstance.readInterfaceBytes(interfaceName);
                // When the cached interface gives no counters, detection is rerun and cached for
                // the next call, and this call answers zeros.
                if (bytes == null) {
                    tunInterfaceName = companionInstance.detectTunInterface();
                    result.success(MapsKt.mapOf(new Pair("bytesIn", 0L), new Pair("bytesOut", 0L)));
                    return;
                }
                rxBytes = bytes.getFirst().longValue();
                txBytes = bytes.getSecond().longValue();
            } else {
                // With no tun interface, this app's uid counters are the fallback. TrafficStats
                // returns -1 (UNSUPPORTED) when it cannot read them, and that is mapped to 0.
                int uid = android.os.Process.myUid();
                rxBytes = TrafficStats.getUidRxBytes(uid);
                txBytes = TrafficStats.getUidTxBytes(uid);
                if (rxBytes == -1) {
                    rxBytes = 0;
                }
                if (txBytes == -1) {
                    txBytes = 0;
                }
            }
            // Baselines are subtracted and clamped, so a counter that drops below its baseline
            // reports 0 rather than a negative number.
            result.success(MapsKt.mapOf(new Pair("bytesIn", Long.valueOf(Math.max(0L, rxBytes - baselineRxBytes))), new Pair("bytesOut", Long.valueOf(Math.max(0L, txBytes - baselineTxBytes)))));
        } catch (Exception e) {
            // An exception is logged and answered as zeros rather than as a channel error.
            Log.e(TAG, "Error reading traffic stats: " + e.getMessage());
            result.success(MapsKt.mapOf(new Pair("bytesIn", 0L), new Pair("bytesOut", 0L)));
        }
    }

    /**
     * "connecting" is sent before permission is known. When VpnService.prepare returns an intent,
     * permission is still needed, so the result and config are parked until handleActivityResult
     * answers. Without an activity, prepare runs on the application context, and a needed
     * permission fails the call with NO_ACTIVITY.
     */
    private final void handleConnect(MethodCall call, MethodChannel.Result result) {
        // The whole arguments object is the config. Anything but a Map fails with INVALID_ARGS
        // before any status is sent.
        Map<String, ? extends Object> map = call.arguments instanceof Map ? (Map) call.arguments : null;
        if (map == null) {
            result.error("INVALID_ARGS", "Missing VPN configuration", null);
            return;
        }
        companionInstance.sendStatus("connecting");
        Context activity = this.activity;
        if (activity == null) {
            activity = this.context;
            // checkNotNull throws when there is neither an activity nor an application context,
            // which is the case before onAttachedToEngine.
            Checks.checkNotNull(activity);
        }
        // prepare returns null when this app already holds VPN permission, and the service then
        // starts at once.
        Intent prepareIntent = VpnService.prepare(activity);
        if (prepareIntent != null) {
            this.pendingResult = result;
            this.pendingConfig = map;
            Activity currentActivity = this.activity;
            if (currentActivity != null) {
                // The answer arrives later through handleActivityResult, which matches on
                // VPN_REQUEST_CODE.
                currentActivity.startActivityForResult(prepareIntent, VPN_REQUEST_CODE);
                return;
            }
            // No activity can show the permission screen, so the call fails now instead of waiting.
            this.pendingResult = null;
            this.pendingConfig = null;
            result.error("NO_ACTIVITY", "VPN permission is needed but no activity is attached", null);
            return;
        }
        // The call succeeds once the start intent is sent, not once the tunnel is up.
        startVpnService(map);
        result.success(Boolean.TRUE);
    }

    /**
     * Stopping is requested by sending a STOP intent to the service, so success means the intent
     * was delivered, not that the tunnel is down. On API 26 and above it is sent with startForegroundService.
     */
    private final void handleDisconnect(MethodChannel.Result result) {
        Context context = this.context;
        if (context == null) {
            result.error("DISCONNECT_FAILED", "VPN service context is unavailable", null);
            return;
        }
        Intent intent = new Intent(context, Sp5VpnService.class);
        intent.setAction("STOP");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a background app cannot use startService for a service that is not
                // already running, so startForegroundService is used here.
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error sending stop intent: " + e.getMessage());
            result.error("DISCONNECT_FAILED", e.getMessage(), null);
            return;
        }
        result.success(Boolean.TRUE);
    }

    private final void startVpnService(Map<String, ? extends Object> config) {
        // The config goes through a static on the service companion rather than an intent extra,
        // and it is set before the start intent goes out.
        Sp5VpnService.Companion.setCurrentConfig(config);
        Intent intent = new Intent(this.context, Sp5VpnService.class);
        // Below API 26, startService is used; in both branches a null context means nothing is
        // started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = this.context;
            if (context != null) {
                context.startForegroundService(intent);
                return;
            }
            return;
        }
        Context appContext = this.context;
        if (appContext != null) {
            appContext.startService(intent);
        }
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Checks.checkParameterNotNull("binding", binding);
        this.activity = binding.getActivity();
        // Each attach adds a listener to the new binding. The lambda captures this plugin, so
        // results reach its pending fields.
        binding.addActivityResultListener((requestCode, resultCode, data) -> handleActivityResult(this, requestCode, resultCode, data));
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onDetachedFromActivityForConfigChanges() {
        // With the activity cleared, later connects use the application context and fail with
        // NO_ACTIVITY if permission is needed.
        this.activity = null;
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Checks.checkParameterNotNull("binding", binding);
        this.activity = binding.getActivity();
        // The new binding carries the result of a permission screen opened before the change.
        binding.addActivityResultListener((requestCode, resultCode, data) -> handleActivityResult(this, requestCode, resultCode, data));
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onDetachedFromActivity() {
        // Only the activity is dropped here; a parked result and config stay in place.
        this.activity = null;
    }

    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Replaces any earlier sink, so only the latest listener receives status events.
        eventSink = events;
        // The status is read now but sent in a posted runnable, so the first event reflects the
        // state at listen time.
        String currentStatus = companionInstance.getCurrentStatus();
        mainHandler.post(() -> sendInitialStatus(events, currentStatus));
    }

    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public void onCancel(Object arguments) {
        // Later status sends are dropped until a new listener arrives.
        eventSink = null;
    }
}
