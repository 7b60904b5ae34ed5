/*
 * Restarts the app and its background services in stages when the Jarvis listener receives the
 * "cmd_notify_app_reboot" extra message, and also shows a draggable floating window. init
 * registers that listener. rebootApp stops keep-alive and Jarvis, kills leftover service processes
 * by name, starts both again, then runs restartAppCall. startFloating suspends until the window
 * exists.
 */
package com.qiniu.upd.base.manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import com.qiniu.droidutil.ActivityManager
import com.qiniu.droidutil.AppCache
import com.qiniu.floating.QFloatConfigBuilder
import com.qiniu.floating.QFloatingWindow
import com.qiniu.floating.ShowPattern
import com.qiniu.floating.SidePattern
import com.qiniu.floating.uitls.DisplayUtils
import com.qiniu.keepalive.QKeepAliveManager
import com.qiniu.logger.Logger
import com.qiniu.upd.base.R
import com.qiniu.upd.core.util.ProcessUtils
import com.qiniu.upd.sdk.Jarvis
import com.qiniu.upd.sdk.JarvisListener
import com.qiniu.upd.sdk.JarvisState
import com.qiniu.upd.sdk.NodeState
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("StaticFieldLeak")
object SafelyRestartManager : QFloatingWindow() {

    /**
     * Replaceable suspend hook, run as the last step of rebootApp. The default brings the task
     * forward, starts the package launch intent with FLAG_ACTIVITY_CLEAR_TOP and starts
     * WakeUpService. killProcess comes last because the current process ends there.
     */
    var restartAppCall: suspend () -> Unit = {
        ActivityManager.moveTaskToFront()
        val intent = AppCache.appContext.packageManager.getLaunchIntentForPackage(AppCache.appContext.packageName)
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent?.let {
            AppCache.appContext.startActivity(it)
        }
        WakeUpService.start(AppCache.appContext, "rebootApp")
        Logger.info("[rebootApp] 重启App")
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    internal fun forceKillUpd() {
        val activityManager = AppCache.appContext.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        // -11111 means no matching process was found, and the kill is skipped while it remains.
        var pid = -11111
        for (info in activityManager.runningAppProcesses) {
            // Only the first process named "<package>:UPDService" is taken.
            if (info.processName == "${AppCache.appContext.packageName}:UPDService") {
                pid = info.pid
                break
            }
        }
        if (pid != -11111) {
            android.os.Process.killProcess(pid)
        }

        // Resetting the sentinel keeps the UPDService pid from being killed a second time when no
        // AgentService process is running.
        pid = -11111
        for (info in activityManager.runningAppProcesses) {
            if (info.processName == "${AppCache.appContext.packageName}:AgentService") {
                pid = info.pid
                break
            }
        }
        if (pid != -11111) {
            android.os.Process.killProcess(pid)
        }
    }

    internal fun rebootApp() {
        // Runs on the main dispatcher in a new scope that no lifecycle cancels. The delays of 1,
        // 5, 2, 2 and 1 seconds put about 11 seconds between the keep-alive stop and
        // restartAppCall.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            try {
                Logger.info("[rebootApp] 开始")
                QKeepAliveManager.stop(AppCache.appContext)
                Logger.info("[rebootApp] 结束保活")
                delay(1000)
                Jarvis.stop(AppCache.appContext)
                Logger.info("[rebootApp] 正常结束Jarvis")
                delay(5000)
                // Follows the normal Jarvis.stop, so any service process still alive after the
                // 5-second wait is removed before Jarvis.start.
                forceKillUpd()
                Logger.info("[rebootApp] 强行杀Jarvis 彻底清理")
                delay(2000)
                Jarvis.start(AppCache.appContext)
                Logger.info("[rebootApp] 重启Jarvis")
                delay(2000)
                QKeepAliveManager.start(AppCache.appContext)
                delay(1000)
                restartAppCall.invoke()
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.info("[rebootApp] 重启App失败 ${e.message}")
            }
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.view_keepalive_floting
    }

    fun init() {
        // Other processes return without registering, so only the main process reacts to the
        // reboot command.
        if (!ProcessUtils.isMainProcess()) return

        Jarvis.registerStatusListener(object : JarvisListener {
            override fun onJarvisStateChange(state: JarvisState?) {

            }

            override fun onNodeAliasChange(nodeAlias: String?) {
            }

            override fun onNodeStateChange(state: NodeState?) {
            }

            override fun onError(code: Int, msg: String?) {
            }

            // Only this callback acts, and only on an exact match of the command string.
            override fun onExtraMsg(cmd: String, data: String?) {
                if ("cmd_notify_app_reboot" == cmd) {
                    rebootApp()
                }
            }

        })
    }

    /**
     * Resumes with true at once if the window already exists. Otherwise it resumes with the
     * created flag from create's callback.
     */
    suspend fun startFloating(context: AppCompatActivity) = suspendCoroutine<Boolean> {
        if (isCreated()) {
            it.resume(true)
        } else {
            val layoutParams = QFloatConfigBuilder()
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setDragEnable(true)
                .setGravity(Gravity.END or Gravity.BOTTOM, -20, -200)
                .setLayoutChangedGravity(Gravity.CENTER)
                .setBorder(20, DisplayUtils.getScreenWidth(context) - 20, -DisplayUtils.getStatusBarHeight(context), DisplayUtils.getScreenHeight(context))
                .setMatchParent(false, false)
                .setAnimator(null)
                .build()

            create(context, layoutParams) { created: Boolean, s: String ->
                it.resume(created)
                // The window is shown only when creation succeeded; a failure leaves it hidden and
                // the caller gets false.
                if (created) {
                    show()
                }
            }
        }
    }

}
