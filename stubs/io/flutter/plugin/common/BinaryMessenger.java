/* Stand-in for the Flutter embedding (the host engine, not served): only what this app calls. */
package io.flutter.plugin.common;

/** Carries messages between the platform and Dart. The stand-in hands values on as they are. */
public interface BinaryMessenger {
    interface BinaryReply { void reply(Object reply); }

    interface BinaryMessageHandler { void onMessage(Object message, BinaryReply reply); }

    /** Platform to Dart. */
    void send(String channel, Object message, BinaryReply callback);

    /** The platform's handler for messages that Dart sends on a channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
