/*
 * Application base class that sets up shared services in a fixed order. Subclasses get two hooks:
 * init, which runs in every process except the keep-alive file-locker daemon, and
 * intiAfterAgreePrivacy, which runs only when privacy consent is already on record. The daemon
 * gets only the context cache and QStore. The class also records severe memory pressure in shared
 * preferences and restarts the app when the environment switcher fires.
 */
package com.qiniu.upd.base

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Process
import android.util.Log
import com.qiniu.droidutil.ActivityManager
import com.qiniu.droidutil.AppCache
import com.qiniu.keepalive.QKeepAliveManager
import com.qiniu.logger.Logger
import com.qiniu.store.QStore
import com.qiniu.upd.base.manager.AppLifecycleManager
import com.qiniu.upd.base.manager.AppLogger
import com.qiniu.upd.base.manager.UserManager
import com.qiniu.upd.base.manager.swith.SwitchEnvHelper
import com.qiniu.upd.core.util.Utils

open class BaseApp(
) : Application() {
    override fun onCreate() {
        super.onCreate()
        val currentTimeMillis = System.currentTimeMillis()
        AppCache.appContext = this
        // These two run before the daemon check so that the daemon process has them too.
        QStore.init(this)
        // FileLocker 守护进程中不继续初始化
        if (QKeepAliveManager.isFileLockerDaemonProcess(this)) {
            return
        }

        ActivityManager.init(this)
        AppLifecycleManager.init(this)
        UserManager.init()
        AppLogger.isLogAble = BuildConfig.DEBUG
        //切换环境的工具
        SwitchEnvHelper.get().init(this, BuildConfig.DEBUG)
        val app = this
        SwitchEnvHelper.regist(true) {
            //这里切换后需要重启
            //退出相关资源
            UserManager.onLoginOut()
            QKeepAliveManager.stop(app)
            Thread.sleep(500)
            //完全退出app
            ActivityManager.finishAllActivity()
            //通过kill自身来重启app
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            app.startActivity(intent)
            Process.killProcess(Process.myPid())
        }
        init()

        if (AppLifecycleManager.checkAgreePrivacy()) {
            AppLifecycleManager.hasIntiAfterAgreePrivacy = true
            intiAfterAgreePrivacy()
        }

        Log.d("app-cost", " app 启动耗时 ${System.currentTimeMillis() - currentTimeMillis}")
    }

    open fun init() {

    }

    open fun intiAfterAgreePrivacy() {

    }

    private fun saveLowMemory(context: Context) {
        context.applicationContext.getSharedPreferences("initReport_v2", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("agent_low_memory", true).apply()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        saveLowMemory(this)
        Logger.info("onLowMemory")
    }


    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Logger.info("onTrimMemory-$level")
        // Only TRIM_MEMORY_COMPLETE, the most severe level, writes the low-memory marker; other
        // levels are only logged.
        if (level == TRIM_MEMORY_COMPLETE) {
            saveLowMemory(this)
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so Utils is ready for everything in onCreate.
        Utils.init(base)
    }
}
