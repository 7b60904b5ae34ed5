/*
 * Wraps a response body so that reading it reports cumulative bytes read to an OkDownloadListener.
 * It also supplies the counting okio Sink and Source wrappers, and the Request.Builder extensions
 * that attach listeners as tags for ProgressIntercept to find.
 */
package com.qiniu.upd.base.http

import okhttp3.MediaType
import okhttp3.Request
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSink
import okio.ForwardingSource
import okio.Sink
import okio.Source
import okio.buffer

class ProgressResponseBody constructor(private val body: ResponseBody,
  private val listener: OkDownloadListener
) : ResponseBody() {
    private val contentLength: Long = body.contentLength()
    /**
     * Built once in the constructor, so the listener receives a 0 call right away and every
     * source() call returns the same buffered source.
     */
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

/**
 * desc   : 下载 监听
 */

fun Request.Builder.downloadProgress(listener: OkDownloadListener): Request.Builder {
    return tag(OkDownloadListener::class.java, listener)
}

/**
 * desc   : 带进度监听(自定义接口）的okio.Sink
 */

fun Sink.progress(initLength: Long = 0L, writeCallback: (progress: Long) -> Unit): ForwardingSink {
    return object : ForwardingSink(this) {
        /**
         * Counting starts from initLength, which is also reported once when the wrapper is
         * created.
         */
        private var curr = initLength

        init {
            writeCallback(initLength)
        }

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            // Counts only after the delegate write returns, so a write that throws is not
            // reported. For example, writes of 8192 and 100 starting from 0 report 0, 8192 and
            // 8292.
            if (byteCount > 0) {
                curr += byteCount
                writeCallback(curr)
            }
        }
    }
}

/**
 * desc   : 带进度监听(自定义接口）的okio.Source
 */

fun Source.progress(initLength: Long = 0L, readCallback: (progress: Long) -> Unit): ForwardingSource {
    return object : ForwardingSource(this) {
        private var curr = initLength

        init {
            readCallback(initLength)
        }

        override fun read(sink: Buffer, byteCount: Long): Long {
            val read = super.read(sink, byteCount)
            readCallback.apply {
                // End of stream returns -1 and is neither counted nor reported.
                if (read > 0) {
                    curr += read
                    this(curr)
                }
            }
            return read
        }
    }
}

/**
 * 设置上传接口监听
 */
fun Request.Builder.uploadProgress(listener: OkUploadListener): Request.Builder {
    return tag(OkUploadListener::class.java, listener)

}
