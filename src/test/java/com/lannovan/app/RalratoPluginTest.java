/*
 * Drives the flutter_plugin_ralrato channel the way Dart does. Calls go through Dart.call and
 * their envelope is checked, while results the plugin reports as calls back to Dart are awaited by
 * text. Because await scans every line received so far, a test must clear received or wait for
 * distinct text when the same event can occur twice.
 */
package com.lannovan.app;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RalratoPluginTest extends AppTestBase {
    private static final String CHANNEL = "flutter_plugin_ralrato";

    /**
     * Init answers through a later onInitEngineSuccess call to Dart, so the test waits for that
     * line before going on.
     */
    private void initCloud() {
        dart.call(CHANNEL, "RalraTo.InitEngine", args("needPermission", false, "appKey", "a", "secretKey", "s",
                "userId", "u", "setting", args("engineType", "cloud")));
        dart.await("onInitEngineSuccess");
    }

    @Test
    public void cloudEngineInitsAndRecordsAScoredFile() throws Exception {
        initCloud();
        // The status comes back as the string "true" rather than as a Boolean.
        assertEquals("true", dart.call(CHANNEL, "RalraTo.GetEngineStatus", null)[1]);
        String path = File.createTempFile("rec", ".wav").getPath();
        // The setting is JSON text and the path is spliced into it, so the path must not contain
        // quotes or backslashes.
        dart.call(CHANNEL, "RalraTo.Start", args("setting", "{\"recordFilePath\":\"" + path + "\"}"));
        dart.await("onStart");
        dart.call(CHANNEL, "RalraTo.PauseRecord", null);
        dart.await("onPause");
        dart.call(CHANNEL, "RalraTo.RestartRecord", null);
        // 300 ms of clock and looper time pass between the resume and Stop.
        Dart.idle(300);
        dart.call(CHANNEL, "RalraTo.Stop", null);
        dart.await("onRecordEnd");
        assertTrue(dart.await("onScore").contains("duration"));
        // The last record path is the recordFilePath that Start was given.
        assertEquals(path, dart.call(CHANNEL, "RalraTo.GetLastRecordPath", null)[1]);
        dart.call(CHANNEL, "RalraTo.Playback", null);
        dart.await("onPlayStart");
        dart.await("onPlayEnd");
        dart.call(CHANNEL, "RalraTo.DeleteEngine", null);
        // Once DeleteEngine has run, the status reads "false".
        assertEquals("false", dart.call(CHANNEL, "RalraTo.GetEngineStatus", null)[1]);
    }

    @Test
    public void nativeEngineWithoutProvisionFails() {
        dart.call(CHANNEL, "RalraTo.InitEngine", args("needPermission", false, "appKey", "a", "secretKey", "s",
                "userId", "u", "setting", args("engineType", "native")));
        // The failure line must mention provision.
        assertTrue(dart.await("onInitEngineFailed").contains("provision"));
    }

    @Test
    public void initWithoutNeedPermissionAnswersAnError() {
        // Without needPermission the reply envelope is an error rather than a success.
        assertEquals("error", dart.call(CHANNEL, "RalraTo.InitEngine", args("setting", args()))[0]);
    }

    @Test
    public void playWithMissingPathFails() {
        dart.call(CHANNEL, "RalraTo.PlayWithPath", args("path", "/nowhere.wav"));
        // If onPlayStartFail never arrives, await throws after 20 s and the test fails.
        dart.await("onPlayStartFail");
    }

    @Test
    public void initPermissionAsksAndReportsTheAnswer() {
        assertEquals("success", dart.call(CHANNEL, "RalraTo.InitPermission", null)[1]);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Request code 1 with the first result granted must report onGrant. The second call has
        // the first result denied and the rest granted, and must report onDenied.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, -1, -1});
        dart.await("onGrant");
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        dart.await("onDenied");
        // The plugin's null reply is turned into notImplemented by Dart.
        assertEquals("notImplemented", dart.call(CHANNEL, "RalraTo.Unknown", null)[0]);
    }

    @Test
    public void cancelledRecordingGetsNoScore() throws Exception {
        initCloud();
        // The path is kept so the test can check that a cancelled take does not replace it.
        String before = (String) dart.call(CHANNEL, "RalraTo.GetLastRecordPath", null)[1];
        dart.call(CHANNEL, "RalraTo.Start", args("setting", "{\"recordFilePath\":\"" + File.createTempFile("cancelled", ".wav") + "\"}"));
        dart.await("onStart");
        dart.call(CHANNEL, "RalraTo.Cancel", null);
        dart.await("onRecordEnd");
        // Any late onScore is given 100 ms to arrive before the test checks that none came.
        Dart.idle(100);
        assertFalse(dart.received.toString().contains("onScore"));
        assertEquals(before, dart.call(CHANNEL, "RalraTo.GetLastRecordPath", null)[1]);
    }

    @Test
    public void existingAudioIsScoredAndOovWordsListed() throws Exception {
        initCloud();
        File wav = silentWav(1);
        dart.call(CHANNEL, "RalraTo.ExistsAudioTrans", args("setting", "{\"audioPath\":\"" + wav + "\"}"));
        assertTrue(dart.await("onScore").contains("duration"));
        // A setting that has no audioPath answers with an error.
        assertEquals("error", dart.call(CHANNEL, "RalraTo.ExistsAudioTrans", args("setting", "{\"seek\":1.5}"))[0]);
        // Of refText "hello x2 world", only x2 is listed as out of vocabulary.
        assertEquals("{\"oov\":[\"x2\"]}", dart.call(CHANNEL, "RalraTo.InquireOov",
                args("setting", "{\"request\":{\"refText\":\"hello x2 world\"},\"serverTimeout\":5}"))[1]);
        // Text that is not JSON yields an empty success value rather than an error.
        assertEquals("", dart.call(CHANNEL, "RalraTo.InquireOov", args("setting", "not json"))[1]);
    }

    /** Plays five seconds of silence, ends it with method and gives how long the end took to reach Dart. */
    private long playAndEndWith(String method) throws Exception {
        File wav = silentWav(5);
        // received is cleared so that the second run's awaits cannot match onPlayStart or
        // onPlayEnd left from the first.
        dart.received.clear();
        dart.call(CHANNEL, "RalraTo.PlayWithPath", args("path", wav.getPath()));
        dart.await("onPlayStart");
        long start = System.currentTimeMillis();
        assertEquals("success", dart.call(CHANNEL, method, null)[1]);
        dart.await("onPlayEnd");
        // The time is measured from the ending call to the moment onPlayEnd is seen.
        return System.currentTimeMillis() - start;
    }

    @Test
    public void stopPlayAndDisposeEndPlayback() throws Exception {
        // The file lasts 5 s, so finishing under 2000 ms shows each method cut playback short
        // instead of letting it run out.
        assertTrue(playAndEndWith("RalraTo.StopPlay") < 2000);
        assertTrue(playAndEndWith("RalraTo.Dispose") < 2000);
    }
}
