/*
 * Sets up Umeng crash reporting, analytics pre-initialization and push at process start. Crash
 * collection is configured first. Then the distribution channel is read from manifest meta-data
 * with a fallback, the resource app key and that channel go to preInit, and the push agent's
 * display and check options are set.
 */
package com.lannovan.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.inapp.InAppMessageManager;
import com.umeng.umcrash.UMCrash;

public final class MyApp extends Application {

    @Override
    public final void onCreate() {

        super.onCreate();

        // Every crash-report category flag is switched on, and the whole bundle goes to
        // initConfig.
        Bundle uMCrashBundle = new Bundle();
        {
            uMCrashBundle.putBoolean("enableJavaLog", true);
            uMCrashBundle.putBoolean("enableNativeLog", true);
            uMCrashBundle.putBoolean("enableUnexpLog", true);
            uMCrashBundle.putBoolean("enableANRLog", true);
            uMCrashBundle.putBoolean("enablePaLog", true);
            uMCrashBundle.putBoolean("enableLaunchLog", true);
            uMCrashBundle.putBoolean("enableMemLog", true);
            uMCrashBundle.putBoolean("enableH5PageLog", true);
            uMCrashBundle.putBoolean("enablePowerLog", true);
            uMCrashBundle.putBoolean("enableFlutterLog", true);
            uMCrashBundle.putBoolean("enablePageLog", true);
            uMCrashBundle.putBoolean("enableMemLeakLog", true);
            uMCrashBundle.putBoolean("enableCodeLog", true);
            uMCrashBundle.putBoolean("enableNetLog", true);
        }

        UMCrash.initConfig(uMCrashBundle);

        // Channel comes from the manifest meta-data; any lookup failure counts as missing
        String channelName;
        try {
            ApplicationInfo applicationInfo = MyApp.this.getPackageManager().getApplicationInfo(MyApp.this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // A missing meta-data bundle or a missing key also yields null.
            channelName = metaData != null ? metaData.getString("CHANNEL_NAME") : null;
        } catch (Throwable e) {
            channelName = null;
        }

        // An empty value is treated like a missing one, so the fixed default channel applies in
        // both cases.
        if (channelName == null || channelName.length() == 0) {

            channelName = "huawei";

        }

        UMConfigure.preInit(MyApp.this, MyApp.this.getResources().getString(R.string.umAppKey) , channelName);

        PushAgent pushAgent = PushAgent.getInstance(MyApp.this);

        // Both callbacks are empty handlers that discard their arguments.
        pushAgent.setThirdTokenCallback((k, v) -> { });
        pushAgent.setInAppMessageCallback((k, v) -> { });
        pushAgent.setNotificationOnForeground(true);
        // ZERO_VALUE is passed as the displayed notification number and as all four no-disturb
        // time arguments, so the start and end times are equal.
        pushAgent.setDisplayNotificationNumber(MyApp.ZERO_VALUE);
        pushAgent.setNoDisturbMode(MyApp.ZERO_VALUE, MyApp.ZERO_VALUE, MyApp.ZERO_VALUE, MyApp.ZERO_VALUE);
        pushAgent.setMuteDurationSeconds(60);
        pushAgent.setResourcePackageName(MyApp.this.getPackageName());
        pushAgent.setPushCheck(false);

        InAppMessageManager.getInstance(MyApp.this).setInAppMsgDebugMode(false);

    }

    /**
     * A shared zero, used for the push notification number and the no-disturb arguments above.
     */
    public static final int ZERO_VALUE = 0;

}
