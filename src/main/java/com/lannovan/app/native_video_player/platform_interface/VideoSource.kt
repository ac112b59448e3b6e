/*
 * Builds a VideoSource from an untyped map. It returns null when path, type or headers is missing
 * or has the wrong type.
 */
package com.lannovan.app.native_video_player.platform_interface

data class VideoSource(val path: String, val type: VideoSourceType, val headers: Map<String, String>) {
    companion object {
        fun from(map: Map<*, *>): VideoSource? {
            val path = map["path"] as? String ?: return null
            val typeValue = map["type"] as? String ?: return null
            // 只保留键和值都是字符串的请求头
            val headers = (map["headers"] as? Map<*, *> ?: return null)
                .entries
                .filter { it.key is String && it.value is String }
                .associate { it.key as String to it.value as String }
            // Type is matched by the enum's string value, so "network" gives Network; an unknown
            // value yields null rather than an exception.
            val type = VideoSourceType.values().firstOrNull { it.value == typeValue } ?: return null
            return VideoSource(
                path,
                type,
                headers,
            )
        }
    }
}
