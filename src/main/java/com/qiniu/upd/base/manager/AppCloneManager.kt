/*
 * Pairs a host app with its clone app by package name and, from the main process only, pings the
 * peer on a 20-second timer through keep-alive activity, broadcast and service calls. attach must
 * run first: it records whether this is the host and resolves targetPackage, which the install
 * check, version lookup, launcher and timer all read. Those lookups query that one package through
 * the package manager.
 */
package com.qiniu.upd.base.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import com.qiniu.droidutil.AppCache
import com.qiniu.droidutil.Scheduler
import com.qiniu.keepalive.qfmily.QFamilyActivity
import com.qiniu.keepalive.qfmily.QFamilyBroadcast
import com.qiniu.keepalive.qfmily.QFamilyService
import com.qiniu.upd.core.util.ProcessUtils

object AppCloneManager {

    private var isMainApp = false
    /**
     * Keys are host packages and values their clone packages; attach searches by key on a host and
     * by value on a clone.
     */
    private val packagePairs = hashMapOf(
        Pair("com.qiniu.upd.app", "com.ikongji.android.dzgclone"),
        Pair("com.ikongji.android.xdn", "com.ikongji.android.xdnclone"),
        Pair("com.ikongji.android.arw", "com.ikongji.android.arwclone"),
        Pair("com.ikongji.android.mcb", "com.ikongji.android.mcbclone")
    )
    private var targetPackage = ""

    /**
     * Returns null when targetPackage is missing or empty, since getPackageInfo throws and the
     * catch swallows it; the install check and version lookup rely on that null.
     */
    private fun cloneAppInfo(context: Context): PackageInfo? {
        return try {
            context.packageManager.getPackageInfo(targetPackage, 0)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Tick counter for pingScheduler, advanced on every tick before any early return and used to
     * choose which call the tick makes.
     */
    private var loopIndex = 0;

    private fun replaceLastThreeChars(input: String): String {
        if (input.length < 3) return input
        // Keeps all but the last three characters and appends "-01", e.g. "node123" becomes
        // "node-01"; inputs shorter than three come back unchanged.
        return input.substring(0, input.length - 3) + "-01"
    }

    /**
     * Only the main process resolves the peer and starts pinging. In other processes targetPackage
     * stays "" and nothing is scheduled.
     */
    fun attach(isMainApp: Boolean, context: Context) {
        if (!ProcessUtils.isMainProcess()) return
        this.isMainApp = isMainApp
        if (isMainApp) {
            // A host looks up its clone by key, while a clone scans the values for its host. An
            // unknown package leaves targetPackage empty, so every tick returns early.
            targetPackage = packagePairs[context.packageName] ?: ""
        } else {
            for ((k, v) in packagePairs) {
                if (v == context.packageName) {
                    targetPackage = k
                }
            }
        }
        pingScheduler.start(true)
    }

    fun getCloneAppInfoVersion(): Long {
        var version = -1L
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // -1 means the peer is not installed; P and later read the long version code, older
            // releases widen the int one to Long.
            version = cloneAppInfo(AppCache.appContext)?.longVersionCode ?: -1
        } else {
            version = (cloneAppInfo(AppCache.appContext)?.versionCode ?: -1).toLong()
        }
        AppLogger.d("AppCloneManager","获取分身app版本 $version")
        return version
    }

    fun isInstallCloneApp(): Boolean {
        return cloneAppInfo(AppCache.appContext) != null
    }

    fun getCloneAppChannel(srcChannel: String): String {
        return "${srcChannel}_clone"
    }

    fun getCloneAppID(nodeId: String): String {
        return replaceLastThreeChars(nodeId)
    }

    fun openCloneApp(context: AppCompatActivity) {
        try {
            val intent = Intent()
            // The activity class name is fixed whichever peer targetPackage names, and any launch
            // failure is only printed.
            val cmp = ComponentName(targetPackage, "com.ikongji.android.dzgclone.WorkerActivity")
            intent.component = cmp
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //用ping 检查分身服务活性
    private val pingScheduler = Scheduler(20 * 1000) {
        // A host without its clone installed, or an unresolved peer, does nothing. On every fourth
        // tick, if no pong came for over two minutes, the activity call is used instead; otherwise
        // even ticks broadcast and odd ticks use the service. E.g. tick 8 with a three-minute-old
        // pong starts the activity, while tick 6 broadcasts.
        loopIndex ++
        if (isMainApp && !isInstallCloneApp()) return@Scheduler
        if (targetPackage.isEmpty()) return@Scheduler
        if (loopIndex%4 == 0 && System.currentTimeMillis() - QFamilyBroadcast.lastPongTime > 2*60*1000) {
            QFamilyActivity.call(AppCache.appContext, targetPackage)
            return@Scheduler
        }
        if (loopIndex%2 == 0){
            QFamilyBroadcast.call(AppCache.appContext, targetPackage)
        } else {
            QFamilyService.call(AppCache.appContext, targetPackage)
        }
        // The counter wraps once past 100: tick 101 makes a service call, then resets to 0, so the
        // next tick is 1.
        if (loopIndex > 100) {
            loopIndex = 0
        }
    }

}
