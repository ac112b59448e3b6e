/*
 * Drives the speech channels the way Dart does. Recognition goes through method/alibaba/nui, with
 * its events on event/alibaba/nui. Streaming synthesis goes through method/alibaba/play, with its
 * events on event/alibaba/play. Each test listens on the event channel before calling, then awaits
 * named events in the order the engine emits them; a recognition session is called as initialize,
 * start, stop, release. Replies are arrays whose first element is the status; on error, the next
 * two are the exception class and the message.
 */
package com.lannovan.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest extends AppTestBase {
    @Test
    public void recognitionSavesCapturedAudioAndReportsCompletion() throws Exception {
        File pcm = File.createTempFile("rec", ".pcm");
        dart.listen("event/alibaba/nui");
        assertEquals("success", dart.call("method/alibaba/nui", "initialize", args("appKey", "k", "token", "t", "url", "wss://local"))[0]);
        assertEquals("success", dart.call("method/alibaba/nui", "start", args("recordFilePath", pcm.getPath()))[0]);
        // The engine emits STARTED from its dialog thread right after opening audio, so awaiting
        // it ensures capture is under way before the pause.
        dart.await("EVENT_TRANSCRIBER_STARTED");
        // Lets about 300 ms of capture pass so that the record file has bytes to check.
        Dart.idle(300);
        // In the engine, only a dialog that ends without being cancelled sends the final result
        // and TRANSCRIBER_COMPLETE, and both come before STATE_PAUSE.
        assertEquals("success", dart.call("method/alibaba/nui", "stop", null)[0]);
        assertTrue(dart.await("EVENT_TRANSCRIBER_COMPLETE").contains(pcm.getName()));
        // STATE_PAUSE is the engine's last callback for a dialog, so the file length is checked
        // only after it.
        dart.await("STATE_PAUSE");
        assertTrue(pcm.length() > 0);
        assertEquals("success", dart.call("method/alibaba/nui", "release", null)[0]);
    }

    @Test
    public void recognitionFindsEachLoudStretchAsASentence() throws Exception {
        File pcm = File.createTempFile("speech", ".pcm");
        // Four seconds of 16 kHz, 16-bit mono PCM: 16000 samples × 2 bytes × 4.
        ByteBuffer audio = ByteBuffer.allocate(16000 * 2 * 4).order(ByteOrder.LITTLE_ENDIAN);
        // Samples whose half-second block i/8000 is 1 modulo 4 form a ±6000 square wave with a
        // period of 40 samples; all others are 0. So blocks 1 and 5 are loud, at 500–1000 ms and
        // 2500–3000 ms. Their RMS of 6000 is far above the engine's VOICE_RMS of 500. Because 500
        // ms is exactly 25 of its 20 ms chunks, the sentence starts land on 500 and 2500.
        for (int i = 0; i < 16000 * 4; i++) audio.putShort((short) (i / 8000 % 4 == 1 ? (i % 40 < 20 ? 6000 : -6000) : 0));
        Files.write(pcm.toPath(), audio.array());
        // The captured audio comes from this file; clearing ShadowAudioRecord's source in finally
        // keeps it out of later tests, even when an await fails.
        AppStart.mic(pcm.toPath());
        try {
            dart.listen("event/alibaba/nui");
            dart.call("method/alibaba/nui", "initialize", args("appKey", "k", "token", "t", "url", "wss://local"));
            // Records to a different path so the recording does not overwrite the input being
            // read.
            dart.call("method/alibaba/nui", "start", args("recordFilePath", pcm.getPath() + "rec"));
            // The sentence JSON is nested inside the event text, so its quotes arrive escaped;
            // this waits for the second sentence, which starts at 2500 ms.
            dart.await("\\\"index\\\":2,\\\"begin_time\\\":2500");
            dart.call("method/alibaba/nui", "stop", null);
            // The first sentence is expected to start at 500 ms, right after the leading half
            // second of silence.
            assertTrue(dart.await("SentenceBegin").contains("\\\"begin_time\\\":500"));
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void recognitionWithoutTokenIsRefusedAndCanBeInitializedAgain() {
        // Without a token the reply is the four-element error array below, whose last element is
        // null.
        Object[] reply = dart.call("method/alibaba/nui", "initialize", args("appKey", "k", "url", "wss://local"));
        assertArrayEquals(new Object[]{"error", "java.lang.Exception", "缺少 token 参数！", null}, reply);
        // A refused initialize must leave nothing behind that blocks a valid one.
        assertEquals("success", dart.call("method/alibaba/nui", "initialize", args("appKey", "k", "token", "t", "url", "wss://local"))[0]);
        dart.call("method/alibaba/nui", "release", null);
    }

    @Test
    public void synthesisPlaysAndSavesAFixedWav() throws Exception {
        String dir = Files.createTempDirectory("tts").toString();
        dart.listen("event/alibaba/play");
        assertEquals("success", dart.call("method/alibaba/play", "startStreamInputTts",
                args("appKey", "k", "token", "t", "url", "wss://local", "cacheDirPath", dir))[0]);
        // The engine turns every code point into ttsSampleRate/10 samples, with spaces as silence.
        // "hello" plus "world again" is 16 code points, which at 16 kHz is 16 × 1600 two-byte
        // samples, or 51200 bytes after the 44-byte header.
        dart.call("method/alibaba/play", "sendStreamInputTts", args("text", "hello"));
        dart.call("method/alibaba/play", "sendStreamInputTts", args("text", "world again"));
        dart.call("method/alibaba/play", "stopStreamInputTts", null);
        String complete = dart.await("SYNTHESIS_COMPLETE");
        dart.await("PLAY_AUDIO_FINISH");
        File wav = new File(dir).listFiles()[0];
        assertTrue(complete.contains(wav.getName()));
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // The engine writes 0 into the data size at header offset 40 while streaming; the saved
        // file must hold the real data length there.
        assertEquals(bytes.length - 44, ByteBuffer.wrap(bytes, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals(16 * 1600 * 2, bytes.length - 44);
    }

    @Test
    public void synthesisWithoutCacheDirSavesNothingAndReportsNoPath() {
        dart.listen("event/alibaba/play");
        // The text comes with the start call here. Without cacheDirPath, the SYNTHESIS_COMPLETE
        // event must carry an empty value instead of a file path.
        dart.call("method/alibaba/play", "startStreamInputTts", args("appKey", "k", "token", "t", "url", "wss://local", "text", "hi"));
        assertTrue(dart.await("SYNTHESIS_COMPLETE").contains("\\\"value\\\":\\\"\\\""));
        dart.await("PLAY_AUDIO_FINISH");
    }

    @Test
    public void hardStopEndsTheSessionWithoutItsCompletion() throws Exception {
        dart.listen("event/alibaba/play");
        dart.call("method/alibaba/play", "startStreamInputTts", args("appKey", "k", "token", "t", "url", "wss://local",
                "cacheDirPath", Files.createTempDirectory("tts").toString()));
        dart.call("method/alibaba/play", "sendStreamInputTts", args("text", "hello world"));
        // In the engine only stopStreamInputTts emits SYNTHESIS_COMPLETE; a hard stop must finish
        // playback without that event.
        dart.call("method/alibaba/play", "hardStopTts", null);
        dart.await("PLAY_AUDIO_FINISH");
        // Gives any late event 300 ms to arrive before everything received is checked.
        Dart.idle(300);
        assertFalse(dart.received.toString().contains("SYNTHESIS_COMPLETE"));
    }

    @Test
    public void streamingConnectErrorWithoutReplyGetsTheGenericText() {
        // With a null reply, the text for this error code must end in the fixed generic message.
        assertTrue(com.alibaba.nui.Utils.getMsgWithErrorCode(10000016, null).endsWith("请检查设置的参数及服务地址."));
    }

    @Test
    public void synthesisWithBlankAppKeyIsRefused() {
        // A whitespace-only appKey must be refused like a missing one, even though the engine's
        // own check rejects only empty strings; the message is the reply's third element.
        Object[] reply = dart.call("method/alibaba/play", "startStreamInputTts", args("appKey", " ", "token", "t", "url", "u"));
        assertEquals("缺少 appKey 参数！", reply[2]);
    }
}
