/*
 * Rewrites marked requests just before they are sent: the marker header is always stripped, and a
 * form body is re-encoded as JSON while the HTTP method stays the same.
 */
package com.qiniu.upd.base.http.interceptor

import com.google.gson.JsonObject
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * A request with the header `headerForm2Json` is sent with its form fields as one JSON object
 * (field name to string value) instead of the form body, and without that header.
 */
class Form2JsonInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header(HEADER) == null) {
            return chain.proceed(request)
        }
        val builder = request.newBuilder().removeHeader(HEADER)
        val body = request.body
        // A marked request with no body, or a body that is not a form, keeps its body unchanged.
        // Fields a=1 and b=x become {"a":"1","b":"x"}, with every value a string; a repeated name
        // keeps only its last value.
        if (body is FormBody) {
            val json = JsonObject()
            for (i in 0 until body.size) {
                json.addProperty(body.name(i), body.value(i))
            }
            builder.method(request.method, json.toString().toRequestBody(JSON))
        }
        return chain.proceed(builder.build())
    }

    companion object {
        const val HEADER = "headerForm2Json"
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
