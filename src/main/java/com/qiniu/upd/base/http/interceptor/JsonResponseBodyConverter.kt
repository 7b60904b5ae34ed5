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
        val s = value.string()
        var noGeneric: NoGenericFilter? = null
        annotations?.apply {
            for (annotation in this) {
                if (annotation is NoGenericFilter) {
                    noGeneric = annotation
                    break
                }

            }
        }

        // With NoGenericFilter the body is parsed directly as type. Otherwise it is read as an
        // HttpResp wrapping type, and only its data is returned.
        return if (noGeneric != null) {
            gson.fromJson<T>(s, type) as T
        } else {
            value.use {
                val imp = ParameterizedTypeImpl(arrayOf(type), HttpResp::class.java, HttpResp::class.java)
                val fromJson: HttpResp<T> = gson.fromJson(s, imp)
                // Any code other than 200 becomes NetBzException with code and msg, even when the
                // HTTP status was successful.
                if (fromJson.code != 200) {
                    throw NetBzException(fromJson.code, fromJson.msg)
                }
                fromJson.data as T
            }
        }
    }

}
