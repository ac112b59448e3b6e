/*
 * Binds a Flutter method channel that returns the device's Settings.Secure ANDROID_ID. Both
 * getAndroidId and getDeviceId are served by the same lookup, and any other method is answered
 * with notImplemented.
 */
package com.lannovan.app

import android.content.Context
import android.provider.Settings
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * 设备信息MethodChannel绑定管理类
 */
object DeviceInfoManager {

    private const val NAME_METHOD = "com.company.lannovan/device_info"

    fun bindMethod(context: Context, flutterEngine: FlutterEngine) {
        MethodChannel(
            flutterEngine.dartExecutor,
            NAME_METHOD,
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "getAndroidId", "getDeviceId" -> {
                    // The value is passed through as is; if the platform returns null, Dart
                    // receives null.
                    val androidId = Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID,
                    )
                    result.success(androidId)
                }

                else -> result.notImplemented()
            }
        }
    }
}
