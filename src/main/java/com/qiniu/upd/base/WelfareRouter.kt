/*
 * Holds the welfare route strings, which resolve to "/welfare/welfareFragment" and
 * "/welfare/recruitFriends".
 */
package com.qiniu.upd.base

object WelfareRouter {
    private const val rootPath = "/welfare"

    //福利页面
    object WelfareFragment {
        const val path = "$rootPath/welfareFragment"
    }

    //招募用户页面
    object RecruitFriendsPage {
        const val path = "$rootPath/recruitFriends"
    }
}
