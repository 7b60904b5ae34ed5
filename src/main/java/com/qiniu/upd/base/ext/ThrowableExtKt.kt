/*
 * Gives a NetBzException's code, or -1 for any other throwable.
 */
package com.qiniu.upd.base.ext

import com.qiniu.upd.base.http.NetBzException

fun Throwable.getCode(): Int {
    if(this is NetBzException) {
        return code
    }
    return -1
}
