/* Stand-in for the Flutter embedding (the host engine, not served): only what this app calls. */
package io.flutter.embedding.engine.dart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * The engine's messenger. The platform side sets handlers and sends to Dart; whoever plays Dart
 * sets its own handlers with setDartHandler and calls the platform with sendToPlatform.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = dartHandlers.get(channel);
        if (handler != null) handler.onMessage(message, callback == null ? reply -> { } : callback);
        else if (callback != null) callback.reply(null);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) platformHandlers.remove(channel);
        else platformHandlers.put(channel, handler);
    }

    public void setDartHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) dartHandlers.remove(channel);
        else dartHandlers.put(channel, handler);
    }

    /** Dart to platform; a channel with no handler answers null, as Flutter does. */
    public void sendToPlatform(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = platformHandlers.get(channel);
        if (handler != null) handler.onMessage(message, callback);
        else callback.reply(null);
    }
}
