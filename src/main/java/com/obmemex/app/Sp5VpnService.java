package com.obmemex.app;

import runtime.ConstructorMarker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import tun2socks.Tun2Socks;

/**
 * Routes the device's traffic through the configured proxy. Started as a foreground service with
 * the config set on the Companion; the "STOP" action stops it. With the kill switch on, a lost or
 * stopped tunnel keeps its tun up with nothing reading it, so traffic stays blocked until the
 * setting is turned off.
 */
public final class Sp5VpnService extends VpnService {
    private static final String TAG = "Sp5VpnService";
    private static final String CHANNEL_ID = "vpn_status";
    private static final int NOTIFICATION_ID = 1;
    public static final Companion Companion = new Companion(null);

    private static volatile boolean running;
    private static volatile boolean killSwitchEnabled;
    private static volatile Sp5VpnService instance;
    private static volatile Map<String, ? extends Object> currentConfig;
    private static volatile boolean trafficTrackingActive;
    private static volatile long cumulativeRxBytes;
    private static volatile long cumulativeTxBytes;
    private static volatile long baselineRxBytes;
    private static volatile long baselineTxBytes;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ParcelFileDescriptor tun;
    Tun2Socks engine;
    private Thread engineThread;
    // This instance's copy of the kill-switch setting, read when the tunnel ends.
    private boolean killSwitch = killSwitchEnabled;
    // True while the tun is held with no engine, blocking traffic.
    private boolean blocking;

    public static final class Companion {
        public Companion(ConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final boolean isRunning() {
            return running;
        }

        public final boolean getKillSwitchEnabled() {
            return killSwitchEnabled;
        }

        public final void setKillSwitchEnabled(boolean enabled) {
            killSwitchEnabled = enabled;
        }

        public final Sp5VpnService getInstance() {
            return instance;
        }

        public final void setCurrentConfig(Map<String, ? extends Object> config) {
            currentConfig = config;
        }

        public final boolean getTrafficTrackingActive() {
            return trafficTrackingActive;
        }

        public final long getCumulativeRxBytes() {
            return cumulativeRxBytes;
        }

        public final long getCumulativeTxBytes() {
            return cumulativeTxBytes;
        }

        public final long getBaselineRxBytes() {
            return baselineRxBytes;
        }

        public final long getBaselineTxBytes() {
            return baselineTxBytes;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        stopEngine();
        closeTun();
        running = false;
        trafficTrackingActive = false;
        instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service was started as a foreground service, so it must say so at once.
        startForeground(NOTIFICATION_ID, buildNotification());
        if (intent != null && "STOP".equals(intent.getAction())) {
            stopEngine();
            endTunnel();
        } else {
            startTunnel();
        }
        return START_NOT_STICKY;
    }

    public final void updateKillSwitch(boolean enabled) {
        killSwitch = enabled;
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(AppResources.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(AppResources.drawable.ic_notification).setContentTitle(getString(AppResources.string.app_name)).setOngoing(true).build();
    }

    private void startTunnel() {
        // A running tunnel or a held block gives way to the new one.
        handler.removeCallbacksAndMessages(null);
        stopEngine();
        closeTun();
        running = false;
        Map<String, ? extends Object> config = currentConfig;
        ParcelFileDescriptor established = config != null ? establishTunnel(config) : null;
        if (established == null) {
            Log.e(TAG, "The tunnel could not be established");
            disconnect();
            return;
        }
        tun = established;
        Tun2Socks tunnelEngine = new Tun2Socks(established.getFileDescriptor(), proxyUrl(config));
        engine = tunnelEngine;
        engineThread = new Thread(tunnelEngine::run, "tun2socks");
        engineThread.start();
        killSwitch = killSwitchEnabled;
        running = true;
        baselineRxBytes = cumulativeRxBytes;
        baselineTxBytes = cumulativeTxBytes;
        trafficTrackingActive = true;
        Sp5VpnPlugin.companionInstance.sendStatus("connected");
        handler.postDelayed(new ServiceRunnable(this, 0), 1000L);
    }

    private ParcelFileDescriptor establishTunnel(Map<String, ? extends Object> config) {
        Builder builder = new Builder().setSession(getString(AppResources.string.app_name)).addAddress("10.8.0.2", 32).addRoute("0.0.0.0", 0);
        Object dns = config.get("dns");
        if (dns != null && !dns.toString().isEmpty()) {
            builder.addDnsServer(dns.toString());
        }
        Object apps = config.get("splitTunnelApps");
        SplitTunnelRules.Sink sink = new SplitTunnelRules.Sink() {
            @Override
            public boolean allow(String packageName) {
                try {
                    builder.addAllowedApplication(packageName);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean disallow(String packageName) {
                try {
                    builder.addDisallowedApplication(packageName);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
        SplitTunnelRules.Mode mode = SplitTunnelRules.INSTANCE.apply(sink, getPackageName(), apps instanceof List ? (List<String>) apps : Collections.emptyList(), Boolean.TRUE.equals(config.get("allowListMode")));
        // None of the allowed apps is installed, so every app is routed, but never this one.
        if (mode == SplitTunnelRules.Mode.ALLOWED_APPS_MISSING) {
            sink.disallow(getPackageName());
        }
        return builder.establish();
    }

    // type://user:password@host:port, without the credentials when there is no username.
    private static String proxyUrl(Map<String, ? extends Object> config) {
        String username = Objects.toString(config.get("username"), "");
        String credentials = username.isEmpty() ? "" : Uri.encode(username) + ":" + Uri.encode(Objects.toString(config.get("password"), "")) + "@";
        return Objects.toString(config.get("proxyType"), "socks5") + "://" + credentials + config.get("host") + ":" + config.get("port");
    }

    // Runs each second while the tunnel is up: copies the engine's counts and notices a lost engine.
    public static final void watchEngineThread(Sp5VpnService service) {
        if (!running || service.engine == null) {
            return;
        }
        cumulativeRxBytes = baselineRxBytes + service.engine.getRxBytes();
        cumulativeTxBytes = baselineTxBytes + service.engine.getTxBytes();
        if (service.engineThread.isAlive()) {
            service.handler.postDelayed(new ServiceRunnable(service, 0), 1000L);
            return;
        }
        Log.w(TAG, "The packet engine ended: tunnel lost");
        service.engine = null;
        service.endTunnel();
    }

    // Runs each second while the block is held, and releases it once the setting is off.
    public static final void monitorKillSwitch(Sp5VpnService service) {
        if (!service.blocking) {
            return;
        }
        if (killSwitchEnabled) {
            service.handler.postDelayed(new ServiceRunnable(service, 1), 1000L);
            return;
        }
        service.disconnect();
    }

    // The engine is gone: the tun blocks traffic with the kill switch on, and is closed otherwise.
    private void endTunnel() {
        handler.removeCallbacksAndMessages(null);
        running = false;
        trafficTrackingActive = false;
        if (killSwitch) {
            blocking = true;
            Sp5VpnPlugin.companionInstance.sendStatus("kill_switch_active");
            handler.postDelayed(new ServiceRunnable(this, 1), 1000L);
        } else {
            disconnect();
        }
    }

    private void disconnect() {
        closeTun();
        Sp5VpnPlugin.companionInstance.sendStatus("disconnected");
        stopSelf();
    }

    private void stopEngine() {
        if (engine != null) {
            engine.stop();
            engine = null;
        }
    }

    private void closeTun() {
        blocking = false;
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException e) {
                Log.w(TAG, "Closing the tun failed: " + e.getMessage());
            }
            tun = null;
        }
    }
}
