/*
 * The app's start on this machine: Robolectric hosts the real MyApp and MainActivity, and Dart's
 * part is read from the file named by -Dcalls, one JSON object a line:
 *   {"channel": "method/common", "method": "channel", "args": ...}   a method call, reply printed
 *   {"listen": "event/alibaba/nui"}                                   listen on an event channel
 *   {"view": "video_player_view", "id": 1}                            ask the registry for a view
 *   {"wait": 500}                                                     let time pass
 *   {"push": {"msg_id": "1", "body": {"title": "T", "text": "C"}}}    the push service delivers a message
 *   {"oss": {"port": 9000, "dir": "/tmp/oss"}}                        start the OSS stand-in (stubs/oss)
 *   {"wechat": true}                                                  WeChat counts as installed (WeChatHost)
 *   {"wechat": {"errCode": 0, "code": "c1"}}                         WeChat answers the login request sent to it
 *   {"mic": "/tmp/speech.wav"}                                        every AudioRecord opened from now on reads this
 *                                                                     16-bit mono PCM (.wav data or raw .pcm), then silence
 *   {"androidId": "9f3c2a1b7d4e6f80"}                                 the device's Settings.Secure.ANDROID_ID
 *   {"tap": {"msg_id": "1", "body": {...}}}                           a vendor push notification is tapped: MfrMessageActivity
 *                                                                     opens with the message, and the text it shows is printed
 * A call with "nowait": true is sent without waiting; its reply is printed when it comes.
 * $FILES in a line stands for the app's files dir. Everything that the app sends to Dart, and
 * each notification that it posts, is printed as it comes.
 * Run: mvn -q test -Dtest=AppStart -Dcalls=FILE
 */
package com.lannovan.app;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.provider.Settings;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotifyClick;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import oss.OssServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dart dart = new Dart(activity);
        System.out.println("started " + app.getClass().getName() + " and " + activity.getClass().getName());
        if (calls == null) return;
        int printed = 0;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<>());
        for (String line : Files.readAllLines(Paths.get(calls))) {
            if (line.isBlank()) continue;
            JSONObject step = (JSONObject) new JSONTokener(line.replace("$FILES", app.getFilesDir().getPath())).nextValue();
            if (step.has("listen")) {
                System.out.println("listen " + step.getString("listen") + " -> " + Dart.show(dart.listen(step.getString("listen"))));
            } else if (step.has("view")) {
                dart.createView(step.getString("view"), step.getInt("id"), null);
                System.out.println("view " + step.getString("view") + " " + step.getInt("id") + " created");
            } else if (step.has("push")) {
                PushAgent.getInstance(app).onMessageReceived(step.getJSONObject("push").toString());
                System.out.println("push delivered");
            } else if (step.has("oss")) {
                JSONObject oss = step.getJSONObject("oss");
                OssServer server = new OssServer(oss.getInt("port"), new File(oss.getString("dir")));
                System.out.println("OSS stand-in on http://127.0.0.1:" + server.port());
            } else if (step.has("wechat")) {
                JSONObject resp = step.optJSONObject("wechat");
                if (resp == null) {
                    WeChatHost.install(app);
                    System.out.println("WeChat installed");
                } else {
                    boolean answered = WeChatHost.answer(app, resp.getInt("errCode"), resp.optString("errStr", null), resp.optString("code", null)) != null;
                    System.out.println(answered ? "WeChat answered" : "WeChat got no login request");
                }
            } else if (step.has("mic")) {
                System.out.println("mic reads " + mic(Paths.get(step.getString("mic"))) + " bytes of " + step.getString("mic"));
            } else if (step.has("androidId")) {
                Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, step.getString("androidId"));
                System.out.println("ANDROID_ID " + step.getString("androidId"));
            } else if (step.has("tap")) {
                String text = tap(app, step.get("tap").toString());
                System.out.println(text.isEmpty() ? "MfrMessageActivity shows nothing" : "MfrMessageActivity shows " + text);
            } else if (step.has("wait")) {
                Dart.idle(step.getLong("wait"));
            } else {
                String channel = step.getString("channel");
                String method = step.getString("method");
                Object args = Dart.fromJson(step.opt("args"));
                if (step.optBoolean("nowait")) {
                    dart.send(channel, method, args);
                    System.out.println(channel + " " + method + " sent");
                } else {
                    System.out.println(channel + " " + method + " -> " + Dart.show(dart.call(channel, method, args)));
                }
            }
            Dart.idle(0);
            synchronized (dart.received) {
                for (; printed < dart.received.size(); printed++) System.out.println("  to Dart: " + dart.received.get(printed));
            }
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                if (shown.add(n)) System.out.println("  notification " + n.getChannelId() + ": "
                        + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
            }
        }
    }

    /** Taps a vendor push notification carrying message: gives the text that MfrMessageActivity then shows. */
    static String tap(Context context, String message) {
        Intent intent = new Intent(context, MfrMessageActivity.class).putExtra(UmengNotifyClick.EXTRA_BODY, message);
        MfrMessageActivity screen = Robolectric.buildActivity(MfrMessageActivity.class, intent).setup().get();
        return ((TextView) screen.findViewById(R.id.tv)).getText().toString();
    }

    /**
     * Every AudioRecord opened from now on reads the file's 16-bit mono PCM (a WAV file's data
     * chunk, any other file as raw PCM) from its start, then silence. Returns the PCM's length.
     */
    static int mic(Path file) throws IOException {
        byte[] pcm = pcmData(Files.readAllBytes(file));
        // Robolectric asks the provider on every read, so each AudioRecord keeps its own source.
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                int n = Math.max(Math.min(size, pcm.length - position), 0);
                System.arraycopy(pcm, position, buffer, offset, n);
                Arrays.fill(buffer, offset + n, offset + size, (byte) 0);
                position += n;
                return size;
            }
        }));
        return pcm.length;
    }

    private static byte[] pcmData(byte[] file) {
        ByteBuffer in = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        if (file.length < 12 || !new String(file, 0, 4).equals("RIFF")) return file;
        for (int at = 12; at + 8 <= file.length; at += 8 + ((in.getInt(at + 4) + 1) & ~1)) {
            int size = Math.min(in.getInt(at + 4), file.length - at - 8);
            if (new String(file, at, 4).equals("data")) return Arrays.copyOfRange(file, at + 8, at + 8 + size);
        }
        return new byte[0];
    }
}
