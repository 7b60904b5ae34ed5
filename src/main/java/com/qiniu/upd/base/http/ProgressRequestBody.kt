/*
 * Wraps a request body so that writing it reports cumulative bytes written to an OkUploadListener,
 * while passing through the wrapped body's own length and type.
 */
package com.qiniu.upd.base.http

import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.buffer

class ProgressRequestBody constructor(private val body: RequestBody,
  private val listener: OkUploadListener
) : RequestBody() {

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return body.contentLength()
    }

    override fun contentType(): MediaType? {
        return body.contentType()
    }

    override fun toString(): String {
        return "ProgressRequestBody:$body"
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // The length is read once per write and passed with every callback. It is -1 when the
        // wrapped body reports an unknown length.
        val contentLength = contentLength()
        val progressOutputStream = sink.progress { curr -> listener.upload(curr, contentLength) }
        val progressSink = progressOutputStream.buffer()
        body.writeTo(progressSink)
        // Flushing pushes bytes still held in the buffer through the counting sink, so the last
        // callbacks fire before writeTo returns.
        progressSink.flush()
    }
}
