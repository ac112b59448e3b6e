/*
 * Holds video dimensions and duration, which toMap turns into a string-keyed map.
 */
package com.lannovan.app.native_video_player.platform_interface

data class VideoInfo(
    val height: Int,
    val width: Int,
    val duration: Int
) {
    fun toMap(): Map<String, Any> {
        return mapOf(
            "height" to height,
            "width" to width,
            "duration" to duration
        )
    }
}
