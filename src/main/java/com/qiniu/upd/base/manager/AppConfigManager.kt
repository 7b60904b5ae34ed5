/*
 * Fetches named config strings either remote-first or saved-first, and can store a config locally
 * and push it into the in-memory keep-alive switches. Both suspend functions run on the IO
 * dispatcher, because they touch preferences and possibly the network. keepAliveConfig is one
 * object created on first use. Later reloads change its fields in place, so code already holding
 * it sees the new values.
 */
package com.qiniu.upd.base.manager

import com.google.gson.JsonElement
import com.qiniu.upd.base.model.AppConfig
import com.qiniu.upd.base.model.KeepAliveConfig
import com.qiniu.upd.core.manager.JarvisConfigManager
import com.qiniu.upd.core.util.GsonUtils
import com.qiniu.upd.core.util.SPUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app's named configs from the config service. The saved copy of each is the one
 * JarvisConfigManager caches (core SPUtils), so a config saved here is also what the node service
 * falls back on.
 */
object AppConfigManager {
    const val KEY_KEEP_ALIVE = "key_keep_alive"

    /**
     * Read from the saved copy on first use; saveAppConfig(.., reload = true) updates it.
     */
    val keepAliveConfig: KeepAliveConfig by lazy {
        GsonUtils.safetyFromJson(SPUtils.getInstance().getString(KEY_KEEP_ALIVE, ""), KeepAliveConfig::class.java)
            ?: KeepAliveConfig()
    }

    /**
     * remoteForce: ask the config service first (its answer becomes the saved copy) and fall back on
     * the saved copy; otherwise the saved copy first and the service only when nothing is saved.
     * The value is "" when neither has one.
     */
    suspend fun getAppConfig(key: String, remoteForce: Boolean = true): AppConfig = withContext(Dispatchers.IO) {
        val saved = SPUtils.getInstance().getString(key, "")
        // With remoteForce false, a saved value is returned without a remote call. With
        // remoteForce false and nothing saved, or with remoteForce true, the value comes from
        // getConfigWithCache.
        val value = if (!remoteForce && saved.isNotEmpty()) {
            saved
        } else {
            // A JSON string is unwrapped to its raw text, while objects and arrays are
            // re-serialized. So a config holding "abc" yields abc, not the quoted form; an absent
            // one yields "".
            JarvisConfigManager.getConfigWithCache(key, JsonElement::class.java)
                ?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
        }
        AppConfig().apply {
            name = key
            this.value = value
        }
    }

    /**
     * saveLocal: make config the saved copy of its name. reload: load it into this process's
     * configs now (keepAliveConfig for KEY_KEEP_ALIVE).
     */
    suspend fun saveAppConfig(config: AppConfig, saveLocal: Boolean, reload: Boolean) = withContext(Dispatchers.IO) {
        if (saveLocal) {
            SPUtils.getInstance().put(config.name, config.value)
        }
        if (reload && config.name == KEY_KEEP_ALIVE) {
            // A value that does not parse leaves the current switches as they are, even though it
            // may already have been saved above.
            val loaded = GsonUtils.safetyFromJson(config.value, KeepAliveConfig::class.java) ?: return@withContext
            keepAliveConfig.isEnableFileLockALive = loaded.isEnableFileLockALive
            keepAliveConfig.isEnableJobService = loaded.isEnableJobService
            keepAliveConfig.isEnableWorkALive = loaded.isEnableWorkALive
            keepAliveConfig.isEnablePixelActivity = loaded.isEnablePixelActivity
        }
    }
}
