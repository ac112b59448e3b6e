/* Stand-in for the Ralrato speech evaluation SDK (not served): only the members that the plug-in calls. */
package com.ralrato.setting;

import android.content.Context;

import com.ralrato.listener.OnInitEngineListener;

/** One setting per process, read by SkEgnManager.initEngine. */
public class EngineSetting {
    private static EngineSetting instance;
    OnInitEngineListener initListener;
    String engineType = "cloud";
    String provisionPath;

    public static synchronized EngineSetting getInstance(Context context) {
        if (instance == null) instance = new EngineSetting();
        return instance;
    }

    public OnInitEngineListener getOnInitEngineListener() {
        return initListener;
    }

    public void setOnInitEngineListener(OnInitEngineListener listener) {
        initListener = listener;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public String getProvisionPath() {
        return provisionPath;
    }

    public void setProvisionPath(String provisionPath) {
        this.provisionPath = provisionPath;
    }

    // Settings for the cloud connection, logs and native resources: kept, not used by this stand-in.
    public void setServerAddress(String value) {
    }

    public void setSdkCfgAddr(String value) {
    }

    public void setConnectTimeout(int value) {
    }

    public void setServerTimeout(int value) {
    }

    public void setEnableUploadLog(boolean value) {
    }

    public void setEnableSaveLogCatToFile(boolean value) {
    }

    public void setNativeResourcePath(String value) {
    }

    public void setNativeCNResourcePath(String value) {
    }

    public void setVADEnabled(boolean value) {
    }

    public void setSDKLogEnabled(boolean value) {
    }

    public void setLogLevel(int value) {
    }

    public void setAutoDetectNetwork(boolean value) {
    }
}
