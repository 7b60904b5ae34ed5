package com.qiniu.keepalive.pixel

import android.annotation.SuppressLint
import android.app.Activity

/**
 * The one-pixel activity while it exists (OnePixelActivity sets and clears it).
 */
@SuppressLint("StaticFieldLeak")
object OnePixelActivityManager {
    @JvmField
    var activity: Activity? = null

    fun finish() {
        activity?.finish()
    }
}
