/*
 * Each test gets a fresh MainActivity that Robolectric builds with recording allowed, plus a Dart
 * player bound to its engine. Two helpers go with them: args builds call arguments, and silentWav
 * builds input audio.
 */
package com.lannovan.app;

import android.Manifest;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as AppStart does and hands a Dart player to each test. */
public abstract class AppTestBase {
    protected Dart dart;
    protected MainActivity activity;

    @Before
    public void startApp() {
        // Permission is granted before the activity is built, so code that runs during setup
        // already sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity);
    }

    protected static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Keys and values alternate, and each key must be a String. An odd count throws
        // ArrayIndexOutOfBoundsException, and for a repeated key the later value wins.
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    /** Seconds of 16 kHz mono 16-bit silence as a WAV file. */
    protected static File silentWav(int seconds) throws Exception {
        // The size is 16000 samples × 2 bytes × seconds, so one second is 32000 bytes.
        int data = 16000 * 2 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // The header is 44 bytes: the RIFF size (36 plus data), a 16-byte fmt chunk (PCM, 1
        // channel, 16000 Hz, 32000 bytes/s, 2-byte blocks, 16 bits) and the data chunk length.
        // allocate zero-fills, so the samples are silent.
        wav.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        File file = File.createTempFile("silence", ".wav");
        Files.write(file.toPath(), wav.array());
        return file;
    }
}
