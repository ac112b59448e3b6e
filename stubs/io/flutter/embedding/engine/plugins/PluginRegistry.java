/* Stand-in for the Flutter embedding (the host engine, not served): only what this app calls. */
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);

    boolean has(Class<? extends FlutterPlugin> pluginClass);
}
