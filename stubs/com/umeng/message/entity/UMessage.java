/* Stand-in for the Umeng push SDK (the served 6.0.1 lacks what this app calls): only its called members. */
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A push message as the service sends it: {"msg_id", "body": {"title", "text"}, "extra": {...}}. */
public class UMessage {
    public String message_id;
    public String title;
    public String content;
    public Map<String, String> extra = new HashMap<>();
    public JSONObject raw;

    public UMessage(JSONObject json) {
        raw = json;
        message_id = json.optString("msg_id");
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            title = body.optString("title");
            content = body.optString("text");
        }
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, extras.optString(key));
            }
        }
    }
}
