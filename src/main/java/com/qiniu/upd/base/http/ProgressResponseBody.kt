package com.qiniu.upd.base.http

import okhttp3.MediaType
import okhttp3.ResponseBody

import okio.BufferedSource
import okio.buffer

class ProgressResponseBody constructor(private val body: ResponseBody,
  private val listener: OkDownloadListener
) : ResponseBody() {
    /**
     * The length is read once, and the source is wrapped once, so repeated source() calls share
     * one progress count.
     */
    private val contentLength: Long = body.contentLength()
    private val progressSource =
        body.source().progress { curr -> listener.download(curr, contentLength) }.buffer()

    override fun contentLength(): Long {
        return contentLength
    }

    override fun contentType(): MediaType? {
        return body.contentType()
    }

    override fun source(): BufferedSource {
        return progressSource
    }

    override fun toString(): String {
        return "ProgressResponseBody:$body"
    }
}
