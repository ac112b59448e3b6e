/*
 * Checks app start-up and the small common channels: the start-up log line, answers read from
 * manifest meta-data, the Android ID lookup, and the notImplemented answer for an unknown method.
 */
package com.lannovan.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {
    @Test
    public void startUpReportsAppStart() {
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("onAppStart")));
    }

    @Test
    public void commonChannelReadsManifestMetaData() {
        // The expected values are the manifest's meta-data entries.
        assertArrayEquals(new Object[]{"success", "official"}, dart.call("method/common", "channel", null));
        assertArrayEquals(new Object[]{"success", "umeng-app-key-placeholder"}, dart.call("method/common", "umengAppKey", null));
    }

    @Test
    public void deviceInfoAnswersTheAndroidId() {
        // Sets a known ANDROID_ID that both getAndroidId and getDeviceId must return.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2");
        assertArrayEquals(new Object[]{"success", "a1b2"}, dart.call("com.company.lannovan/device_info", "getAndroidId", null));
        assertArrayEquals(new Object[]{"success", "a1b2"}, dart.call("com.company.lannovan/device_info", "getDeviceId", null));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // Any method name the plugin does not handle must answer notImplemented.
        assertEquals("notImplemented", dart.call("flutter_plugin_ralrato", "RalraTo.Nothing", null)[0]);
    }
}
