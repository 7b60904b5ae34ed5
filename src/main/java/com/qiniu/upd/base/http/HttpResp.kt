package com.qiniu.upd.base.http

/**
 * The envelope of the app API's answers: a business code (200 is success), its message, and the
 * payload.
 */
class HttpResp<T>(
    var code: Int = 0,
    var msg: String = "",
    var data: T? = null
)
