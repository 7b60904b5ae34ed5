/*
 * Application class whose init fills APPConfig and sets up crash handling, UMeng, routing and the
 * notification factories. After privacy consent it sets the keys, starts the Jarvis SDK with a
 * config built from APPConfig, and starts keep-alive and push in the main process.
 */
package com.qiniu.upd.app

import com.qiniu.keepalive.QKeepAliveManager
import com.qiniu.store.QStore
import com.qiniu.thirdparty_umeng.UMengManager
import com.qiniu.upd.app.crash.AppCrashHandler
import com.qiniu.upd.app.utils.NotificationUtil
import com.qiniu.upd.base.APPConfig
import com.qiniu.upd.base.BaseApp
import com.qiniu.upd.base.BuildConfig
import com.qiniu.upd.base.conf.AppKeyInitializer
import com.qiniu.upd.base.manager.AppCloneManager
import com.qiniu.upd.base.manager.SafelyRestartManager
import com.qiniu.upd.base.manager.WakeUpService
import com.qiniu.upd.base.manager.swith.SwitchEnvHelper
import com.qiniu.upd.bzcomp_updater.APPUpdater
import com.qiniu.upd.core.util.ProcessUtils
import com.qiniu.upd.feature_web.WebRoute
import com.qiniu.upd.sdk.Jarvis
import com.qiniu.upd.sdk.JarvisConfig
import com.qiniu.upd.sdk.NotificationProvider
import com.therouter.TheRouter

/**
 * The app: its settings, then (once privacy is agreed) the node SDK, the keys and the keep-alive.
 */
class App : BaseApp() {

    override fun init() {
        // These APPConfig values are set first because later steps in both methods read them;
        // QR_CODE_PREFIX builds on the value MOON_DOMAIN holds at this point.
        APPConfig.NODE_ID_PREFIX = "dzg"
        APPConfig.APP_CHANNEL = "dzg"
        APPConfig.QR_CODE_PREFIX = APPConfig.MOON_DOMAIN + "bind?node_id="
        APPConfig.UMENG_ID = "YOUR_UMENG_APPKEY"
        APPConfig.UMENG_SECRET = "YOUR_UMENG_SECRET"
        // Once per process (a test run starts the app many times in one): the handler passes crashes on to
        // the one it replaced, which must not be itself.
        if (Thread.getDefaultUncaughtExceptionHandler() !== AppCrashHandler.instance) {
            AppCrashHandler.instance.init(this)
        }
        // UMeng is set up before any share registration and takes the channel and keys just
        // assigned.
        UMengManager.init(this, APPConfig.APP_CHANNEL, APPConfig.UMENG_ID, APPConfig.UMENG_SECRET)
        // No WeChat, QQ or vendor-push keys are configured: the platforms get empty ones.
        UMengManager.registerShare("", "", "", "")
        TheRouter.init(this)
        WebRoute.register()
        // Set in init because intiAfterAgreePrivacy hands this same provider to JarvisConfig; the
        // lambda builds a notification from its argument through NotificationUtil.
        WakeUpService.notificationProvider = NotificationProvider { NotificationUtil.createUPDNotification(it) }
        APPUpdater.notificationCreator = { NotificationUtil.createAppUpdateNotification(it) }
    }

    override fun intiAfterAgreePrivacy() {
        // Runs before the config below reads APPConfig.appKey and appSalt, using the environment
        // SwitchEnvHelper currently has selected.
        AppKeyInitializer.init(SwitchEnvHelper.get().currentEnv, this)
        Jarvis.init(this, JarvisConfig().apply {
            nodeIDPrefix = APPConfig.NODE_ID_PREFIX
            logDir = QStore.getExternalFilesPath(this@App, APPConfig.JARVIS_LOG_DIR)
            notificationProvider = WakeUpService.notificationProvider
            appID = APPConfig.appKey
            appSalt = APPConfig.appSalt
            appChannel = APPConfig.APP_CHANNEL
            // This flag comes from the base module's BuildConfig, imported from
            // com.qiniu.upd.base, not from thirdparty_umeng's.
            debug = BuildConfig.DEBUG
        })
        SafelyRestartManager.init()
        AppCloneManager.attach(true, this)
        // The keep-alive and push belong to the app's main process, not to the node's service processes.
        if (ProcessUtils.isMainProcess()) {
            QKeepAliveManager.start(this)
            UMengManager.registerPush(this, APPConfig.APP_CHANNEL, "", "", "", "", "", "")
            // The agent starts only after registerPush has been given its parameters.
            UMengManager.startPushAgent(this)
        }
    }
}
