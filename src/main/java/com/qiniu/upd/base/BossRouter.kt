/*
 * Route path constant for the boss page: "/boss/bossPage".
 */
package com.qiniu.upd.base

object BossRouter {
    private const val rootPath = "/boss"

    object BossPage {
        const val path = "$rootPath/bossPage"
    }
}
