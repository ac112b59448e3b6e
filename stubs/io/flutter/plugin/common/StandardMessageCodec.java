/* Stand-in for the Flutter embedding (the host engine, not served): only what this app calls. */
package io.flutter.plugin.common;

/** Values pass through the stand-in messenger unencoded, so the codec only names the format. */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
