/*
 * Holds the web page route "/web/WebPage" and the key "url" for its argument.
 */
package com.qiniu.upd.base

object WebRouter {
    private const val rootPath = "/web"

    //浏览器页面
    object WebPage {
        const val path = "$rootPath/WebPage"
        const val keyStrUrl = "url"
    }

}
