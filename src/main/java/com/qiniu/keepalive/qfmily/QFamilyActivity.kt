package com.qiniu.keepalive.qfmily

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

/**
 * The ping by activity start (see QFamilyBroadcast), used when the peer has not answered for a
 * while: answers with a pong and closes at once.
 */
class QFamilyActivity : Activity() {

    companion object {
        /** Pings targetPackage by starting its QFamilyActivity. */
        @JvmStatic
        fun call(context: Context, targetPackage: String) {
            try {
                context.startActivity(
                    Intent()
                        .setComponent(ComponentName(targetPackage, QFamilyActivity::class.java.name))
                        .putExtra(QFamilyBroadcast.EXTRA_FROM, context.packageName)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: Exception) {
                Log.d("QFamily", "activity ping to $targetPackage failed: $e")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QFamilyBroadcast.pong(this, intent?.getStringExtra(QFamilyBroadcast.EXTRA_FROM))
        finish()
    }
}
