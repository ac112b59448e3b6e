/* Stand-in for the Flutter embedding (the host engine, not served): only what this app calls. */
package io.flutter.plugin.common;

/**
 * Method calls over a messenger. A reply travels as an envelope: {"success", value},
 * {"error", code, message, details} or {"notImplemented"}.
 */
public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null
                : (message, reply) -> {
                    Result result = replyingTo(reply);
                    try {
                        handler.onMethodCall((MethodCall) message, result);
                    } catch (RuntimeException e) {
                        // Flutter puts the exception's stack trace in the error details; this stub
                        // sends null.
                        result.error("error", e.getMessage(), null);
                    }
                });
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : reply -> {
            Object[] envelope = (Object[]) reply;
            if (envelope == null || envelope[0].equals("notImplemented")) callback.notImplemented();
            else if (envelope[0].equals("success")) callback.success(envelope[1]);
            else callback.error((String) envelope[1], (String) envelope[2], envelope[3]);
        });
    }

    static Result replyingTo(BinaryMessenger.BinaryReply reply) {
        return new Result() {
            @Override
            public void success(Object result) {
                reply.reply(new Object[]{"success", result});
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.reply(new Object[]{"error", errorCode, errorMessage, errorDetails});
            }

            @Override
            public void notImplemented() {
                reply.reply(new Object[]{"notImplemented"});
            }
        };
    }
}
