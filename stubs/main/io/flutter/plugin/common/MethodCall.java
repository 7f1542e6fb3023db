// Stand-in for Flutter's MethodCall (see BinaryMessenger).
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    // The map argument's value for key, or null when the arguments are no map.
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Flutter also reads JSONObject, else throws; this returns null.
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
