/* Stand-in for the Flutter embedding (the host engine, not served): only what this app calls. */
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Holds the registered factories; Dart asks it to create a view by type id. */
public class PlatformViewsController {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final PlatformViewRegistry registry = (id, factory) -> {
        if (factories.containsKey(id)) return false;
        factories.put(id, factory);
        return true;
    };

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** Dart's create request; an unknown type id is an error, as in Flutter. */
    public PlatformView createView(Context context, String viewTypeId, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewTypeId);
        return factory.create(context, viewId, args);
    }
}
