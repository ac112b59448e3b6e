/*
 * Sets up crash reporting and push messaging when the process starts. onCreate enables every
 * crash-collection option, reads the channel from manifest meta-data for SDK pre-initialization,
 * then configures the push agent with logging callbacks, display options and a message handler
 * that builds its own notifications. Vendor push channels are then registered by reflection, one
 * try block each. Every block tries a list of candidate class names and stops at the first that
 * works, and a missing class or exception is only logged, so startup continues.
 */
package com.lannovan.app

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.api.UPushInAppMessageCallback
import com.umeng.message.entity.UMessage
import com.umeng.message.inapp.InAppMessageManager
import com.umeng.umcrash.UMCrash

class MyApp : Application() {
    /**
     * Runs once per process on the main thread before any activity starts, so the time spent in
     * these SDK calls adds to launch time.
     */
    override fun onCreate() {
        super.onCreate()

        // 开启 UMCrash 各项采集能力
        val crashConfig = Bundle()
        // Each collection option is a Boolean entry in one Bundle, all set to true, and the whole
        // bundle is handed to UMCrash.initConfig in a single call.
        crashConfig.putBoolean("enableJavaLog", true)
        crashConfig.putBoolean("enableNativeLog", true)
        crashConfig.putBoolean("enableUnexpLog", true)
        crashConfig.putBoolean("enableANRLog", true)

        crashConfig.putBoolean("enablePaLog", true)
        crashConfig.putBoolean("enableLaunchLog", true)
        crashConfig.putBoolean("enableMemLog", true)
        crashConfig.putBoolean("enableH5PageLog", true)
        crashConfig.putBoolean("enablePowerLog", true)
        crashConfig.putBoolean("enableFlutterLog", true)
        crashConfig.putBoolean("enablePageLog", true)

        crashConfig.putBoolean("enableMemLeakLog", true)
        crashConfig.putBoolean("enableCodeLog", true)
        crashConfig.putBoolean("enableNetLog", true)
        UMCrash.initConfig(crashConfig)
        // ApplicationInfo -> metaData 读取渠道号
        val channel = runCatching {
            val appInfo: ApplicationInfo = packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )
            // Null meta-data, a missing key, an empty string or an exception from
            // getApplicationInfo all lead to the hard-coded default, so preInit always gets a
            // non-empty channel. For example, CHANNEL_NAME set to an empty value yields the
            // default, the same result the Flutter channel query returns.
            appInfo.metaData?.getString("CHANNEL_NAME")
        }.getOrNull().takeUnless { it.isNullOrEmpty() } ?: "huawei"
        // 预初始化
        UMConfigure.preInit(
            this,
            resources.getString(R.string.UMengAppKey),
            channel
        )

        // 获取消息推送代理实例
        val mPushAgent = PushAgent.getInstance(this)

        // 注册厂商推送消息 token 回调
        mPushAgent.setThirdTokenCallback { type, token ->
            Log.d("[UMeng-Push]", "厂商Token回调 type: $type token: $token")
        }

        // 注册应用内消息回调
        mPushAgent.setInAppMessageCallback(object : UPushInAppMessageCallback {
            // The in-app callbacks for show, click and dismiss only log the message id, title,
            // content and extra; they do not alter the message.
            override fun onShow(context: Context, msg: UMessage) {
                Log.d(
                    "[UMeng-Push]",
                    "通知转应用内浮窗 - 展示 msgId: ${msg.message_id} " +
                            "title: ${msg.title}, content: ${msg.content}, extra: ${msg.extra}"
                )
            }

            override fun onClick(context: Context, msg: UMessage) {
                Log.d(
                    "[UMeng-Push]",
                    "通知转应用内浮窗 - 点击 msgId: ${msg.message_id} " +
                            "title: ${msg.title}, content: ${msg.content}, extra: ${msg.extra}"
                )
            }

            override fun onDismiss(context: Context, msg: UMessage) {
                Log.d(
                    "[UMeng-Push]",
                    "通知转应用内浮窗 - 关闭 msgId: ${msg.message_id} " +
                            "title: ${msg.title}, content: ${msg.content}, extra: ${msg.extra}"
                )
            }
        })

        // 设置应用在前台时是否显示通知
        mPushAgent.setNotificationOnForeground(true)

        // 设置通知数量显示
        mPushAgent.setDisplayNotificationNumber(0)

        // 设置免打扰时段
        mPushAgent.setNoDisturbMode(0, 0, 0, 0)

        // 设置通知冷却时长，单位秒
        mPushAgent.setMuteDurationSeconds(60)

        // 设置资源包名
        mPushAgent.setResourcePackageName(packageName)

        mPushAgent.setPushCheck(false)

        // 自定义通知，Android O 及以上使用通知渠道
        mPushAgent.setMessageHandler(object : UmengMessageHandler() {
            // A fixed id means every push notification shares one channel. Changing it makes the
            // next message create a new channel, while the old one remains on the device with its
            // user settings.
            private val channelId = "lannovan_umeng_default"
            private val channelName = "消息通知"

            // Called for each message to build the notification to post. On Android O and above it
            // first ensures the channel exists; below that it uses the builder without a channel.
            override fun getNotification(context: Context, msg: UMessage): Notification {
                val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 创建通道并绑定到构建器
                    val manager = context.getSystemService(NotificationManager::class.java)
                    // The channel is only created when absent. Once it exists, the system keeps
                    // its importance, sound and vibration, so editing those values here does not
                    // change devices where it was already made.
                    if (manager.getNotificationChannel(channelId) == null) {
                        val ch = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
                        ch.description = "推送消息通知"
                        ch.enableLights(true)
                        ch.enableVibration(true)
                        ch.setShowBadge(true)
                        ch.setSound(
                                Settings.System.DEFAULT_NOTIFICATION_URI,
                                AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                        )
                        manager.createNotificationChannel(ch)
                    }
                    NotificationCompat.Builder(context, channelId)
                } else {
                    NotificationCompat.Builder(context)
                }

                // Title and text come straight from the message. Auto-cancel removes the
                // notification when it is tapped, and the priority and DEFAULT_ALL settings shape
                // alerting on pre-O devices, where no channel controls it.
                return builder
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(msg.title)
                        .setContentText(msg.content)
                        .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .build()
            }
        })

        // 华为通道手动注册，依次尝试候选类名
        try {
            // Each name is loaded in turn and its static register(Context) is invoked with this
            // Application. Any Throwable from loading, method lookup or the call moves on to the
            // next name.
            val candidates = listOf(
                "com.umeng.message.mfr.HuaWeiRegister",
                "com.umeng.message.util.HuaWeiRegister",
                "com.umeng.message.HuaWeiRegister",
                "com.umeng.message.demo.mfr.HuaWeiRegister",
            )
            // Stays false only when every candidate threw, which is then logged as a warning. The
            // surrounding catch handles errors raised outside the per-candidate handlers.
            var registered = false
            for (clazzName in candidates) {
                try {
                    val clazz = Class.forName(clazzName)
                    val method = clazz.getMethod("register", Context::class.java)
                    method.invoke(null, this)
                    Log.d("[UMeng-Push]", "Huawei channel registered via $clazzName")
                    registered = true
                    break
                } catch (_: Throwable) {
                    // continue trying next candidate
                }
            }
            if (!registered) Log.w("[UMeng-Push]", "Huawei channel register skipped: class not found")
        } catch (t: Throwable) {
            Log.e("[UMeng-Push]", "Huawei channel register failed", t)
        }

        // 应用内相关配置
        val inAppMessageManager = InAppMessageManager.getInstance(this)
        inAppMessageManager.setInAppMsgDebugMode(false) // 关闭调试模式

        // 厂商通道手动注册与优雅降级
        // 小米通道
        try {
            // Reading meta-data sits outside the per-candidate handlers, so an exception here is
            // caught by the outer catch of this block. If either id or key is empty, including
            // when meta-data is null, the candidates are not tried and a warning is logged.
            val ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val appId = ai.metaData?.getString("XIAOMI_APP_ID").orEmpty()
            val appKey = ai.metaData?.getString("XIAOMI_APP_KEY").orEmpty()
            if (appId.isNotEmpty() && appKey.isNotEmpty()) {
                val xmCandidates = listOf(
                    "com.umeng.message.mfr.MiPushRegistar",
                    "com.umeng.message.util.MiPushRegistar",
                    "com.umeng.message.MiPushRegistar",
                    "com.umeng.message.demo.mfr.MiPushRegistar",
                )
                var registered = false
                for (cls in xmCandidates) {
                    try {
                        val clazz = Class.forName(cls)
                        // This lookup needs the exact signature (Context, String, String,
                        // boolean). A class with that name but without this overload is treated
                        // like a missing class, and the next name is tried.
                        val method = clazz.getMethod(
                            "register",
                            Context::class.java,
                            String::class.java,
                            String::class.java,
                            java.lang.Boolean.TYPE
                        )
                        // The id and key read above are passed through unchanged, with false as
                        // the last argument.
                        method.invoke(null, this, appId, appKey, false)
                        Log.d("[UMeng-Push]", "Xiaomi channel registered via $cls")
                        registered = true
                        break
                    } catch (_: Throwable) {}
                }
                if (!registered) {
                    Log.w("[UMeng-Push]", "Xiaomi channel register skipped: class not found")
                }
            } else {
                Log.w("[UMeng-Push]", "Xiaomi app id/key missing; skip registration")
            }
        } catch (t: Throwable) {
            Log.e("[UMeng-Push]", "Xiaomi channel register failed", t)
        }

        // VIVO通道
        try {
            // Each vendor block has its own try and catch, so a failure in an earlier one never
            // stops this one. Like the first block, it looks for a static register taking only a
            // Context.
            val vivoCandidates = listOf(
                "com.umeng.message.mfr.VivoRegister",
                "com.umeng.message.util.VivoRegister",
                "com.umeng.message.VivoRegister",
                "com.umeng.message.demo.mfr.VivoRegister",
            )
            var registered = false
            for (cls in vivoCandidates) {
                try {
                    val clazz = Class.forName(cls)
                    val method = clazz.getMethod("register", Context::class.java)
                    method.invoke(null, this)
                    Log.d("[UMeng-Push]", "Vivo channel registered via $cls")
                    registered = true
                    break
                } catch (_: Throwable) {}
            }
            if (!registered) Log.w("[UMeng-Push]", "Vivo channel register skipped: class not found")
        } catch (t: Throwable) {
            Log.e("[UMeng-Push]", "Vivo channel register failed", t)
        }

        // 荣耀通道
        try {
            // Same pattern again: the first candidate that registers ends the loop, and if none
            // does, only a warning is logged.
            val honorCandidates = listOf(
                "com.umeng.message.mfr.HonorRegister",
                "com.umeng.message.util.HonorRegister",
                "com.umeng.message.HonorRegister",
                "com.umeng.message.demo.mfr.HonorRegister",
            )
            var registered = false
            for (cls in honorCandidates) {
                try {
                    val clazz = Class.forName(cls)
                    val method = clazz.getMethod("register", Context::class.java)
                    method.invoke(null, this)
                    Log.d("[UMeng-Push]", "Honor channel registered via $cls")
                    registered = true
                    break
                } catch (_: Throwable) {}
            }
            if (!registered) Log.w("[UMeng-Push]", "Honor channel register skipped: class not found")
        } catch (t: Throwable) {
            Log.e("[UMeng-Push]", "Honor channel register failed", t)
        }
    }
}
