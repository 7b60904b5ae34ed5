/*
 * Holds the mine page route string, which resolves to "/msg/mineFragment".
 */
package com.qiniu.upd.base

object MineRouter {
    private const val rootPath = "/msg"

    //我的页面
    object MineFragment {
        const val path = "$rootPath/mineFragment"
    }
}
