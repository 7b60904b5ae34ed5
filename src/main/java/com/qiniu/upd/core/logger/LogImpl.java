/*
 * Installs a single logger implementation. Its d() writes to logcat only while logcatLocal is set,
 * and log() goes through LogUtils at INFO level under the Agent tag. init copies dir and
 * logcatLocal into the LogUtils config, so both must be set before init. A later change to
 * logcatLocal still gates d() but not the LogUtils console switch.
 */
package com.qiniu.upd.core.logger;

import android.text.TextUtils;
import android.util.Log;

import com.qiniu.logger.ILog;
import com.qiniu.logger.Logger;
import com.qiniu.upd.core.util.LogUtils;
import com.qiniu.upd.core.util.NodeIDUtil;

public class LogImpl implements ILog {

    private static final String TAG = "Agent";
    public static boolean logcatLocal = true;

    public static String dir = "";

    public static final String VERSION = "0.0.1";

    /**
     * 初始化 loggerImpl
     */
    public static void init() {
        // Once an implementation is installed, repeat calls do nothing, so the LogUtils settings
        // below apply only once.
        if (Logger.logImpl != null) {
            return;
        }

        if (!TextUtils.isEmpty(dir)) {
            LogUtils.getConfig().setDir(dir);
        }
        Log.d("Logger", "jarvis 设置日志路径" + dir + " logcatLocal " + logcatLocal);
        LogUtils.getConfig().setConsoleSwitch(logcatLocal);
        LogUtils.getConfig().setFilePrefix(NodeIDUtil.nodeID);
        LogUtils.getConfig().setLog2FileSwitch(true);
        // Log files are kept for three days.
        LogUtils.getConfig().setSaveDays(3);
        LogUtils.getConfig().setBorderSwitch(false);
        LogUtils.getConfig().setLogHeadSwitch(false);
        Logger.logImpl = new LogImpl();
    }

    @Override
    public void d(String content) {
        if (logcatLocal)
            Log.d(TAG, content);
    }

    @Override
    public void d(String tag, String content) {
        if (logcatLocal)
            Log.d(tag, content);
    }

    @Override
    public void log(String content) {
        LogUtils.log(Log.INFO, TAG, content);
    }


}
