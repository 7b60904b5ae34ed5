/*
 * Thin static wrappers around a single Gson instance, so every conversion in the SDK shares the
 * same default settings. The Type overload of toJson is for generic values, whose type arguments
 * the runtime class alone does not carry.
 */
package com.qiniu.upd.core.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson for the SDK's events and configs.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static String toJson(Object obj, Type type) {
        return GSON.toJson(obj, type);
    }

    /**
     * Throws JsonSyntaxException on malformed input; null or empty input gives null.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Like fromJson, but returns null instead of throwing on bad input.
     */
    public static <T> T safetyFromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
