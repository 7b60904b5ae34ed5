package com.qiniu.keepalive.filelock

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.qiniu.keepalive.QKeepAliveManager
import java.io.RandomAccessFile

/**
 * The file-locker daemon, in its own process (QKeepAliveManager.FILE_LOCKER_PROCESS): it waits for
 * the lock that the main process holds while it lives. Getting it means the main process died, so
 * it wakes the app (tryWakeUp "FileLocker"), lets the lock go, and waits again.
 */
class FileLockerService : Service() {
    private var watcher: Thread? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (watcher == null) {
            watcher = Thread(::watch, "FileLocker").apply {
                isDaemon = true
                start()
            }
        }
        return START_STICKY
    }

    private fun watch() {
        try {
            RandomAccessFile(QKeepAliveManager.lockFile(this), "rw").channel.use { channel ->
                while (!Thread.currentThread().isInterrupted) {
                    channel.lock().release()
                    Log.d("FileLocker", "main process gone, waking it")
                    QKeepAliveManager.tryWakeUp(this, "FileLocker")
                    // Time for the new main process to take its lock back.
                    Thread.sleep(WAKE_INTERVAL_MS)
                }
            }
        } catch (e: Exception) {
            // Interrupted by onDestroy, or the lock is held by this same process.
            Log.d("FileLocker", "watch ended: $e")
        }
    }

    override fun onDestroy() {
        watcher?.interrupt()
        watcher = null
        super.onDestroy()
    }

    private companion object {
        const val WAKE_INTERVAL_MS = 5000L
    }
}
