/* Stand-in for the Umeng push SDK (the served 6.0.1 lacks what this app calls): only its called members. */
package com.umeng.message.api;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface UPushInAppMessageCallback {
    void onShow(Context context, UMessage msg);

    void onClick(Context context, UMessage msg);

    void onDismiss(Context context, UMessage msg);
}
