/* Stand-in for the Umeng push SDK (the served 6.0.1 lacks what this app calls): only its called members. */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.api.UPushInAppMessageCallback;
import com.umeng.message.api.UPushThirdTokenCallback;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/** Holds the app's push settings; a message handed to it reaches the handler that the app set. */
public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UPushThirdTokenCallback thirdTokenCallback;
    private UPushInAppMessageCallback inAppMessageCallback;
    private boolean notificationOnForeground = true;
    private int displayNotificationNumber;
    private int[] noDisturbMode = new int[4];
    private int muteDurationSeconds;
    private String resourcePackageName;
    private boolean pushCheck;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    public void onAppStart() {
        // This only logs, while Umeng's onAppStart reports the app start to its push service for
        // daily-active statistics.
        Log.i("PushAgent", "onAppStart");
    }

    public void setThirdTokenCallback(UPushThirdTokenCallback callback) {
        thirdTokenCallback = callback;
    }

    public void setInAppMessageCallback(UPushInAppMessageCallback callback) {
        inAppMessageCallback = callback;
    }

    public void setNotificationOnForeground(boolean show) {
        notificationOnForeground = show;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        // The window is stored but nothing here reads it, nor the display number or mute period,
        // so notifications are never quieted or capped as Umeng's SDK does with these settings.
        noDisturbMode = new int[]{startHour, startMinute, endHour, endMinute};
    }

    public void setMuteDurationSeconds(int seconds) {
        muteDurationSeconds = seconds;
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void setPushCheck(boolean check) {
        pushCheck = check;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /** Where the push service delivers a message (its JSON) while the app runs. */
    public void onMessageReceived(String json) throws JSONException {
        UMessage msg = new UMessage(new JSONObject(json));
        if (notificationOnForeground) messageHandler.handleMessage(context, msg);
    }
}
