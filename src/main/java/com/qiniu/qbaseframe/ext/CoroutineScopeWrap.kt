/*
 * Holds the three callbacks that backGround runs in order: work, error on an Exception, then
 * complete. Each setter replaces the earlier value, and the defaults do nothing.
 */
package com.qiniu.qbaseframe.ext

import kotlinx.coroutines.CoroutineScope

class CoroutineScopeWrap {
    var work: suspend  CoroutineScope.() -> Unit = {}
    var error: (Throwable) -> Unit = {}
    var complete: () -> Unit = {}

    fun catchError(error: (Throwable) -> Unit) {
        this.error = error
    }

    fun doWork(call: suspend  CoroutineScope.() -> Unit) {
        this.work = call
    }

    fun onFinally(call: () -> Unit) {
        complete = call
    }

}
