/*
 * Answers two Flutter channel calls with the analytics SDK: one returns the device id string read
 * through the application context, the other switches SDK logging on or off.
 */
package com.lannovan.app.umeng

import android.content.Context
import com.umeng.commonsdk.UMConfigure
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

object UMengManager {

    private const val NAME_METHOD = "method/alibaba/umeng"

    fun bindMethod(context: Context, flutterEngine: FlutterEngine) {
        MethodChannel(flutterEngine.dartExecutor, NAME_METHOD).setMethodCallHandler { call, result ->
            val method = call.method ?: ""
            when {
                method == "umid" -> { val umid = UMConfigure.getUMIDString(context.applicationContext); result.success(umid) }
                // A missing isEnabled turns logging off, and the reply echoes the raw argument,
                // e.g. "success. isLogEnabled: null".
                method ==  "setLogEnabled" -> { val isEnabled = call.argument<Boolean>("isEnabled"); UMConfigure.setLogEnabled(isEnabled ?: false); result.success("success. isLogEnabled: $isEnabled") }
                else -> result.notImplemented()
            }
        }
    }

}
