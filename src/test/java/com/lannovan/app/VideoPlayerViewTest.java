/*
 * Tests the native video player platform view. A view created with id 1 answers on
 * native_video_player_1 and loads file or network sources given as a path, type and headers map.
 * It reports onPlaybackReady or onError as events and obeys the playback controls. Sources are
 * short silent WAV files from silentWav. Disposing the view must both detach the channel and end
 * the player's playback thread.
 */
package com.lannovan.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import io.flutter.plugin.platform.PlatformView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewTest extends AppTestBase {
    /**
     * The trailing 1 matches the view id that each test passes to createView.
     */
    private static final String CHANNEL = "native_video_player_1";

    @Test
    public void fileLoadsReportsReadyAndItsDuration() throws Exception {
        PlatformView view = dart.createView("video_player_view", 1, null);
        dart.call(CHANNEL, "loadVideoSource", args("path", silentWav(2).getPath(), "type", "file", "headers", args()));
        dart.await("onPlaybackReady");
        Object info = dart.call(CHANNEL, "getVideoInfo", null)[1];
        // The 2 given to silentWav comes back as the reported duration.
        assertEquals(2, ((java.util.Map<?, ?>) info).get("duration"));
        // The playback thread is taken before dispose, while the view still holds the player.
        Thread playback = ((ExoPlayer) ((PlayerView) view.getView().findViewById(R.id.player_view)).getPlayer())
                .getPlaybackLooper().getThread();
        view.dispose();
        // After dispose, calls on the channel must answer notImplemented.
        assertEquals("notImplemented", dart.call(CHANNEL, "play", null)[0]);
        // Releasing the player must end its playback looper thread; the join waits up to 5 s for
        // that.
        playback.join(5000);
        assertFalse(playback.isAlive());
    }

    @Test
    public void networkSourceSendsItsHeaders() throws Exception {
        byte[] wav = Files.readAllBytes(silentWav(1).toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Requests without this exact Authorization header get 401, so reaching
            // onPlaybackReady proves that the headers map was sent.
            boolean allowed = "Bearer t1".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(allowed ? 200 : 401, allowed ? wav.length : -1);
            if (allowed) exchange.getResponseBody().write(wav);
            exchange.close();
        });
        server.start();
        try {
            dart.createView("video_player_view", 1, null);
            // Before any source is loaded, the reported duration is 0.
            assertEquals(0, ((java.util.Map<?, ?>) dart.call(CHANNEL, "getVideoInfo", null)[1]).get("duration"));
            dart.call(CHANNEL, "loadVideoSource", args("path", "http://127.0.0.1:" + server.getAddress().getPort() + "/v.wav",
                    "type", "network", "headers", args("Authorization", "Bearer t1")));
            dart.await("onPlaybackReady");
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void controlsActOnThePlayer() throws Exception {
        PlatformView view = dart.createView("video_player_view", 1, null);
        dart.call(CHANNEL, "loadVideoSource", args("path", silentWav(2).getPath(), "type", "file", "headers", args()));
        dart.await("onPlaybackReady");
        Player player = ((PlayerView) view.getView().findViewById(R.id.player_view)).getPlayer();
        dart.call(CHANNEL, "play", null);
        assertEquals(true, dart.call(CHANNEL, "isPlaying", null)[1]);
        dart.call(CHANNEL, "pause", null);
        assertEquals(false, dart.call(CHANNEL, "isPlaying", null)[1]);
        // seekTo and getPlaybackPosition use the same unit, so a seek to 1 reads back as 1.
        dart.call(CHANNEL, "seekTo", 1);
        assertEquals(1, dart.call(CHANNEL, "getPlaybackPosition", null)[1]);
        dart.call(CHANNEL, "setPlaybackSpeed", 1.5);
        dart.call(CHANNEL, "setVolume", 0.5);
        // Speed and volume are read from the player itself rather than through the channel.
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);
        assertEquals(0.5f, player.getVolume(), 0f);
        dart.call(CHANNEL, "stop", null);
        // stop resets the position to 0.
        assertEquals(0, dart.call(CHANNEL, "getPlaybackPosition", null)[1]);
    }

    @Test
    public void badSourceMapAnswersInvalidArguments() {
        dart.createView("video_player_view", 1, null);
        Object[] reply = dart.call(CHANNEL, "loadVideoSource", args("path", "x", "type", "tape", "headers", args()));
        // An unknown source type such as tape gives the invalid_argument error code as the reply's
        // second element.
        assertEquals("invalid_argument", reply[1]);
    }

    @Test
    public void unplayableSourceReportsError() throws Exception {
        dart.createView("video_player_view", 1, null);
        // Four arbitrary bytes under an .mp4 name cannot be played, so the view must send onError.
        File junk = File.createTempFile("junk", ".mp4");
        Files.write(junk.toPath(), new byte[]{1, 2, 3, 4});
        dart.call(CHANNEL, "loadVideoSource", args("path", junk.getPath(), "type", "file", "headers", args()));
        dart.await("onError");
    }
}
