/*
 * Periodically asks a remote task endpoint whether this node should upload its logs and, if so,
 * uploads every .txt file in logDir to object storage. init starts one polling loop in the main
 * process only; check performs the GET on the IO dispatcher and calls uploadAllLog when a task is
 * pending. uploadAllLog walks the directory and awaits uploadLog for each file, which runs the
 * upload on a new thread and suspends until that thread resumes the continuation. logDir,
 * ACCESS_KEY and SECRET_KEY must be set before uploads run, and uploadManager is created lazily
 * and shared across uploads.
 */
package com.qiniu.upd.base.manager

import android.text.TextUtils
import com.qiniu.logger.Logger
import com.qiniu.qbaseframe.ext.backGround
import com.qiniu.storage.Configuration
import com.qiniu.storage.UploadManager
import com.qiniu.upd.base.APPConfig
import com.qiniu.upd.base.http.NetBzException
import com.qiniu.upd.base.http.OkHttpManager
import com.qiniu.upd.base.model.LogCallback
import com.qiniu.upd.core.util.ProcessUtils
import com.qiniu.upd.sdk.Jarvis
import com.qiniu.util.Auth
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object LogFileUploader {
    var logDir = ""
    var ACCESS_KEY = ""
    var SECRET_KEY = ""
    private var hasInit = false
    var uploadManager: UploadManager? = null
    fun check() {
        // Without privacy agreement nothing is requested or scheduled this round.
        if (!AppLifecycleManager.checkAgreePrivacy()) {
            return
        }
        backGround(Dispatchers.IO) {
            doWork {
                val map = HashMap<String, String>()
                map["Appid"] = "YOUR_APP_ID"
                map["Auth"] = "YOUR_AUTH_TOKEN"
                val logCallback = OkHttpManager.request(
                    OkHttpManager.Method.GET,
                    "${APPConfig.MOON_DOMAIN}nodetask/uplog?nodeid=${Jarvis.getNodeID()}",
                    map,
                    "",
                    LogCallback::class.java
                )
                // Only a value of exactly 1 starts an upload; any other value skips this round
                // until the next poll.
                if (logCallback.hasTask == 1) {
                    uploadAllLog()
                }
            }
        }
    }

    fun uploadAllLog() {
        backGround {
            doWork {
                // An unset directory makes the whole pass a logged no-op rather than an error.
                if (TextUtils.isEmpty(logDir)) {
                    Logger.d("KodoApi", " logDir isEmty")
                    return@doWork
                }
                val file = File(logDir)
                if (file.exists()) {
                    val list = file.listFiles()
                    if (list != null && list.isNotEmpty()) {

                        for (f in list) {
                            Logger.d("KodoApi", "uploadAllLog f->${f.absolutePath}")
                            // Files are uploaded one after another, each awaited before the next;
                            // the catch keeps one failed upload from stopping the remaining files.
                            if (f.name.endsWith(".txt")) {
                                try {
                                    uploadLog(f.absolutePath)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    fun init() {
        // hasInit is set before the process check, so a call from a non-main process marks init as
        // done and that process never starts the loop.
        if (hasInit) {
            return
        }
        hasInit = true
        if (!ProcessUtils.isMainProcess())
            return
        CoroutineScope(Dispatchers.Main).launch {
            try {
                delay(30000)
                while (true) {
                    check()
                    // Together with the next delay the gap after each check call is 480000 + 30000
                    // = 510000 ms, about 8.5 minutes.
                    delay(8 * 60 * 1000)
                    delay(30 * 1000)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }


    /**
     * Suspends until the worker thread finishes. A failed upload resumes with NetBzException (or
     * the exception put threw), so callers get an exception rather than a return value.
     */
    suspend fun uploadLog(filePath: String) {
        suspendCoroutine { continuation: Continuation<Unit> ->
            val uploadThread = Thread(UploadTask(filePath, continuation))
            uploadThread.start()
        }
    }




    private class UploadTask(private val filePath: String, private val continuation: Continuation<Unit>) : Runnable {
        override fun run() {

            val auth = Auth.create(ACCESS_KEY, SECRET_KEY)
            val localFile = File(filePath)
            // The object key is the node ID with the file name appended, so node "n1" and file
            // "a.txt" give "n1a.txt", and the same file uploaded again reuses that key.
            val key = Jarvis.getNodeID() + localFile.name

            val token = auth.uploadToken("upd-sdk-log", key)
            val cfg = Configuration()
            // 重用uploadManager。一般地，只需要创建一个uploadManager对象
            if (uploadManager == null)
                uploadManager = UploadManager(cfg)
            val response = try {
                uploadManager!!.put(localFile, key, token, null, null, false)
            } catch (e: Exception) {
                // The return after each resume keeps the continuation from being resumed twice,
                // which would throw IllegalStateException.
                continuation.resumeWithException(e)
                return
            }
            if (!response.isOK) {
                // A non-OK response is reported as code 500, carrying the response's error text.
                continuation.resumeWithException(NetBzException(500, response.error))
                return
            }
            continuation.resume(Unit)
        }

    }

}
