/*
 * Route path constants under "/dev": "/dev/deviceFragment" and "/dev/addDevicePage".
 */
package com.qiniu.upd.base

object DeviceRouter {
    private const val rootPath = "/dev"

    object DeviceFragment {
        const val path = "$rootPath/deviceFragment"
    }

    object AddDevPage {
        const val path = "$rootPath/addDevicePage"
    }
}
