/*
 * Builds an OkHttp disk cache in the http_cache folder of the cache dir, capped at 10 MiB (10 ×
 * 1024 × 1024 bytes).
 */
package com.qiniu.upd.base.http.interceptor

import android.content.Context
import java.io.File
import okhttp3.Cache

/**
 * The HTTP cache of the app's client, in the app's cache dir.
 */
class CacheProvide(private val context: Context) {
    fun provideCache(): Cache {
        return Cache(File(context.cacheDir, "http_cache"), 10L * 1024 * 1024)
    }
}
