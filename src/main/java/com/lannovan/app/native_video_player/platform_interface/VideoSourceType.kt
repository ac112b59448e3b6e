/*
 * Source kinds, each paired with the string that incoming maps use for it.
 */
package com.lannovan.app.native_video_player.platform_interface

enum class VideoSourceType(val value: String) {
    Asset("asset"),
    File("file"),
    Network("network")
}
