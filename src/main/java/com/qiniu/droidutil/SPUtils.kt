package com.qiniu.droidutil

import android.content.Context
import android.content.SharedPreferences

/**
 * One named SharedPreferences file of the app: SPUtils["name"] or SPUtils.get("name").
 */
class SPUtils private constructor(name: String) {
    private val sp: SharedPreferences = AppCache.appContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Booleans are stored as booleans, every other value as its string.
     */
    fun saveData(key: String, value: Any) {
        val editor = sp.edit()
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
        editor.apply()
    }

    fun readString(key: String, def: String? = null): String? = sp.getString(key, def)

    fun readBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    fun clear() {
        sp.edit().clear().apply()
    }

    companion object {
        operator fun get(name: String): SPUtils = SPUtils(name)
    }
}
