/* Stand-in for the Umeng push SDK (the served 6.0.1 lacks what this app calls): only its called members. */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/** Reads the tapped message (its JSON in the "body" extra) from the launching intent. */
public abstract class UmengNotifyClick {
    public static final String EXTRA_BODY = "body";

    public void onCreate(Activity activity, Intent intent) {
        handle(intent);
    }

    public void onNewIntent(Intent intent) {
        handle(intent);
    }

    private void handle(Intent intent) {
        String body = intent == null ? null : intent.getStringExtra(EXTRA_BODY);
        UMessage msg = null;
        if (body != null && !body.isEmpty()) {
            try {
                msg = new UMessage(new JSONObject(body));
            } catch (Exception e) {
                Log.e("UmengNotifyClick", "unreadable message", e);
            }
        }
        onMessage(msg);
    }

    protected abstract void onMessage(UMessage msg);
}
