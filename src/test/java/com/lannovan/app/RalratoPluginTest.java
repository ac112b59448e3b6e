package com.lannovan.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RalratoPluginTest extends AppTestBase {
    private static final String CHANNEL = "flutter_plugin_ralrato";

    private void initCloud() {
        dart.call(CHANNEL, "RalraTo.InitEngine", args("needPermission", false, "appKey", "a", "secretKey", "s",
                "userId", "u", "setting", args()));
        dart.await("onInitEngineSuccess");
    }

    @Test
    public void cloudEngineInitsAndRecordsAScoredFile() throws Exception {
        initCloud();
        assertEquals("true", dart.call(CHANNEL, "RalraTo.GetEngineStatus", null)[1]);
        String path = File.createTempFile("rec", ".wav").getPath();
        dart.call(CHANNEL, "RalraTo.Start", args("setting", "{\"recordFilePath\":\"" + path + "\"}"));
        dart.await("onStart");
        dart.call(CHANNEL, "RalraTo.PauseRecord", null);
        dart.await("onPause");
        dart.call(CHANNEL, "RalraTo.RestartRecord", null);
        Dart.idle(300);
        dart.call(CHANNEL, "RalraTo.Stop", null);
        dart.await("onRecordEnd");
        assertTrue(dart.await("onScore").contains("duration"));
        assertEquals(path, dart.call(CHANNEL, "RalraTo.GetLastRecordPath", null)[1]);
        dart.call(CHANNEL, "RalraTo.Playback", null);
        dart.await("onPlayStart");
        dart.await("onPlayEnd");
        dart.call(CHANNEL, "RalraTo.DeleteEngine", null);
        assertEquals("false", dart.call(CHANNEL, "RalraTo.GetEngineStatus", null)[1]);
    }

    @Test
    public void nativeEngineWithoutProvisionFails() {
        dart.call(CHANNEL, "RalraTo.InitEngine", args("needPermission", false, "appKey", "a", "secretKey", "s",
                "userId", "u", "setting", args("engineType", "native")));
        assertTrue(dart.await("onInitEngineFailed").contains("provision"));
    }

    @Test
    public void initWithoutNeedPermissionAnswersAnError() {
        assertEquals("error", dart.call(CHANNEL, "RalraTo.InitEngine", args("setting", args()))[0]);
    }

    @Test
    public void playWithMissingPathFails() {
        dart.call(CHANNEL, "RalraTo.PlayWithPath", args("path", "/nowhere.wav"));
        dart.await("onPlayStartFail");
    }
}
