package com.qiniu.droidutil

import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Gson in one place. A parse of empty or malformed JSON gives null instead of throwing.
 */
object JsonUtils {
    private val gson = Gson()

    fun <T> parseObject(json: String?, clazz: Class<T>): T? = parseObject<T>(json, clazz as Type)

    fun <T> parseObject(json: String?, type: Type): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson<T>(json, type)
        } catch (e: JsonParseException) {
            null
        }
    }

    fun toJson(obj: Any?): String = gson.toJson(obj)
}
