/*
 * The response is fetched first and only its headers are rewritten afterwards, so the body is
 * passed on unread; the interceptor keeps no state between calls.
 */
package com.qiniu.upd.base.http.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor: a request that asks for a Cache-Control (e.g. through Retrofit's @Headers)
 * gets that Cache-Control on its response, without Pragma, so the HTTP cache keeps the answer as
 * the request asked. Other responses pass unchanged.
 */
class CacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // A missing header and an empty one both count as no request for caching.
        val cacheControl = request.header("Cache-Control")
        if (cacheControl.isNullOrEmpty()) {
            return response
        }
        return response.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", cacheControl)
            .build()
    }
}
