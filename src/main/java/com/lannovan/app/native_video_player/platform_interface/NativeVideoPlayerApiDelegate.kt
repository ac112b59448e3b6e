/*
 * Lists the player commands the api hands to its delegate; the Android controller implements them
 * with positions in whole seconds.
 */
package com.lannovan.app.native_video_player.platform_interface

interface NativeVideoPlayerApiDelegate {
    fun loadVideoSource(videoSource: VideoSource)

    fun play()
    fun pause()
    fun stop()
    fun isPlaying(): Boolean
    fun setPlaybackSpeed(speed: Double)
    fun setVolume(volume: Double)
    fun getVideoInfo(): VideoInfo
    fun getPlaybackPosition(): Int
    fun seekTo(position: Int)
}
