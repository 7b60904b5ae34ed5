/*
 * Holds process-wide mutable settings as plain in-memory state, so nothing here survives a process
 * restart and any string not yet assigned reads as empty.
 */
package com.qiniu.upd.base

object APPConfig {
    var appKey: String = ""
    var appSalt: String = ""
    var apiSignKey: String = ""
    var domain: String = ""
    var APP_CHANNEL: String = ""

    const val JARVIS_LOG_DIR = "jarvis_log"
    var UPNP_HELP =
        "https://help.example/issue/upnp.html"
    var PRIVACY_POLICY = "https://privacy.example/privacy/index.html"

    var MOON_DOMAIN = "https://service.example/"

    var QR_CODE_PREFIX = ""
    var UMENG_ID = ""
    var UMENG_SECRET = ""
    var NODE_ID_PREFIX = ""
}
