/*
 * Routes method-channel calls to one of several native features, chosen by the kind fixed at
 * construction: a start/stop/initialize/release lifecycle run as background coroutines, a file
 * upload, WeChat install checks and login, a channel name read from manifest metadata, and
 * analytics ID and log settings. Each call is either answered at once, or handed with its callback
 * to a launched task, or, for WeChat login, has its callback parked in WeChatApiHolder.
 * WeChatApiHolder.api and the static refresh receiver are shared by all instances, so the first
 * appid that creates the API object is the one later calls reuse.
 */
package app.speech;

import H5.Failure;
import H5.Pair;

import I5.MapUtils;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import b5.ExceptionUtils;

import b6.CoroutineDispatchers;
import b6.CoroutineLauncher;

import com.lannovan.app.sdk.login.LoginManager$wechatLogin$1;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import D3.WeChatApiHolder;

import a6.StringUtils;

import t5.MethodResultCallback;

import u5.MethodCall;
import u5.MethodCallHandler;
import u5.MethodResult;

import y.ReceiverRegistry;

import java.util.Map;
import java.util.UUID;

public final class PluginMethodHandler implements MethodCallHandler {
    /**
     * Selects the feature set onMethodCall serves: 0, 1, 2 and 4 each have their own branch, and 3
     * or any other value falls to the channel lookup.
     */
    public final int kind;
    public final Context context;
    /**
     * Static so that a login on any instance can unregister the receiver the previous login
     * registered, leaving only one held through this field.
     */
    private static LoginManager$wechatLogin$1 refreshReceiver;

    public PluginMethodHandler(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // u5.MethodCallHandler
    public void onMethodCall(MethodCall call, MethodResult methodResult) {
        int kind = this.kind;
        boolean installed = false;
        Context context = this.context;
        // Starts empty so a null method name matches no case and ends in notImplemented, since a
        // switch on a null String would throw NullPointerException.
        String methodName = "";
        switch (kind) {
            case 0:
                String callName = call.method;
                if (callName != null) {
                    methodName = callName;
                }
                switch (methodName) {
                    case "stop":
                        // Each lifecycle call is launched on the background dispatcher in
                        // MainDispatcher.scope and returns at once; the task receives the
                        // callback, so no reply is sent here.
                        CoroutineLauncher.launch(MainDispatcher.scope, CoroutineDispatchers.background, new StopTask((MethodResultCallback) methodResult, null), 2);
                        return;
                    case "start":
                        CoroutineLauncher.launch(MainDispatcher.scope, CoroutineDispatchers.background, new StartTask(context, call, (MethodResultCallback) methodResult, null), 2);
                        return;
                    case "initialize":
                        CoroutineLauncher.launch(MainDispatcher.scope, CoroutineDispatchers.background, new InitializeTask(call, (MethodResultCallback) methodResult, null), 2);
                        return;
                    case "release":
                        CoroutineLauncher.launch(MainDispatcher.scope, CoroutineDispatchers.background, new ReleaseTask((MethodResultCallback) methodResult, null), 2);
                        return;
                    default:
                        ((MethodResultCallback) methodResult).notImplemented();
                        return;
                }
            case 1:
                String uploadMethod = call.method;
                if (uploadMethod == null) {
                    uploadMethod = "";
                }
                if (uploadMethod.equals("uploadFile")) {
                    // Uploads run in UploadDispatcher.scope rather than the scope the lifecycle
                    // tasks share.
                    CoroutineLauncher.launch(UploadDispatcher.scope, CoroutineDispatchers.background, new UploadFileTask(context, call, (MethodResultCallback) methodResult, null), 2);
                    return;
                } else {
                    ((MethodResultCallback) methodResult).notImplemented();
                    return;
                }
            case 2:
                Object arguments = call.arguments;
                String wechatMethod = call.method;
                if (wechatMethod != null) {
                    methodName = wechatMethod;
                }
                if (methodName.equals("isWXAppInstalled")) {
                    // A missing or non-map argument gives a null appid, which is still passed to
                    // createWXAPI.
                    Map argumentMap = arguments instanceof Map ? (Map) arguments : null;
                    Object appIdValue = argumentMap != null ? argumentMap.get("appid") : null;
                    String appId = appIdValue != null ? appIdValue.toString() : null;
                    // The API object is created only once, so a later call with a different appid
                    // reuses the first one.
                    if (WeChatApiHolder.api == null) {
                        WeChatApiHolder.api = WXAPIFactory.createWXAPI(context, appId, true);
                    }
                    IWXAPI api = WeChatApiHolder.api;
                    // Answers false both when no API object exists and when the app is not
                    // installed.
                    if (api != null && api.isWXAppInstalled()) {
                        installed = true;
                    }
                    ((MethodResultCallback) methodResult).success(Boolean.valueOf(installed));
                    return;
                }
                if (methodName.equals("wechatLogin")) {
                    Map loginArguments = arguments instanceof Map ? (Map) arguments : null;
                    Object loginAppIdValue = loginArguments != null ? loginArguments.get("appid") : null;
                    String loginAppId = loginAppIdValue != null ? loginAppIdValue.toString() : null;
                    // An absent or empty appid is answered right away with isSuccess false and an
                    // error text, without touching the SDK.
                    if (loginAppId != null && !StringUtils.isNullOrEmpty(loginAppId)) {
                        if (WeChatApiHolder.api == null) {
                            WeChatApiHolder.api = WXAPIFactory.createWXAPI(context, loginAppId, true);
                        }
                        IWXAPI loginApi = WeChatApiHolder.api;
                        if (loginApi != null) {
                            loginApi.registerApp(loginAppId);
                            // The previous login's receiver is replaced, not kept beside this one.
                            if (refreshReceiver != null) {
                                try {
                                    // Unregistering a receiver the context does not hold throws
                                    // IllegalArgumentException; it is printed and ignored so the
                                    // new receiver still gets registered.
                                    context.unregisterReceiver(refreshReceiver);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                            refreshReceiver = new LoginManager$wechatLogin$1(loginApi, loginAppId);
                            // The receiver is registered before the install check, so it is in
                            // place even when the call below answers that the app is missing.
                            ReceiverRegistry.registerReceiver(context, refreshReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), 4);
                            if (loginApi.isWXAppInstalled()) {
                                // The callback is stored instead of answered, and this branch
                                // returns without replying.
                                WeChatApiHolder.pendingResult = (MethodResultCallback) methodResult;
                                SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                UUID uuid = UUID.randomUUID();
                                long currentTimeMillis = System.currentTimeMillis();
                                // Gives each request a unique state of the form login_<random
                                // UUID>_<current epoch millis>.
                                req.state = "login_" + uuid + "_" + currentTimeMillis;
                                loginApi.sendReq(req);
                                return;
                            }
                            ((MethodResultCallback) methodResult).success(MapUtils.mapOf(new Pair("isSuccess", Boolean.FALSE), new Pair("error", "未安装微信")));
                            return;
                        }
                        return;
                    }
                    ((MethodResultCallback) methodResult).success(MapUtils.mapOf(new Pair("isSuccess", Boolean.FALSE), new Pair("error", "appid is empty!")));
                    return;
                }
                ((MethodResultCallback) methodResult).notImplemented();
                return;
            case 3:
            default:
                String channelMethod = call.method;
                if (channelMethod == null) {
                    channelMethod = "";
                }
                if (channelMethod.equals("channel")) {
                    Object channel;
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        // Flag 128 is PackageManager.GET_META_DATA; without it metaData would be
                        // null.
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 128);
                        BaseBundle bundle = applicationInfo.metaData;
                        channel = bundle != null ? bundle.getString("CHANNEL_NAME") : null;
                    } catch (Throwable throwable) {
                        // Any error, such as the package not being found, becomes a Failure and
                        // then null below, so a failed lookup is handled like a missing key.
                        channel = ExceptionUtils.createFailure(throwable);
                    }
                    if (channel instanceof Failure) {
                        channel = null;
                    }
                    // A missing or empty CHANNEL_NAME gives an empty string here, which the reply
                    // swaps for a fixed fallback name.
                    String channelName = channel != null ? (String) channel : "";
                    ((MethodResultCallback) methodResult).success(channelName.length() == 0 ? "huawei" : channelName);
                    return;
                }
                ((MethodResultCallback) methodResult).notImplemented();
                return;
            case 4:
                String umengMethod = call.method;
                if (umengMethod == null) {
                    umengMethod = "";
                }
                // The analytics identifier is read with the application context rather than the
                // context given to this handler.
                if (umengMethod.equals("umid")) {
                    ((MethodResultCallback) methodResult).success(UMConfigure.getUMIDString(context.getApplicationContext()));
                    return;
                }
                if (umengMethod.equals("setLogEnabled")) {
                    Boolean enabled = (Boolean) call.argument("isEnabled");
                    // A missing isEnabled turns logging off, yet the reply shows the raw value,
                    // e.g. "success. isLogEnabled: null".
                    UMConfigure.setLogEnabled(enabled != null ? enabled.booleanValue() : false);
                    ((MethodResultCallback) methodResult).success("success. isLogEnabled: " + enabled);
                    return;
                }
                ((MethodResultCallback) methodResult).notImplemented();
                return;
        }
    }
}
