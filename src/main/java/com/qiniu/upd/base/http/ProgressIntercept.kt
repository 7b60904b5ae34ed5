/*
 * Adds progress reporting to a call when listeners are attached as request tags by uploadProgress
 * and downloadProgress. intercept wraps the request body with the upload listener before
 * proceeding, then wraps the response body with the download listener. Each wrap is skipped when
 * its body or listener is absent, so untagged calls pass through unchanged.
 */
package com.qiniu.upd.base.http

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

class ProgressIntercept : Interceptor {
    private fun replaceRequestBody(request: Request, listener: OkUploadListener?): Request {
        val body: RequestBody? = request.body
        return if (body == null || listener == null) {
            request
        } else {
            // Keeps the original method and swaps in only the wrapped body.
            request.newBuilder().method(request.method, ProgressRequestBody(body, listener)).build()
        }
    }

    private fun replaceResponseBody(response: Response, listener: OkDownloadListener?): Response {
        val body: ResponseBody? = response.body
        return if (body == null || listener == null) {
            response
        } else {
            response.newBuilder().body(ProgressResponseBody(body, listener)).build()
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val uploadListener = request.tag(OkUploadListener::class.java)
        val downloadListener = request.tag(OkDownloadListener::class.java)
        return replaceResponseBody(
            chain.proceed(replaceRequestBody(request, uploadListener)),
            downloadListener
        )
    }
}
