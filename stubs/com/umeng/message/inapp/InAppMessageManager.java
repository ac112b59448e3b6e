/* Stand-in for the Umeng push SDK (the served 6.0.1 lacks what this app calls): only its called members. */
package com.umeng.message.inapp;

import android.content.Context;

public class InAppMessageManager {
    private static InAppMessageManager instance;
    private boolean debugMode;

    public static synchronized InAppMessageManager getInstance(Context context) {
        if (instance == null) instance = new InAppMessageManager();
        return instance;
    }

    public void setInAppMsgDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
