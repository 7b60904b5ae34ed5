/*
 * Holds the application context that ActivityManager reads; assign before use.
 */
package com.qiniu.droidutil

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object AppCache {

    lateinit var appContext: Context

}
