/*
 * Wraps Android logging behind the isLogAble switch and builds analytics events. onEvent adds
 * shared properties (channel, version name, network state, node id, formatted time and vendor id)
 * to the caller's map and hands it to logEventCall; with no callback set it does nothing.
 */
package com.qiniu.upd.base.manager

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.qiniu.droidutil.AppCache
import com.qiniu.droidutil.NetworkStateUtil
import com.qiniu.upd.base.APPConfig
import com.qiniu.upd.sdk.Jarvis
import java.text.SimpleDateFormat
import java.util.Date

object AppLogger {

    var logEventCall: ((key: String, props: HashMap<String, String>?) -> Unit)? = null
    var isLogAble = true
    private val tag = "jarvis-app"

    /**
     * Falls back to an empty string when the lookup fails or the version name is null.
     */
    private fun getAppVersion(context: Context): String {
        try {
            return context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS).versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun d(msg: String) {
        if (isLogAble) Log.d(tag, msg)
    }

    fun d(tag: String, msg: String) {
        if (isLogAble) Log.d(tag, msg)
    }

    fun e(msg: String) {
        if (isLogAble) Log.e(tag, msg)
    }

    fun e(tag: String, msg: String) {
        if (isLogAble) Log.e(tag, msg)
    }


    /**
     * 上报事件，附带渠道、版本、网络状态、时间等公共属性
     */
    fun onEvent(key: String, map: HashMap<String, String>? = null) {
        logEventCall ?: return
        // The caller's map is reused and gains the common keys, overwriting any with the same
        // name.
        val elseProps = map ?: hashMapOf()
        elseProps["channel"] = APPConfig.APP_CHANNEL
        elseProps["version_name"] = getAppVersion(AppCache.appContext)
        elseProps["network_state"] = NetworkStateUtil.getNetworkState().name
        if (AppLifecycleManager.checkAgreePrivacy()) {
            val nodeId = Jarvis.getNodeID()
            elseProps["node_id"] = nodeId
        }
        // A new formatter is built on each call, using the device's default locale and time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val timeStamp = System.currentTimeMillis()
        elseProps["time_stamp"] = dateFormat.format(Date(timeStamp))
        val vendorID = Jarvis.getVendorID()
        elseProps["vendor_id"] = vendorID
        logEventCall?.invoke(key, elseProps)
        if (isLogAble) {
            d("AppEvent", "onEvent -> $key $elseProps")
        }
    }
}
