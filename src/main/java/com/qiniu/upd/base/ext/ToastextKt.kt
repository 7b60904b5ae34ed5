package com.qiniu.upd.base.ext

import android.widget.Toast
import com.qiniu.droidutil.AppCache
import java.util.concurrent.CancellationException

fun String.toToast() {
    if(this.isEmpty()) return
    Toast.makeText(AppCache.appContext, this,Toast.LENGTH_SHORT).show()
}

fun Throwable.toToast() {
    // Cancellation is skipped; a null or empty message shows nothing.
    if(this is CancellationException) return
    this.message?.toToast()
}

// Its own JVM name: String.toToast() already has the signature toToast(String).
@JvmName("toToastMsg")
fun toToast(msg: String) {
    msg.toToast()
}
