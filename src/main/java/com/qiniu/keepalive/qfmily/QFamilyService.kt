package com.qiniu.keepalive.qfmily

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log

/**
 * The ping by service start (see QFamilyBroadcast): answers with a pong and stops.
 */
class QFamilyService : Service() {

    companion object {
        /** Pings targetPackage by starting its QFamilyService. */
        @JvmStatic
        fun call(context: Context, targetPackage: String) {
            try {
                context.startService(
                    Intent()
                        .setComponent(ComponentName(targetPackage, QFamilyService::class.java.name))
                        .putExtra(QFamilyBroadcast.EXTRA_FROM, context.packageName)
                )
            } catch (e: Exception) {
                // A peer in the background may not be started this way.
                Log.d("QFamily", "service ping to $targetPackage failed: $e")
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        QFamilyBroadcast.pong(this, intent?.getStringExtra(QFamilyBroadcast.EXTRA_FROM))
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
