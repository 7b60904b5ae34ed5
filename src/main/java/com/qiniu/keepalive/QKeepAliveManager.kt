package com.qiniu.keepalive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.qiniu.keepalive.filelock.FileLockerService
import com.qiniu.keepalive.job.AliveWorker
import com.qiniu.keepalive.job.KeepAliveJobService
import com.qiniu.keepalive.pixel.OnePixelActivity
import com.qiniu.keepalive.pixel.OnePixelActivityManager
import com.qiniu.keepalive.wifiLock.WifiLocker
import com.qiniu.upd.base.manager.AppConfigManager
import com.qiniu.upd.base.manager.WakeUpService
import com.qiniu.upd.core.util.ProcessUtils
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileLock

/**
 * Keeps the node app alive: starts the keep-alive sources that AppConfigManager.keepAliveConfig
 * enables (the periodic AliveWorker, the KeepAliveJobService job chain, the one-pixel activity
 * while the screen is off, the file-locker daemon) and holds the Wi-Fi and wake locks. Each source
 * comes back through tryWakeUp, and WakeUpService decides whether to start the node.
 */
object QKeepAliveManager {
    /** The process of FileLockerService (its manifest entry names it). */
    const val FILE_LOCKER_PROCESS = ":FileLocker"

    /** The application WorkManager was initialized with (a new one means a new process). */
    private var workManagerApp: Context? = null
    /** The application the screen receiver is registered on (a new one means a new process). */
    private var screenReceiverApp: Context? = null
    private var mainLock: FileLock? = null

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> context.startActivity(
                    Intent(context, OnePixelActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                Intent.ACTION_SCREEN_ON -> OnePixelActivityManager.finish()
            }
        }
    }

    @JvmStatic
    fun start(context: Context) {
        val app = context.applicationContext
        val config = AppConfigManager.keepAliveConfig
        if (config.isEnableWorkALive) {
            if (workManagerApp !== app) {
                AliveWorker.init(app)
                workManagerApp = app
            }
            AliveWorker.start(app)
        }
        if (config.isEnableJobService) {
            KeepAliveJobService.startJob(app)
        }
        if (config.isEnablePixelActivity && screenReceiverApp !== app) {
            val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
            filter.addAction(Intent.ACTION_SCREEN_ON)
            app.registerReceiver(screenReceiver, filter)
            screenReceiverApp = app
        }
        WifiLocker.acquireWakeLock(app)
        if (config.isEnableFileLockALive) {
            startFileLocker(app)
        }
    }

    @JvmStatic
    fun stop(context: Context) {
        val app = context.applicationContext
        if (workManagerApp === app) {
            AliveWorker.stop(app)
        }
        KeepAliveJobService.stop(app)
        if (screenReceiverApp === app) {
            app.unregisterReceiver(screenReceiver)
            screenReceiverApp = null
        }
        OnePixelActivityManager.finish()
        WifiLocker.releaseWakeLock()
        // The main process keeps its lock: the stopped daemon no longer waits for it.
        app.stopService(Intent(app, FileLockerService::class.java))
    }

    /**
     * A keep-alive source (fromID names it) asks to wake the node.
     */
    @JvmStatic
    fun tryWakeUp(context: Context, fromID: String) {
        WakeUpService.start(context, fromID)
    }

    @JvmStatic
    fun isFileLockerDaemonProcess(context: Context): Boolean {
        return ProcessUtils.getCurrentProcessName() == context.packageName + FILE_LOCKER_PROCESS
    }

    /** The file whose lock the main process holds while it lives. */
    @JvmStatic
    fun lockFile(context: Context): File {
        val dir = File(context.filesDir, "keepalive")
        dir.mkdirs()
        return File(dir, "file_locker.lock")
    }

    /**
     * Takes the lock for this process (once) and starts the daemon, which waits for the lock and
     * gets it only when this process has died.
     */
    private fun startFileLocker(app: Context) {
        try {
            if (mainLock == null) {
                mainLock = RandomAccessFile(lockFile(app), "rw").channel.tryLock()
            }
            if (mainLock != null) {
                app.startService(Intent(app, FileLockerService::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
