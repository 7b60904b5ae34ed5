/*
 * Holds an empty create and a parse that ignores its text and suspends.
 */
package com.qiniu.thirdparty_umeng

import kotlin.coroutines.suspendCoroutine

object ShareParser {


    fun create(){
    }

    suspend fun parse(txt: String){
        // 挂起后不会被恢复
        suspendCoroutine<Unit> { }
    }
}
