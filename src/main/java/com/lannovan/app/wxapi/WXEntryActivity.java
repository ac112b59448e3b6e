/*
 * Receives results routed back from the WeChat SDK. On both first launch and re-delivery, it hands
 * the intent to the API held by LoginManager, forwards only login authorization responses to
 * LoginManager, and closes itself after each response. If LoginManager holds no API, the intent is
 * ignored.
 */
package com.lannovan.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.lannovan.app.sdk.login.LoginManager;

public final class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IWXAPI wxapi = LoginManager.INSTANCE.getWeChatApi();
        // With a null API, onResp is never called, so nothing calls finish and the activity stays
        // open.
        if (wxapi != null) wxapi.handleIntent(getIntent(), this);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IWXAPI wxapi = LoginManager.INSTANCE.getWeChatApi();
        // Intents re-delivered to a running instance are handled the same way as the first one.
        if (wxapi != null) wxapi.handleIntent(intent, this);
    }



    /**
     * Incoming requests from WeChat are ignored.
     */
    @Override
    public final void onReq(BaseReq baseReq) {

    }

    @Override
    public final void onResp(BaseResp baseResp) {
        String errStr = baseResp != null ? baseResp.errStr : null;
        // errCode is boxed so that a null response yields null rather than zero.
        Integer errCode = baseResp != null ? baseResp.errCode : null;
        Log.d("WeChatLogin", "type: " + (baseResp != null ? baseResp.getType() : null) + ", errStr: " + errStr + ", errCode: " + errCode);
        SendAuth.Resp authResp;
        // Any other response type is only logged before the activity finishes.
        if (baseResp != null && baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            authResp = (SendAuth.Resp) baseResp;
            Log.d("WeChatLogin", "code received: " + (authResp.code != null) + ", state: " + authResp.state);
            // LoginManager answers the pending login reply at most once.
            LoginManager.INSTANCE.handleWeChat(errCode, errStr, authResp.code);
        }

        // Closes after every response, whatever its type or error code.
        finish();
    }

}
