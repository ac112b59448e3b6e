/*
 * Shared error code and message for reporting arguments that cannot be used, and the api that
 * joins one video player view to Dart over the view's own method channel: Dart's calls go to the
 * delegate, and playback events go back to Dart.
 */
package com.lannovan.app.native_video_player.platform_interface

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

const val invalidArgumentsErrorCode = "invalid_argument"
const val invalidArgumentsErrorMessage = "Invalid arguments"

class NativeVideoPlayerApi(messenger: BinaryMessenger, viewId: Int) : MethodChannel.MethodCallHandler {
    private val channel = MethodChannel(messenger, "native_video_player_$viewId")
    private var delegate: NativeVideoPlayerApiDelegate? = null

    init {
        channel.setMethodCallHandler(this)
    }

    fun setDelegate(delegate: NativeVideoPlayerApiDelegate) {
        this.delegate = delegate
    }

    fun onPlaybackReady() {
        channel.invokeMethod("onPlaybackReady", null)
    }

    fun onPlaybackEnded() {
        channel.invokeMethod("onPlaybackEnded", null)
    }

    fun onError(error: Throwable) {
        channel.invokeMethod("onError", error.message)
    }

    fun dispose() {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val delegate = delegate ?: return result.error("no_delegate", "No player", null)
        when (call.method) {
            "loadVideoSource" -> {
                val source = (call.arguments as? Map<*, *>)?.let { VideoSource.from(it) }
                    ?: return result.error(invalidArgumentsErrorCode, invalidArgumentsErrorMessage, null)
                delegate.loadVideoSource(source)
                result.success(null)
            }
            "play" -> { delegate.play(); result.success(null) }
            "pause" -> { delegate.pause(); result.success(null) }
            "stop" -> { delegate.stop(); result.success(null) }
            "isPlaying" -> result.success(delegate.isPlaying())
            "setPlaybackSpeed", "setVolume", "seekTo" -> {
                val value = call.arguments as? Number
                    ?: return result.error(invalidArgumentsErrorCode, invalidArgumentsErrorMessage, null)
                when (call.method) {
                    "setPlaybackSpeed" -> delegate.setPlaybackSpeed(value.toDouble())
                    "setVolume" -> delegate.setVolume(value.toDouble())
                    else -> delegate.seekTo(value.toInt())
                }
                result.success(null)
            }
            "getVideoInfo" -> result.success(delegate.getVideoInfo().toMap())
            "getPlaybackPosition" -> result.success(delegate.getPlaybackPosition())
            else -> result.notImplemented()
        }
    }
}
