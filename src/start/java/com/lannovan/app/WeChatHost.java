/*
 * Plays the WeChat app for the start and the tests under Robolectric (WeChat is the sign-in host
 * that this machine lacks): install() makes it count as installed where the WeChat SDK looks, a
 * package com.tencent.mm signed with the certificate that the SDK checks; answer() takes the login
 * request that the SDK sent to it and replies as WeChat does, launching the app's
 * WXEntryActivity with the response.
 */
package com.lannovan.app;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.lannovan.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public final class WeChatHost {
    /** The signing certificate that the WeChat SDK requires of com.tencent.mm. */
    private static final String CERTIFICATE =
            "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    public static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature(CERTIFICATE)};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Answers the login request that the app sent to WeChat; gives the WXEntryActivity that took it, null when none was sent. */
    public static WXEntryActivity answer(Application app, int errCode, String errStr, String code) {
        Intent request = shadowOf(app).getNextStartedActivity();
        if (request == null || request.getComponent() == null
                || !"com.tencent.mm".equals(request.getComponent().getPackageName())) return null;
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        resp.code = code;
        resp.state = new SendAuth.Req(request.getExtras()).state;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        Intent response = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(WXEntryActivity.class, response).setup().get();
    }
}
