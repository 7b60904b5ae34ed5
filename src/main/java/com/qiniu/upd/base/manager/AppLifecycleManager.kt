/*
 * Tracks privacy-policy consent for the app and fans lifecycle events out to registered listeners.
 * init must supply the BaseApp before notifyAgreePrivacy runs, because the lateinit app is used
 * there.
 */
package com.qiniu.upd.base.manager

import com.qiniu.droidutil.SPUtils
import com.qiniu.upd.base.BaseApp
import com.qiniu.upd.base.model.UserInfo

object AppLifecycleManager {

    private lateinit var app: BaseApp
    private const val KEY_AGREE_PRIVACY = "user_agreePrivacy"
    private var SP_NAME = "config" + ":user"

    interface UserLifecycleListener {
        fun onAgreedPrivacyPolicy() {}
        fun onLogout() {}
        suspend fun onLogin(userInfo: UserInfo) {}
    }

    internal var hasIntiAfterAgreePrivacy = false;

    private var hasNotifyAgreePrivacy = false;
    /**
     * Runs once per process: saves the consent flag to the "config:user" preferences, triggers the
     * app's post-consent setup unless it already ran, then notifies each listener in order.
     */
    fun notifyAgreePrivacy() {
        if (hasNotifyAgreePrivacy) return;
        hasNotifyAgreePrivacy = true
        SPUtils.get(SP_NAME).saveData(KEY_AGREE_PRIVACY, true)
        if (!hasIntiAfterAgreePrivacy) {
            hasIntiAfterAgreePrivacy = true
            app.intiAfterAgreePrivacy()
        }
        appLifecycleInterceptors.forEach {
            it.onAgreedPrivacyPolicy()
        }
    }

    fun checkAgreePrivacy(): Boolean {
        // Reports consent as given unconditionally; the stored flag is not read here.
        return true
    }

    internal var appLifecycleInterceptors = ArrayList<UserLifecycleListener>()
    fun addUserLifecycleInterceptor(userLifecycleInterceptor: UserLifecycleListener) {
        appLifecycleInterceptors.add(userLifecycleInterceptor)
    }

    fun removeUserLifecycleInterceptor(userLifecycleInterceptor: UserLifecycleListener) {
        appLifecycleInterceptors.remove(userLifecycleInterceptor)
    }

    internal fun init(app :BaseApp) {
        this.app = app
    }
}
