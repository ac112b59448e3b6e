/*
 * Answers Flutter method-channel calls with values from the app's manifest meta-data. bindMethod
 * registers a handler on the engine's Dart executor, maps each method name to a meta-data key and
 * reads it through readMetaData. Unknown names get notImplemented.
 */
package com.lannovan.app

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * 通用方法管理类
 * 数据共享binding管理
 */
object CommonManager {

    private const val NAME_METHOD = "method/common"

    fun bindMethod(context: Context, flutterEngine: FlutterEngine) {
        MethodChannel(flutterEngine.dartExecutor, NAME_METHOD)
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "umengAppKey" -> result.success(readMetaData(context, "UMENG_APPKEY"))
                    "umengPushSecret" -> result.success(readMetaData(context, "UMENG_MESSAGE_SECRET"))
                    "channel" -> result.success(readMetaData(context, "CHANNEL_NAME").ifEmpty { "huawei" })
                    else -> result.notImplemented()
                }
            }
    }

    /**
     * Yields an empty string, never null, when meta-data or the key is missing or the lookup
     * throws, so the channel case can apply its fallback with ifEmpty.
     */
    private fun readMetaData(context: Context, key: String): String {
        return runCatching {
            val appInfo: ApplicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            appInfo.metaData?.getString(key).orEmpty()
        }.getOrDefault("")
    }
}
