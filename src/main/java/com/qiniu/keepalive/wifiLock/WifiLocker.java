package com.qiniu.keepalive.wifiLock;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * Holds one process-wide partial wake lock and one high-performance Wi-Fi lock, shared by all
 * callers.
 */
public class WifiLocker {

    private static WifiManager.WifiLock wifiLock = null;

    private static PowerManager.WakeLock wakeLock = null;

    /**
     * 获取WifiLock, 使用此方式获取的用于设备不屏幕熄灭情况下, WifiLock就不会生效，请将WakeLock与WifiLock一起使用。
     */
    public static void acquireWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            //获取PowerManager.WakeLock对象 tag标记用于调试
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakeLockTag");
            // Not reference counted, so repeated acquire calls need only one release.
            wakeLock.setReferenceCounted(false); //线程操作系统wakeLock并没有同时计数
        }
        // Acquired without a timeout; it is held until releaseWakeLock.
        wakeLock.acquire();

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MyWifiLockTag");
            wifiLock.setReferenceCounted(false); //线程操作系统WifiLock并没有同时计数
        }
        wifiLock.acquire();
    }

    /**
     * A lock is only released and set to null while held. A lock that is not held is kept for
     * reuse.
     */
    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }
    }
}
