/*
 * Fills the shared APPConfig and LogFileUploader settings from strings returned by a native
 * library, then starts the HTTP managers. Only EnvType.Dev takes the debug values and domain;
 * every other type takes the release branch.
 */
package com.qiniu.upd.base.conf

import android.content.Context
import com.qiniu.store.QStore
import com.qiniu.upd.base.APPConfig
import com.qiniu.upd.base.http.OkHttpManager
import com.qiniu.upd.base.http.RetrofitManager
import com.qiniu.upd.base.manager.LogFileUploader
import com.qiniu.upd.base.manager.swith.EnvType

object AppKeyInitializer {

    /**
     * Runs on first access to the object, so the native functions are bound before init calls
     * them.
     */
    init {
        System.loadLibrary("AppKeyInitializer")
    }

    fun init(type: EnvType, context: Context) {
        val debug = type == EnvType.Dev
        if (debug) {
            APPConfig.appKey = getAppKey(true)
            APPConfig.appSalt = getAppSalt(true)
            APPConfig.apiSignKey = getApiSignKey(true)
            APPConfig.domain = "http://env-dev.example"
        } else {
            APPConfig.appKey = getAppKey(false)
            APPConfig.appSalt = getAppSalt(false)
            APPConfig.apiSignKey = getApiSignKey(false)
            APPConfig.domain = "https://agent.example"
        }

        // The log keys and directory are assigned before LogFileUploader.init, so its setup can
        // see them.
        LogFileUploader.ACCESS_KEY = getKodoAppKey(false)
        LogFileUploader.SECRET_KEY = getKodoSalt(false)
        LogFileUploader.logDir = QStore.getExternalFilesPath(context,APPConfig.JARVIS_LOG_DIR)
        LogFileUploader.init()

        OkHttpManager.init(context)
        RetrofitManager.init(context)
    }

    private external fun getAppKey(debug: Boolean): String
    private external fun getAppSalt(debug: Boolean): String
    private external fun getApiSignKey(debug: Boolean): String
    private external fun getKodoAppKey(debug: Boolean): String
    private external fun getKodoSalt(debug: Boolean): String
}
