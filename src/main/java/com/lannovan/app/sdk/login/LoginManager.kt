/*
 * Bridges Flutter to WeChat login over a method channel: one call reports whether WeChat is
 * installed, and another starts an auth request. Both share one IWXAPI, created lazily and cached
 * in weChatApi. A login stores its channel result and sends the request; handleWeChat later
 * answers that stored result with the auth code or an error and clears it.
 */
package com.lannovan.app.sdk.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.util.UUID

object LoginManager {

    private const val NAME_METHOD = "method/login"

    var weChatApi: IWXAPI? = null

    /**
     * Pending login reply, held one at a time, so a newer login overwrites an unanswered one.
     */
    private var result: MethodChannel.Result? = null

    /**
     * The refresh receiver of the latest login; a new login replaces it.
     */
    private var refreshReceiver: BroadcastReceiver? = null

    fun bindMethod(context: Context, flutterEngine: FlutterEngine) {
        MethodChannel(flutterEngine.dartExecutor, NAME_METHOD).setMethodCallHandler { call, result ->
            val method = call.method ?: ""
            when {
                method == "isWXAppInstalled" -> {
                    val appid = (call.arguments as? Map<*, *>)?.get("appid")?.toString()
                    // Reuses the cached API if present, so the appid given here only matters when
                    // nothing is cached yet; no API means a false reply.
                    val api: IWXAPI? = weChatApi ?: WXAPIFactory.createWXAPI(context, appid, true)?.apply {
                        weChatApi = this
                    }
                    result.success(api?.isWXAppInstalled ?: false)
                }
                method == "wechatLogin" -> {
                    val appid = (call.arguments as? Map<*, *>)?.get("appid")?.toString()
                    // A missing or blank appid is answered at once with a failure map instead of
                    // starting a login.
                    if (appid.isNullOrBlank()) {
                        result.success(mapOf("isSuccess" to false, "error" to "appid is empty!"))
                    } else {
                        wechatLogin(context, appid, result)
                    }
                }
                else -> {
                    result.notImplemented()
                }
            }
        }
    }

    fun handleWeChat(errCode: Int?, errStr: String?, code: String?) {
        // Taking and clearing the stored result first means each login is answered at most once;
        // with none pending, the callback is dropped.
        val result = this.result ?: return
        this.result = null
        if (errCode == null || errCode != 0) {
            // Only errCode 0 counts as success; for example, errCode -2 with a blank errStr yields
            // the error text "errCode == -2".
            val error = if (errStr.isNullOrBlank()) "errCode == $errCode" else "($errCode) $errStr"
            result.success(mapOf("isSuccess" to false, "error" to error))
        } else {
            result.success(mapOf("isSuccess" to true, "code" to code))
        }
    }

    private fun wechatLogin(context: Context, appid: String, result: MethodChannel.Result) {
        val api: IWXAPI = weChatApi ?: WXAPIFactory.createWXAPI(context, appid, true)?.apply {
            weChatApi = this
        } ?: return
        // Registration uses this call's appid, even when the cached API was built with another.
        api.registerApp(appid)
        // 收到微信刷新广播时重新注册应用
        refreshReceiver?.let { runCatching { context.unregisterReceiver(it) } }
        ContextCompat.registerReceiver(
            context,
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    api.registerApp(appid)
                }
            }.also { refreshReceiver = it },
            IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        if (api.isWXAppInstalled) {
            // 保存result，登录结果由handleWeChat方法返回
            this.result = result
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            // State joins a random UUID with the current time, giving each request its own value.
            req.state = "login_${UUID.randomUUID()}_${System.currentTimeMillis()}"
            api.sendReq(req)
        } else {
            result.success(mapOf("isSuccess" to false, "error" to "未安装微信"))
        }
    }

}
