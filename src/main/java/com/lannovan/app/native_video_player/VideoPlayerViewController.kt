/*
 * Hosts an ExoPlayer inside a Flutter platform view and carries out the player commands that
 * arrive through NativeVideoPlayerApi, on which it registers itself as delegate. Each new source
 * is appended to the player's playlist instead of replacing it, and a path already loaded only
 * seeks back to its item, so uriList and the playlist grow together. Player events go the other
 * way: size changes reshape the aspect-ratio frame, and ready, ended and error states are
 * forwarded to the api. Positions and durations cross to Dart in whole seconds, while ExoPlayer
 * works in milliseconds.
 */
package com.lannovan.app.native_video_player

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.lannovan.app.R
import com.lannovan.app.native_video_player.platform_interface.NativeVideoPlayerApi
import com.lannovan.app.native_video_player.platform_interface.NativeVideoPlayerApiDelegate
import com.lannovan.app.native_video_player.platform_interface.VideoInfo
import com.lannovan.app.native_video_player.platform_interface.VideoSource
import com.lannovan.app.native_video_player.platform_interface.VideoSourceType
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import java.io.File

class VideoPlayerViewController(
    messenger: BinaryMessenger,
    viewId: Int,
    private val context: Context,
    internal val api: NativeVideoPlayerApi = NativeVideoPlayerApi(
        messenger,
        viewId
    ),
) : PlatformView, NativeVideoPlayerApiDelegate {

    /**
     * Starts muted and paused, so nothing is heard or plays until play() is called, and
     * REPEAT_MODE_ONE loops the current item only.
     */
    private val exoPlayer: ExoPlayer = ExoPlayer.Builder(context).build().apply {
        this.volume = 0f
        this.playWhenReady = false
        prepare()
        repeatMode = Player.REPEAT_MODE_ONE
    }

    private val rootView =
        LayoutInflater.from(context).inflate(R.layout.layout_video, null, false)
    private val playerView = rootView.findViewById<PlayerView>(R.id.player_view)

    // Paths in the same order as the player's media items, so an index here is a media item index
    private val uriList = ArrayList<String>()

    init {
        playerView.player = exoPlayer

        val layout =
            rootView.findViewById<AspectRatioFrameLayout>(R.id.content_frame).apply {
                // Placeholder ratio (width / height = 0.5) used until the first real video size is
                // reported.
                setAspectRatio(0.5f)
            }

        api.setDelegate(delegate = this)

        exoPlayer
            .addListener(object : Player.Listener {
                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    // Zero sizes arrive before a video track is known, and a zero height would
                    // give an infinite or NaN ratio; e.g. 1080x1920 gives 0.5625.
                    if (videoSize.width > 0 && videoSize.height > 0)
                        layout.setAspectRatio(videoSize.width * 1f / videoSize.height)
                    Log.d(
                        "[视频]",
                        "[onVideoSizeChanged] width=${videoSize.width}, height=${videoSize.height}, ratio=${videoSize.pixelWidthHeightRatio}"
                    )
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    Log.d("[视频]", "[onPlaybackStateChanged] playbackState=${playbackState}")
                    when (playbackState) {
                        Player.STATE_READY -> {
                            api.onPlaybackReady()
                        }

                        // With REPEAT_MODE_ONE set above, the player loops instead of reaching
                        // STATE_ENDED, so this fires only if the repeat mode is changed.
                        Player.STATE_ENDED -> {
                            api.onPlaybackEnded()
                        }

                        else -> {}
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    Log.e("[视频]", "[onPlayerError] error=${error}")
                    api.onError(Error(error.message))
                }
            })
    }

    override fun getView(): View {
        return rootView
    }

    override fun dispose() {
        // Detaches the view before the player is cleared, stopped and released.
        playerView.player = null

        try {
            exoPlayer.clearMediaItems()
            exoPlayer.stop()
            exoPlayer.release()
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        api.dispose()
    }

    override fun loadVideoSource(videoSource: VideoSource) {
        Log.e("[视频]", "path=${videoSource.path} $this")

        // Matches on the path string alone, so the same path given with another source type reuses
        // the first item.
        val index = uriList.indexOfFirst { it == videoSource.path }
        if (index != -1) {
            // Already loaded, so no new item is added and no prepare is needed.
            exoPlayer.seekTo(index, 0L)
            return
        }

        // Appended before the media item so that list indices stay equal to playlist indices.
        uriList.add(videoSource.path)

        when (videoSource.type) {
            VideoSourceType.Asset -> {
                exoPlayer.addMediaItem(MediaItem.fromUri("assets:///${videoSource.path}"))
            }

            VideoSourceType.File -> {
                exoPlayer.addMediaItem(MediaItem.fromUri(Uri.fromFile(File(videoSource.path))))
            }

            VideoSourceType.Network -> {
                // The request headers, such as authorization, go with every request for the item.
                val dataSource = DefaultHttpDataSource.Factory().setDefaultRequestProperties(videoSource.headers)
                exoPlayer.addMediaSource(DefaultMediaSourceFactory(dataSource).createMediaSource(MediaItem.fromUri(videoSource.path)))
            }
        }

        // Prepares again so the player can load the added item if it has gone idle.
        exoPlayer.prepare()

        // The path was absent and has just been appended, so this finds the last index; e.g. [a,
        // b] plus c gives 2.
        val addedIndex = uriList.indexOfFirst { it == videoSource.path }
        if (addedIndex != -1) {
            exoPlayer.seekTo(addedIndex, 0L)
        }
    }

    override fun play() {
        Log.d("[视频]", "[play] mediaId=${exoPlayer.currentMediaItem?.mediaId}, mediaId=${exoPlayer.currentPosition}")

        exoPlayer.play()
    }

    override fun pause() {
        Log.d("[视频]", "[pause] mediaId=${exoPlayer.currentMediaItem?.mediaId}, mediaId=${exoPlayer.currentPosition}")

        exoPlayer.pause()
    }

    /**
     * Unlike ExoPlayer.stop, this keeps the playlist and prepared state and only pauses and
     * rewinds the current item to 0.
     */
    override fun stop() {
        Log.d("[视频]", "[stop] mediaId=${exoPlayer.currentMediaItem?.mediaId}, mediaId=${exoPlayer.currentPosition}")

        exoPlayer.pause()
        exoPlayer.seekTo(0)
    }

    override fun setVolume(volume: Double) {
        exoPlayer.volume = volume.toFloat()
    }

    override fun setPlaybackSpeed(speed: Double) {
        exoPlayer.setPlaybackSpeed(speed.toFloat())
    }

    override fun isPlaying(): Boolean {
        return exoPlayer.isPlaying
    }

    override fun getVideoInfo(): VideoInfo {
        val videoSize = exoPlayer.videoSize
        // Width, height and duration are 0 until they are known, and duration is truncated, e.g.
        // 12999 ms gives 12.
        return VideoInfo(
            height = videoSize.height,
            width = videoSize.width,
            duration = if (exoPlayer.duration == C.TIME_UNSET) 0 else (exoPlayer.duration / 1000).toInt()
        )
    }

    override fun getPlaybackPosition(): Int {
        return (exoPlayer.currentPosition / 1000).toInt()
    }

    /**
     * Seconds are converted to milliseconds as a Long, e.g. 90 gives 90000, within the current
     * item.
     */
    override fun seekTo(position: Int) {
        exoPlayer.seekTo(position * 1000L)
        return Unit
    }

}
