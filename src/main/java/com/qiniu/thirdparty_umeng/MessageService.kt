/*
 * Handles incoming UMeng push messages by parsing the "body" extra as JSON into a UMessage and
 * dispatching on its display type. Notifications are only logged, custom messages go to
 * handleCustomMessage, which logs the raw payload, and any other type is ignored.
 */
package com.qiniu.thirdparty_umeng

import android.content.Context
import android.content.Intent
import com.qiniu.upd.base.manager.AppLogger
import com.umeng.message.UmengMessageService
import com.umeng.message.entity.UMessage
import org.json.JSONObject

class MessageService : UmengMessageService() {
    companion object {
        private const val TAG = "MessageService"
    }

    override fun onMessage(context: Context, intent: Intent) {
        AppLogger.d(TAG, "onMessage")
        try {
            val message = intent.getStringExtra("body")
            // A body that is not valid JSON throws here; the catch prints the stack trace and
            // drops the message.
            val uMessage = UMessage(JSONObject(message))
            if ("notification" == uMessage.display_type) {
                AppLogger.d(TAG, "${uMessage.display_type}")
            } else if ("custom" == uMessage.display_type) {
                handleCustomMessage(uMessage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 自定义消息的处理
     */
    private fun handleCustomMessage(msg: UMessage) {
        AppLogger.d(TAG, "handleCustomMessage: ${msg.raw}")
    }
}
