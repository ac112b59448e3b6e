/*
 * Hosts the Flutter UI and starts push tracking on each activity creation. When the engine is
 * configured, it attaches each native bridge manager to the engine in a fixed sequence, then
 * registers a native video platform view factory and adds one extra plugin by hand.
 */
package com.lannovan.app;

import android.os.Bundle;

import com.lannovan.app.alibaba.AlibabaNuiManager;
import com.lannovan.app.alibaba.AlibabaPlayManager;
import com.lannovan.app.alibaba.AlibabaUploadManager;
import com.lannovan.app.native_video_player.VideoPlayerViewFactory;
import com.lannovan.app.sdk.login.LoginManager;
import com.lannovan.app.umeng.UMengManager;
import com.ralrato.flutter_plugin_ralrato.FlutterPluginRalratoPlugin;
import com.umeng.message.PushAgent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public final class MainActivity extends FlutterActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs on every creation, including recreations after configuration changes, so app start
        // may be reported more than once per process.
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // The default engine setup runs before any custom bindings are attached.
        super.configureFlutterEngine(flutterEngine);
        CommonManager.INSTANCE.bindMethod(this, flutterEngine);
        DeviceInfoManager.INSTANCE.bindMethod(this, flutterEngine);
        UMengManager.INSTANCE.bindMethod(this, flutterEngine);
        LoginManager.INSTANCE.bindMethod(this, flutterEngine);
        AlibabaUploadManager.INSTANCE.bindMethod(this, flutterEngine);
        AlibabaNuiManager.INSTANCE.bindMethod(this, flutterEngine);
        // The NUI and playback managers bind an event side as well as a method side, and the
        // playback manager takes only the engine, not the activity.
        AlibabaNuiManager.INSTANCE.bindEvent(flutterEngine);
        AlibabaPlayManager.INSTANCE.bindMethod(flutterEngine);
        AlibabaPlayManager.INSTANCE.bindEvent(flutterEngine);
        // Dart-side platform views must use this same id; the factory receives the engine's Dart
        // executor.
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(VideoPlayerViewFactory.id,
                new VideoPlayerViewFactory(flutterEngine.getDartExecutor()));
        flutterEngine.getPlugins().add(new FlutterPluginRalratoPlugin());
    }

}
