/*
 * Finds the current process name so callers can tell the main process from the service processes.
 * getCurrentProcessName tries three sources in turn and keeps the first non-empty answer.
 * isMainProcess compares that answer with the package name.
 */
package com.qiniu.upd.core.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Names of the current process. The main process is the one named like the package; the SDK's
 * services run in "&lt;package&gt;:UPDService" and "&lt;package&gt;:AgentService".
 */
public class ProcessUtils {
    public static boolean isMainProcess() {
        return Utils.getApp().getPackageName().equals(getCurrentProcessName());
    }

    public static String getCurrentProcessName() {
        String name = null;
        // Application.getProcessName exists only from API 28, so older devices start with the
        // running-process list, and then fall back to /proc.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name)) {
            name = fromActivityManager();
        }
        if (TextUtils.isEmpty(name)) {
            name = fromCmdline();
        }
        // If every source fails, the result is "" and never null, so isMainProcess then returns
        // false.
        return name == null ? "" : name;
    }

    private static String fromActivityManager() {
        ActivityManager am = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        // The list is fetched again for the loop; a null on either call is treated as "no answer".
        if (am == null || am.getRunningAppProcesses() == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    private static String fromCmdline() {
        try (FileInputStream in = new FileInputStream("/proc/" + Process.myPid() + "/cmdline")) {
            // cmdline holds the arguments separated by NUL bytes. The name is everything before
            // the first NUL within the first 256 bytes read; a longer name is cut at that limit.
            byte[] buf = new byte[256];
            int len = in.read(buf);
            if (len <= 0) {
                return null;
            }
            String s = new String(buf, 0, len, StandardCharsets.UTF_8);
            int end = s.indexOf('\0');
            return (end >= 0 ? s.substring(0, end) : s).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
