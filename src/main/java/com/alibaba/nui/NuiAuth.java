/*
 * Holds the app key and token that the speech managers set, and builds from them the auth ticket
 * that they extend with their own settings and hand to NativeNui.
 */
package com.alibaba.nui;

import com.alibaba.fastjson.JSONObject;

public class NuiAuth {
    public enum GetTicketMethod {
        GET_TOKEN_IN_CLIENT_FOR_ONLINE_FEATURES
    }

    private static String appKey = "";
    private static String token = "";

    public static void setAppKey(String appKey) {
        NuiAuth.appKey = appKey;
    }

    public static void setToken(String token) {
        NuiAuth.token = token;
    }

    public static JSONObject getTicket(GetTicketMethod method) {
        JSONObject ticket = new JSONObject();
        ticket.put("app_key", appKey);
        ticket.put("token", token);
        return ticket;
    }
}
