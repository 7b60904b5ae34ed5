/*
 * Download progress callback whose empty default makes overriding it optional.
 */
package com.qiniu.upd.base.http

interface OkDownloadListener {
    fun download(curr: Long, contentLength: Long) {}
}
