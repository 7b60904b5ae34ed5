/*
 * Launches a coroutine, on Main unless told otherwise, that first lets block fill a
 * CoroutineScopeWrap. It then runs that wrap's work, sends any Exception to error and always ends
 * with complete.
 */
package com.qiniu.qbaseframe.ext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun backGround(
    dispatcher: CoroutineContext = Dispatchers.Main,
    block: CoroutineScopeWrap.() -> Unit
) {
    // A fresh scope with no Job, so the coroutine is tied to no caller's lifecycle.
    CoroutineScope(EmptyCoroutineContext).launch(dispatcher) {
        val wrap = CoroutineScopeWrap()
        block(wrap)
        try {
            wrap.work(this)
        } catch (e: Exception) {
            e.printStackTrace()
            wrap.error(e)
        } finally {
            wrap.complete()
        }
    }

}

fun CoroutineScope.backGround(
    dispatcher: CoroutineContext = Dispatchers.Main,
    block: CoroutineScopeWrap.() -> Unit
) {
    launch(dispatcher) {
        val wrap = CoroutineScopeWrap()
        block(wrap)
        try {
            wrap.work(this)
        } catch (e: Exception) {
            // Unlike the top-level variant, no stack trace is printed here.
            wrap.error(e)
        } finally {
            wrap.complete()
        }
    }

}

fun CoroutineScope.doWork(
    block: suspend CoroutineScope.() -> Unit
) {
    // Any Exception from block is dropped; the receiver scope's context is used.
    launch {
        try {
            block()
        } catch (e: Exception) {
            // 忽略异常
        }
    }
}
