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
 * A call with "nowait": true is sent without waiting; its reply is printed when it comes.
 * $FILES in a line stands for the app's files dir. Everything that the app sends to Dart is
 * printed as it comes.
 * Run: mvn -q test -Dtest=AppStart -Dcalls=FILE
 */
package com.lannovan.app;

import android.Manifest;
import android.app.Application;

import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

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
        }
    }
}
