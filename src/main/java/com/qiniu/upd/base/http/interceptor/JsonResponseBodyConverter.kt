/*
 * Turns a Retrofit response body into T with Gson. If the method carries NoGenericFilter, the JSON
 * is parsed straight into T. Otherwise it is parsed as an HttpResp envelope: data is returned when
 * code is 200, and any other code is thrown as a NetBzException.
 */
package com.qiniu.upd.base.http.interceptor

import com.google.gson.Gson
import com.qiniu.droidutil.ParameterizedTypeImpl
import com.qiniu.upd.base.http.HttpResp
import com.qiniu.upd.base.http.NetBzException
import com.qiniu.upd.base.http.ant.NoGenericFilter
import kotlin.io.use
import okhttp3.ResponseBody
import retrofit2.Converter
import java.lang.reflect.Type

/**
 * desc   : 解析 JSON
 */
class JsonResponseBodyConverter<T>(private val gson: Gson, private val type: Type, private val annotations: Array<Annotation>?) : Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T {
        // The body is read once here, and both branches parse this string.
        val json = value.string()
        var noGeneric: NoGenericFilter? = null
        annotations?.apply {
            for (annotation in this) {
                if (annotation is NoGenericFilter) {
                    noGeneric = annotation
                    break
                }

            }
        }

        return if (noGeneric != null) {
            gson.fromJson<T>(json, type)
        } else {
            value.use {
                // Describes HttpResp with type as its argument so that Gson decodes data as T; for
                // example, for T = User the JSON is read as HttpResp<User>.
                val respType = ParameterizedTypeImpl(arrayOf(type), HttpResp::class.java, HttpResp::class.java)
                val resp: HttpResp<T> = gson.fromJson(json, respType)
                // The status is checked before data is used, so a non-200 reply never reaches the
                // caller as a value.
                if (resp.code != 200) {
                    throw NetBzException(resp.code, resp.msg)
                }
                resp.data as T
            }
        }
    }

}
