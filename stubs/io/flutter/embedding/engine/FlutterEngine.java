/* Stand-in for the Flutter embedding (the host engine, not served): only what this app calls. */
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private ActivityPluginBinding activityBinding;
    private final List<RequestPermissionsResultListener> permissionListeners = new ArrayList<>();

    private final PluginRegistry pluginRegistry = new PluginRegistry() {
        @Override
        public void add(FlutterPlugin plugin) {
            if (has(plugin.getClass())) return;
            plugins.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(pluginBinding);
            if (activityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }

        @Override
        public boolean has(Class<? extends FlutterPlugin> pluginClass) {
            return plugins.containsKey(pluginClass);
        }
    };

    /**
     * Flutter's engine loads its native library and starts the Dart VM when built, but this one
     * only creates the plugin binding, so no Dart code ever runs and the executor carries no
     * messages.
     */
    public FlutterEngine(Context context) {
        // Flutter bundles the app's assets under flutter_assets/ in the APK's assets.
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor,
                name -> "flutter_assets/" + name);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    /** Called by FlutterActivity once it exists; ActivityAware plugins get its binding. */
    public void attachToActivity(Activity activity) {
        activityBinding = new ActivityPluginBinding() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
                permissionListeners.add(listener);
            }

            @Override
            public void removeRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
                permissionListeners.remove(listener);
            }
        };
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
        }
        activityBinding = null;
        permissionListeners.clear();
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        for (RequestPermissionsResultListener listener : new ArrayList<>(permissionListeners)) {
            handled |= listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        return handled;
    }

    /**
     * This only detaches and drops the plugins, whereas Flutter's destroy also shuts down the
     * native engine and releases its Dart isolate.
     */
    public void destroy() {
        detachFromActivity();
        for (FlutterPlugin plugin : plugins.values()) plugin.onDetachedFromEngine(pluginBinding);
        plugins.clear();
    }
}
