/*
 * Route path constant for the login page: "/login/loginPage".
 */
package com.qiniu.upd.base

object LoginRouter {
    private const val rootPath = "/login"

    object LoginPage {
        const val path = "$rootPath/loginPage"
    }
}
