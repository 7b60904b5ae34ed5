/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the handler
 * that was registered before it. When a thread dies, it logs the exception type, message and stack
 * traces, then passes the same thread and throwable to that earlier handler.
 */
package com.qiniu.upd.app.crash

import android.content.Context
import com.qiniu.logger.Logger
import java.io.PrintWriter
import java.io.StringWriter
import java.io.Writer

class AppCrashHandler : Thread.UncaughtExceptionHandler {
    companion object {
        private const val TAG = "[AppCrashHandler]"
        /**
         * One shared instance, created on first access under a lock.
         */
        val instance: AppCrashHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AppCrashHandler()
        }
    }

    private lateinit var context: Context
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * 初始化，接管默认的未捕获异常处理
     * @param context
     */
    fun init(context: Context) {
        this.context = context
        // Call init only once: a second call would save this handler as the previous one, and
        // uncaughtException would then call itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        Logger.info("$TAG\n${crashInfo(e)}")
        mDefaultHandler?.uncaughtException(t, e)
    }

    private fun crashInfo(e: Throwable): String {
        val sb = StringBuilder()
        sb.append("异常类型：${e.javaClass.name}\n\n")
        sb.append("异常信息：\n${e.message}\n\n")
        sb.append("异常堆栈：\n")
        val writer: Writer = StringWriter()
        val printWriter = PrintWriter(writer)
        e.printStackTrace(printWriter)
        var cause = e.cause
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        val result = writer.toString()
        sb.append(result)
        return sb.toString()
    }
}
