/*
 * Parsed from saved JSON by AppConfigManager; a field missing from the JSON keeps its true
 * default.
 */
package com.qiniu.upd.base.model

/**
 * Which keep-alive sources may run (and may wake the node service); all on by default.
 */
class KeepAliveConfig {
    var isEnableFileLockALive = true
    var isEnableJobService = true
    var isEnableWorkALive = true
    var isEnablePixelActivity = true
}
