/*
 * Keeps one shared Retrofit instance that create uses to build service proxies; init must run
 * first, because until then the instance has no custom client, call adapter or converter.
 */
package com.qiniu.upd.base.http

import android.content.Context
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.qiniu.upd.base.http.interceptor.JsonFactor
import retrofit2.Retrofit

object RetrofitManager {

    private var retrofit: Retrofit = Retrofit.Builder().baseUrl("http://www.github.com").build()

    fun <T> create(service: Class<T>): T {
        return retrofit.create(service)
    }

    /**
     * Replaces the shared instance, so proxies made earlier keep the old settings.
     */
    fun init(context: Context) {
        retrofit = Retrofit.Builder()
                .client(OkHttpManager.okHttpClient)
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(JsonFactor.create())
                .baseUrl(OkHttpManager.baseUrl)
                .build()
    }
}
