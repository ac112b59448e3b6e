/*
 * Builds one VideoPlayerViewController for each Flutter platform view request, passing the
 * messenger and view id that the controller's default api is created from.
 */
package com.lannovan.app.native_video_player

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class VideoPlayerViewFactory(private val messenger: BinaryMessenger): PlatformViewFactory(
    StandardMessageCodec.INSTANCE) {

    companion object {
        const val id = "video_player_view"
    }

    /**
     * The creation args are ignored.
     */
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        return VideoPlayerViewController(messenger = messenger, viewId = viewId, context = context)
    }
}
