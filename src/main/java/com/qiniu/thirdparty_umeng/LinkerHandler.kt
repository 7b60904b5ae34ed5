/*
 * Receives UMeng link callbacks (errors, installs, links) and only logs each under the
 * UMengManager tag.
 */
package com.qiniu.thirdparty_umeng

import android.app.Activity
import android.net.Uri
import com.qiniu.upd.base.manager.AppLogger
import com.umeng.umlink.UMLinkListener

class LinkerHandler(val activity: Activity) : UMLinkListener {
    override fun onError(message: String) {
        AppLogger.d("UMengManager", "  UMLinkListener  onError $message")
    }

    override fun onInstall(params: HashMap<String, String>, uri: Uri) {
        // The install and link callbacks log the same onError label as the error callback.
        AppLogger.d("UMengManager", "  UMLinkListener  onError ${params}  ${uri}")
    }

    override fun onLink(path: String, params: HashMap<String, String>) {
        AppLogger.d("UMengManager", "  UMLinkListener  onError ${path}  ${params}")
    }

}
