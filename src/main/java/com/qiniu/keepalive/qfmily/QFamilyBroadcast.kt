package com.qiniu.keepalive.qfmily

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * The ping/pong between the host app and its clone (the peer has the same components): a ping,
 * by broadcast, service start or activity start, starts the peer's process, and the peer answers
 * with a pong broadcast, whose arrival time is lastPongTime.
 */
class QFamilyBroadcast : BroadcastReceiver() {

    companion object {
        const val ACTION_PING = "com.qiniu.keepalive.qfmily.PING"
        const val ACTION_PONG = "com.qiniu.keepalive.qfmily.PONG"
        const val EXTRA_FROM = "from"

        /** When the peer last answered (epoch ms), 0 before any answer. */
        @Volatile
        @JvmStatic
        var lastPongTime = 0L

        /** Pings targetPackage by broadcast. */
        @JvmStatic
        fun call(context: Context, targetPackage: String) {
            send(context, targetPackage, ACTION_PING)
        }

        /** Answers a ping that came from fromPackage. */
        internal fun pong(context: Context, fromPackage: String?) {
            if (!fromPackage.isNullOrEmpty()) send(context, fromPackage, ACTION_PONG)
        }

        private fun send(context: Context, targetPackage: String, action: String) {
            try {
                context.sendBroadcast(
                    Intent(action)
                        .setComponent(ComponentName(targetPackage, QFamilyBroadcast::class.java.name))
                        .putExtra(EXTRA_FROM, context.packageName)
                )
            } catch (e: Exception) {
                Log.d("QFamily", "broadcast $action to $targetPackage failed: $e")
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_PING -> pong(context, intent.getStringExtra(EXTRA_FROM))
            ACTION_PONG -> lastPongTime = System.currentTimeMillis()
        }
    }
}
