/*
 * Tests WeChat login over method/login: the installed check, refusals for a blank appid or a
 * missing WeChat, and full logins. In a full login, WeChatHost installs WeChat and then answers
 * through WXEntryActivity. The login helper checks that Dart gets no reply until WeChat answers,
 * and that the entry activity is finishing afterwards.
 */
package com.lannovan.app;

import android.app.Application;

import com.lannovan.app.sdk.login.LoginManager;
import com.lannovan.app.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetApiOfEarlierApp() {
        // LoginManager.INSTANCE is static and outlives each test's Application, so the API object
        // kept from an earlier test is dropped first.
        LoginManager.INSTANCE.setWeChatApi(null);
    }

    @Test
    public void isWXAppInstalledOnlyWhereWeChatIs() {
        assertEquals(false, dart.call("method/login", "isWXAppInstalled", args("appid", "wx1"))[1]);
        WeChatHost.install(app);
        assertEquals(true, dart.call("method/login", "isWXAppInstalled", args("appid", "wx1"))[1]);
    }

    @Test
    public void loginWithoutAppidOrWeChatFails() {
        assertEquals(Map.of("isSuccess", false, "error", "appid is empty!"), dart.call("method/login", "wechatLogin", args("appid", " "))[1]);
        assertEquals(Map.of("isSuccess", false, "error", "未安装微信"), dart.call("method/login", "wechatLogin", args("appid", "wx1"))[1]);
    }

    /** Logs in through WeChat, which answers with this response; gives Dart's reply. */
    private Object login(int errCode, String errStr, String code) {
        AtomicReference<Object[]> reply = dart.send("method/login", "wechatLogin", args("appid", "wx1"));
        // Runs the queued main-thread work; the login must still be waiting for WeChat's answer.
        Dart.idle(0);
        assertNull(reply.get());
        WXEntryActivity entry = WeChatHost.answer(app, errCode, errStr, code);
        Dart.idle(0);
        assertTrue(entry.isFinishing());
        return reply.get()[1];
    }

    @Test
    public void weChatResponseAnswersTheLogin() {
        WeChatHost.install(app);
        assertEquals(Map.of("isSuccess", true, "code", "c1"), login(0, null, "c1"));
    }

    @Test
    public void refusedLoginAnswersTheError() {
        WeChatHost.install(app);
        assertEquals(Map.of("isSuccess", false, "error", "(-2) user cancelled"), login(-2, "user cancelled", null));
        // With an error string the message is "(code) text"; without one it is "errCode == code".
        assertEquals(Map.of("isSuccess", false, "error", "errCode == -2"), login(-2, null, null));
    }
}
