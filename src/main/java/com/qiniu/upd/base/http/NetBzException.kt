package com.qiniu.upd.base.http

/**
 * A failed call: an HTTP status other than 200, or an envelope whose code is not 200.
 */
class NetBzException(val code: Int, msg: String?) : Exception(msg)
