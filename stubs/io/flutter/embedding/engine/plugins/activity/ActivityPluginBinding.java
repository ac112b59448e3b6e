/* Stand-in for the Flutter embedding (the host engine, not served): only what this app calls. */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

public interface ActivityPluginBinding {
    Activity getActivity();

    void addRequestPermissionsResultListener(RequestPermissionsResultListener listener);

    void removeRequestPermissionsResultListener(RequestPermissionsResultListener listener);
}
