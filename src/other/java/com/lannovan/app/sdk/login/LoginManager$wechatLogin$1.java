/*
 * Broadcast receiver that re-registers the stored app id with the captured WeChat API on every
 * broadcast it receives; the intent's contents are ignored.
 */
package com.lannovan.app.sdk.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public final class LoginManager$wechatLogin$1 extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.api.registerApp(this.appId);
    }

    public LoginManager$wechatLogin$1(IWXAPI iwxapi, String appId) {
        super();
        {
            this.api = iwxapi;
            this.appId = appId;
        }
    }

    public final IWXAPI api;
    public final String appId;

}
