/*
 * Plugs Gson into Retrofit in both directions. Every answer type gets a JsonResponseBodyConverter
 * built with the method's annotations, and every request body is serialized with its declared
 * type. All converters share the one Gson instance made in create.
 */
package com.qiniu.upd.base.http.interceptor

import com.google.gson.Gson
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Retrofit's JSON converters: answers go to JsonResponseBodyConverter with the method's
 * annotations (for NoGenericFilter), request bodies are written as JSON.
 */
class JsonFactor private constructor(private val gson: Gson) : Converter.Factory() {

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()

        @JvmStatic
        fun create(): JsonFactor = JsonFactor(Gson())
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        return JsonResponseBodyConverter<Any>(gson, type, annotations)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        // The value is streamed as UTF-8 into an in-memory buffer. Closing the writer through use
        // flushes it before the bytes are read, so the body is complete.
        return Converter<Any, RequestBody> { value ->
            val buffer = Buffer()
            OutputStreamWriter(buffer.outputStream(), Charsets.UTF_8).use { gson.toJson(value, type, it) }
            buffer.readByteString().toRequestBody(JSON)
        }
    }
}
