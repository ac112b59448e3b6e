/*
 * Plays Dart's part against the running app, and no more: sends method calls by channel name
 * through the engine's messenger and waits for the reply, listens on event channels, answers the
 * calls that the app makes to Dart, and asks the registry for platform views.
 */
package com.lannovan.app;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;

import static org.robolectric.Shadows.shadowOf;

public class Dart {
    private final MainActivity activity;
    private final DartExecutor messenger;
    /** Each line is "channel event" or "channel method(args)" as the app sent it to Dart. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** The thread that the latest reply came on. */
    public volatile Thread replyThread;

    public Dart(MainActivity activity) {
        this.activity = activity;
        this.messenger = activity.getFlutterEngine().getDartExecutor();
    }

    /** Sends a call and waits up to 20 s for the reply envelope: [success, v], [error, code, msg, details] or [notImplemented]. */
    public Object[] call(String channel, String method, Object args) {
        AtomicReference<Object[]> reply = send(channel, method, args, false);
        long end = System.currentTimeMillis() + 20000;
        while (reply.get() == null && System.currentTimeMillis() < end) idle(10);
        if (reply.get() == null) throw new IllegalStateException("no reply to " + channel + " " + method);
        return reply.get();
    }

    /** Sends a call without waiting for the reply, which is received as "channel method -> reply" when it comes. */
    public AtomicReference<Object[]> send(String channel, String method, Object args) {
        return send(channel, method, args, true);
    }

    private AtomicReference<Object[]> send(String channel, String method, Object args, boolean record) {
        answerOn(channel);
        AtomicReference<Object[]> reply = new AtomicReference<>();
        messenger.sendToPlatform(channel, new MethodCall(method, args), r -> {
            replyThread = Thread.currentThread();
            reply.set(r == null ? new Object[]{"notImplemented"} : (Object[]) r);
            if (record) received.add(channel + " " + method + " -> " + show(reply.get()));
        });
        return reply;
    }

    public Object[] listen(String channel) {
        return call(channel, "listen", null);
    }

    /** Records what the app sends to Dart on this channel: events and method calls. */
    public void answerOn(String channel) {
        messenger.setDartHandler(channel, (message, reply) -> {
            if (message instanceof MethodCall) {
                MethodCall call = (MethodCall) message;
                received.add(channel + " " + call.method + "(" + show(call.arguments) + ")");
            } else {
                received.add(channel + " " + show(message));
            }
            reply.reply(null);
        });
    }

    public PlatformView createView(String viewType, int viewId, Object args) {
        PlatformView view = activity.getFlutterEngine().getPlatformViewsController()
                .createView(activity, viewType, viewId, args);
        idle(0);
        return view;
    }

    /** Runs the main looper's due tasks and lets ms of clock time pass. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        if (ms > 0) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }
    }

    /** Waits up to 20 s for a received line that contains text. */
    public String await(String text) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            synchronized (received) {
                for (String line : received) if (line.contains(text)) return line;
            }
            idle(20);
        }
        throw new IllegalStateException("nothing received with " + text + " in " + received);
    }

    public static String show(Object value) {
        if (value instanceof Object[]) return show(java.util.Arrays.asList((Object[]) value));
        if (value instanceof Map || value instanceof List) return String.valueOf(JSONObject.wrap(value));
        return String.valueOf(value);
    }

    /** JSON as Flutter's codec hands it to the platform: maps, lists, Integer or Long, Double, Boolean, String. */
    public static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(fromJson(((JSONArray) json).get(i)));
            return list;
        }
        if (json instanceof Long && (Long) json == ((Long) json).intValue()) return ((Long) json).intValue();
        return json == JSONObject.NULL ? null : json;
    }
}
