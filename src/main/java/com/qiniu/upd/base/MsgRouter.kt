/*
 * Holds the message page route string, which resolves to "/msg/msgFragment".
 */
package com.qiniu.upd.base

object MsgRouter {
    private const val rootPath = "/msg"

    //消息页面
    object MsgFragment {
        const val path = "$rootPath/msgFragment"
    }

}
