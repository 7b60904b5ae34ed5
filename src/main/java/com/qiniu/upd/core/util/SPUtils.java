/*
 * Wraps one named SharedPreferences file for reading and writing strings. Each getInstance call
 * builds a new wrapper over the file of that name.
 */
package com.qiniu.upd.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in a named SharedPreferences file of the application (the context keeps one
 * SharedPreferences per name). Not to be confused with com.qiniu.droidutil.SPUtils.
 */
public class SPUtils {
    private static final String DEFAULT_NAME = "spUtils";

    private final SharedPreferences sp;

    private SPUtils(String name) {
        // Utils.getApp throws until Utils.init has run, so no instance can be made before then.
        sp = Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getString sees the new value.
        sp.edit().putString(key, value).apply();
    }
}
