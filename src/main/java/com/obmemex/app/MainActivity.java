/*
 * Flutter host activity that registers the VPN plugin and forwards links with the obmemex scheme
 * to Dart over a method channel. A link in the launch intent is held in initialLink until Dart
 * asks for it with getInitialLink. Links from later intents go out at once as onDeepLink calls.
 * The channel is created in configureFlutterEngine, and until then links are only stored.
 */
package com.obmemex.app;

import runtime.Checks;

import android.content.Intent;
import android.net.Uri;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class MainActivity extends FlutterActivity {
    /**
     * Null until configureFlutterEngine runs; handleIntent uses that to choose between storing a
     * link and sending it.
     */
    private MethodChannel deepLinkChannel;
    /**
     * Holds at most one link: a newer one replaces an unread older one, and reading it through the
     * channel clears it.
     */
    private String initialLink;
    private final String DEEP_LINK_CHANNEL = "com.obmemex.app/deeplink";

    /**
     * Only obmemex links are handled. Once the channel exists they are pushed to Dart at once;
     * before that, the newest one is kept for getInitialLink.
     */
    private final void handleIntent(Intent intent) {
        Uri uriData = intent != null ? intent.getData() : null;
        if (uriData == null || !Checks.areEqual(uriData.getScheme(), "obmemex")) {
            return;
        }
        String string = uriData.toString();
        Checks.checkExpressionNotNull("toString(...)", string);
        MethodChannel methodChannel = this.deepLinkChannel;
        if (methodChannel != null) {
            methodChannel.invokeMethod("onDeepLink", string);
            return;
        }
        this.initialLink = string;
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        Checks.checkParameterNotNull("flutterEngine", flutterEngine);
        super.configureFlutterEngine(flutterEngine);
        // The plugin is added during each engine configuration, before the deep-link channel is
        // set up.
        flutterEngine.getPlugins().add(new Sp5VpnPlugin());
        // Dart isn't running yet, so the launch intent's link is stored for getInitialLink before
        // the channel exists; sent now, it would be lost.
        handleIntent(getIntent());
        MethodChannel methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.DEEP_LINK_CHANNEL);
        this.deepLinkChannel = methodChannel;
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                Checks.checkParameterNotNull("call", call);
                Checks.checkParameterNotNull("result", result);
                // Returns the stored link, or null if there is none, and clears it so a second
                // call gets null rather than the same link again.
                if (Checks.areEqual(call.method, "getInitialLink")) {
                    result.success(MainActivity.this.initialLink);
                    MainActivity.this.initialLink = null;
                } else {
                    // Any other method name is reported as not implemented.
                    result.notImplemented();
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        Checks.checkParameterNotNull("intent", intent);
        super.onNewIntent(intent);
        // Runs when the activity is reused for a new intent; once the channel exists, the link is
        // sent right away instead of stored.
        handleIntent(intent);
    }
}
