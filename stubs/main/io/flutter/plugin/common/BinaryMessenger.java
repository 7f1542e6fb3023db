// Stand-in for Flutter's messenger and the Dart side behind it: Flutter is served by no registry
// here. Android's channels register with it; a caller plays Dart with invokeMethod, listen, cancel
// and setDartHandler.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter's BinaryMessenger is an interface carrying ByteBuffer messages; this class passes
 * MethodCall objects directly and plays the Dart side itself.
 */
public final class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> androidHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Map<String, MethodCall> pending = new HashMap<>();
    private boolean dartRunning;

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        androidHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    // Flutter runs the Dart entrypoint when the activity starts.
    public void runDart() {
        dartRunning = true;
    }

    // Android calls Dart. A call made before Dart runs is lost; after that, until Dart's handler is
    // set, the newest call per channel is kept.
    void sendToDart(String channel, MethodCall call) {
        if (!dartRunning) {
            return;
        }
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler == null) {
            pending.put(channel, call);
        } else {
            handler.onMethodCall(call, null);
        }
    }

    // Dart calls Android; a channel with no handler answers not implemented, as in Flutter.
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = androidHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    public void listen(String channel, EventChannel.EventSink sink) {
        streamHandlers.get(channel).onListen(null, sink);
    }

    public void cancel(String channel) {
        streamHandlers.get(channel).onCancel(null);
    }

    // Dart's handler for what Android sends on the channel; Android expects no reply, so it gets no result.
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
        MethodCall call = pending.remove(channel);
        if (call != null) {
            handler.onMethodCall(call, null);
        }
    }
}
