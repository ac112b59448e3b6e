/* Stand-in for the Umeng push SDK (the served 6.0.1 lacks what this app calls): only its called members. */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Posts the notification that getNotification builds for each message it is handed. */
public class UmengMessageHandler {
    public void handleMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        if (notification == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(msg.message_id.hashCode(), notification);
    }

    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
