/*
 * Shows the payload of a tapped push message: the activity hands each launching intent to a
 * UmengNotifyClick helper, and the helper's onMessage callback writes the raw message text into a
 * TextView of its layout.
 */
package com.lannovan.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import com.umeng.message.UmengNotifyClick
import com.umeng.message.entity.UMessage

class MfrMessageActivity : Activity() {

    companion object {
        private const val TAG: String = "MfrMessageActivity"
    }

    private val mNotificationClick = object : UmengNotifyClick() {
        override fun onMessage(msg: UMessage?) {
            // A null message or raw field gives an empty body, which is logged but not shown.
            val body = msg?.raw?.toString().orEmpty()
            Log.d(TAG, "body: $body")
            if (!TextUtils.isEmpty(body)) {
                runOnUiThread {
                    findViewById<TextView?>(R.id.tv)?.text = body
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mfr_message_layout)
        mNotificationClick.onCreate(this, intent)
    }

    /**
     * Forwarding here as well covers intents delivered to an instance that is already running.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mNotificationClick.onNewIntent(intent)
    }
}
