package com.obmemex.app;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

// What a channel call answered, as Dart receives it.
final class Reply implements MethodChannel.Result {
    boolean answered;
    Object value;
    String errorCode;
    boolean notImplemented;

    static Reply call(BinaryMessenger messenger, String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.invokeMethod(channel, method, arguments, reply);
        return reply;
    }

    @Override
    public void success(Object result) {
        answered = true;
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        answered = true;
        this.errorCode = errorCode;
    }

    @Override
    public void notImplemented() {
        answered = true;
        notImplemented = true;
    }

    @Override
    public String toString() {
        return notImplemented ? "not implemented" : errorCode != null ? "error " + errorCode : String.valueOf(value);
    }
}
