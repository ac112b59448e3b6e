/*
 * Exercises push handling through the running app. A message handed straight to PushAgent must end
 * up as a posted notification on the app's channel, tapping a vendor notification must show the
 * message through AppStart.tap, and the Umeng method channel must answer setLogEnabled.
 */
package com.lannovan.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {
    @Test
    public void pushMessageShowsAsNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PushAgent.getInstance(app).onMessageReceived("{\"msg_id\":\"m1\",\"body\":{\"title\":\"Title\",\"text\":\"Content\"}}");
        // Any work posted to the main looper runs before the notification list is read.
        Dart.idle(0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // If nothing was posted the list is empty, and get(0) fails the test.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("lannovan_umeng_default", notification.getChannelId());
        assertEquals("Title", shadowOf(notification).getContentTitle().toString());
        assertEquals("Content", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void tappedMessageShowsItsBodyAndEmptyLeavesBlank() {
        String body = "{\"msg_id\":\"m2\",\"body\":{\"title\":\"T\",\"text\":\"C\"}}";
        // body is never empty, so the expected value is true: the text shown must contain the
        // message id.
        assertEquals(body.length() > 0, AppStart.tap(RuntimeEnvironment.getApplication(), body).contains("m2"));
        // An empty message leaves the screen's text empty.
        assertEquals("", AppStart.tap(RuntimeEnvironment.getApplication(), ""));
    }

    @Test
    public void umengChannelAnswersSetLogEnabled() {
        // Index 1 of the reply envelope holds the success value. When isEnabled is missing or the
        // arguments are null, the text reads null.
        assertEquals("success. isLogEnabled: true", dart.call("method/alibaba/umeng", "setLogEnabled", args("isEnabled", true))[1]);
        assertEquals("success. isLogEnabled: null", dart.call("method/alibaba/umeng", "setLogEnabled", null)[1]);
    }
}
