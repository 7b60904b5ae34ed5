/*
 * Receives cumulative bytes written and the total length; it does nothing by default.
 */
package com.qiniu.upd.base.http

interface OkUploadListener {
    fun upload(curr:Long,contentLength:Long) {}
}
