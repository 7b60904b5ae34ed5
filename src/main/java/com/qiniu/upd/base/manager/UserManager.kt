/*
 * Keeps the logged-in user in memory. init restores it from the user_info entry of the config:user
 * preferences, and onLogin writes it there. Being logged in just means userInfo is non-null, so
 * isLogin reports false until init or onLogin runs. checkLogin and navigationWithCheckLogin run
 * the action or navigation only when logged in, and otherwise route to the login page. onLogin and
 * onLoginOut also notify each interceptor in AppLifecycleManager.appLifecycleInterceptors.
 */
package com.qiniu.upd.base.manager

import android.content.Context
import com.qiniu.droidutil.JsonUtils
import com.qiniu.droidutil.SPUtils
import com.qiniu.qbaseframe.ext.backGround
import com.qiniu.upd.base.LoginRouter
import com.qiniu.upd.base.model.UserInfo
import com.therouter.TheRouter
import com.therouter.router.Navigator
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object UserManager {
    private const val KEY_USER_INFO = "user_info"

    private var SP_NAME: String = "config:user"

    var userInfo: UserInfo? = null
        private set

    fun checkLogin(context: Context, block: () -> Unit) {
        if (isLogin()) {
            block()
        } else {
            TheRouter.build(LoginRouter.LoginPage.path).navigation(context)
        }
    }

    internal fun init() {
        val info = SPUtils[SP_NAME].readString(KEY_USER_INFO)
        // An absent entry is passed to the parser as an empty string rather than null.
        userInfo = JsonUtils.parseObject(info ?: "", UserInfo::class.java)
    }

    fun isLogin(): Boolean = userInfo != null

    fun Navigator.navigationWithCheckLogin(context: Context) {
        if (isLogin()) {
            navigation(context)
        } else {
            TheRouter.build(LoginRouter.LoginPage.path).navigation(context)
        }
    }

    suspend fun onLogin(userInfo: UserInfo) {
        // Memory and storage are updated before the interceptors run. The caller stays suspended
        // until the background block resumes it after the last interceptor, or resumes it with the
        // error thrown there.
        suspendCoroutine {
            this.userInfo = userInfo
            SPUtils[SP_NAME].saveData(KEY_USER_INFO, JsonUtils.toJson(userInfo))
            backGround {
                doWork {
                    for (lifecycleInterceptor in AppLifecycleManager.appLifecycleInterceptors) {
                        lifecycleInterceptor.onLogin(userInfo)
                    }
                    it.resume(Unit)
                }
                catchError { error ->
                    it.resumeWithException(error)
                }
            }
        }
    }

    fun onLoginOut() {
        // This clears the whole preferences file, not only the user entry. userInfo is nulled only
        // after every onLogout call, so interceptors still see isLogin true while they run.
        SPUtils[SP_NAME].clear()
        for (lifecycleInterceptor in AppLifecycleManager.appLifecycleInterceptors) {
            lifecycleInterceptor.onLogout()
        }
        userInfo = null
    }
}
