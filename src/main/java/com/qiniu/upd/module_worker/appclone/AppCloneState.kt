/*
 * Holds serializable app-clone status, version and download fields, and tip derives the action
 * label from the two versions.
 */
package com.qiniu.upd.module_worker.appclone

import java.io.Serializable

/**
 * 多开应用状态
 *
 */
class AppCloneState: Serializable {
    var canShow: Boolean = false // 是否可以展示分身
    var isEnable: Boolean = false // 是否启用

    var remoteVersion: Long = 0L
    var localVersion: Long = 0L
    var md5: String = ""
    var downLoaderUrl: String = ""
    var localApkPath: String = ""

    val tip: String
        get() {
            // With local 3 and remote 5 the label is update; with local 5 and remote 5 neither
            // check matches and it is empty.
            if (localVersion in 1L..<remoteVersion) return "更新分身"
            if (localVersion <= 0 && remoteVersion > 0) return "安装分身"
            return ""
        }
}
