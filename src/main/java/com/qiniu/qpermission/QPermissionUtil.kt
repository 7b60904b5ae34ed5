/*
 * Provides a singleton that checks app permissions and special settings and opens the matching
 * system settings pages when they are missing: battery-optimization exemption, notifications,
 * usage stats, all-files access, notification-listener access and auto start. The suspend variants
 * start a settings page through ActivityStartWaitUtil and resume their coroutine from its
 * callback, so the caller continues only after the user comes back. Runtime permissions go through
 * a PermissionFragment added to the activity, which requests them once attached and reports the
 * results to a PermissionCallback. Shared state is the latest fragment, a flag that mutes the
 * notification tip, and the time of the last battery-exemption prompt.
 */
package com.qiniu.qpermission

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object QPermissionUtil {
    /**
     * The fragment of the latest request. Each call to requestPermission adds a new one with its
     * own attach and result callbacks.
     */
    var permissionFragment: PermissionFragment? = null
    /**
     * Set to true when the user cancels the notification tip; while true, the tip-based
     * isNotificationPermission returns at once, and only that tip's onExecute clears it.
     */
    private var isNotificationPermissionIgnore = false
    /**
     * Epoch milliseconds of the last battery-exemption prompt, written before each prompt and read
     * by checkIgnoringBatteryOptimizations2 to throttle repeats.
     */
    private var lastCheckBatteryOptimizationsTime: Long = 0

    private fun openIgnoringBatteryOptimizations(activity: Activity) {
        // Recorded before the launch, so a failed launch still counts as a prompt for throttling.
        lastCheckBatteryOptimizationsTime = System.currentTimeMillis()
        try {
            @SuppressLint("BatteryLife") val intent =
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:" + activity.packageName)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 加入 省电白名单
     */
    suspend fun checkIgnoringBatteryOptimizations(activity: FragmentActivity) =
        suspendCoroutine<Unit> {
            // Battery optimization exemptions start at API 23, so older devices resume at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                it.resume(Unit)
                return@suspendCoroutine
            }
            if (!isIgnoringBatteryOptimizations(activity)) {
                lastCheckBatteryOptimizationsTime = System.currentTimeMillis()
                try {
                    @SuppressLint("BatteryLife") val intent =
                        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    intent.data = Uri.parse("package:" + activity.packageName)
                    @Suppress("EXPERIMENTAL_API_USAGE")
                    ActivityStartWaitUtil.startActivityWaitResume(activity, intent) {  // 页面 onResume 的时候 再恢复 协程
                        it.resume(Unit)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Resuming on failure keeps the caller from waiting forever when no settings
                    // screen can be started.
                    it.resume(Unit)
                }
            } else {
                it.resume(Unit)
            }
        }

    fun checkIgnoringBatteryOptimizations(
        activity: Activity,
        tipAdapter: RequestTipAdapter?
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        if (!isIgnoringBatteryOptimizations(activity)) {
            // With a tip adapter, the settings page opens only if the user confirms the tip;
            // cancelling does nothing and leaves no state behind.
            if (tipAdapter != null) {
                tipAdapter.showTip(object : PermissionExecutor {
                    override fun onExecute() {
                        openIgnoringBatteryOptimizations(activity)
                    }

                    override fun onCancelExecute() {}
                })
            } else {
                openIgnoringBatteryOptimizations(activity)
            }
        }
    }

    /**
     * 距上次检查不足 timeSpan 时 不再弹
     */
    fun checkIgnoringBatteryOptimizations2(
        activity: Activity,
        timeSpan: Long
    ) {
        // Example: with timeSpan 60000 and a prompt 30000 ms ago, 30000 < 60000 so nothing
        // happens; a timeSpan of 0 or less never blocks.
        if (System.currentTimeMillis() - lastCheckBatteryOptimizationsTime < timeSpan) {
            return
        }
        checkIgnoringBatteryOptimizations(activity, null)
    }

    /**
     * 查询系统通知 是否 开启，没有开启时，进入设置开启
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    suspend fun checkNotificationPermission(activity: FragmentActivity) = suspendCoroutine<Unit> {

        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            val intent = Intent()
            // Only API 26 and above get the per-app notification settings page; the extras name
            // this package as the target.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.applicationInfo.uid)
            } else {
                // Below API 26 the coroutine resumes without opening any page, even though
                // notifications are off.
                it.resume(Unit)
                return@suspendCoroutine
            }
            try {
                ActivityStartWaitUtil.startActivityWaitResume(activity, intent) {  // 页面 onResume 的时候 再恢复 协程
                    it.resume(Unit)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                it.resume(Unit)
            }
        } else {
            it.resume(Unit)
        }
    }

    /**
     * 查询是否开启使用权限
     */
    fun checkUsagePermission(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts as granted,
        // so MODE_DEFAULT or MODE_IGNORED give false.
        val mode = appOps.checkOpNoThrow(
            "android:get_usage_stats",
            Process.myUid(), context.packageName
        )
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * 访问文件系统权限
     */
    @RequiresApi(Build.VERSION_CODES.M)
    suspend fun goManagerFileAccess(activity: AppCompatActivity) {
        // Waits for the storage permission dialog to finish first; the granted list it returns is
        // not used.
        requestPermission(
            activity, listOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        )
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return
        }
        // On API 30 and above, all-files access is a separate special permission, granted from
        // this per-package page.
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
        intent.data = Uri.parse("package:" + activity.packageName)
        try {
            ActivityStartWaitUtil.startActivityWaitResume(activity, intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()

            // Fallback when no activity handles the per-package page: opens the general all-files
            // access list without a package.
            val intent2 = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
            ActivityStartWaitUtil.startActivityWaitResume(activity, intent2)
        }
    }

    /**
     * 前往使用权限设置
     */
    fun goUsagePermission(context: Context) {
        try {
            context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isCanManagerFileAccess(activity: Context): Boolean {
        val readFile = ActivityCompat.checkSelfPermission(
            activity, Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        val writeFile = ActivityCompat.checkSelfPermission(
            activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        var result = false
        // On API 30 and above the result depends only on isExternalStorageManager; the read and
        // write checks are only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            result = Environment.isExternalStorageManager()
            Log.d("mjl", " $result $readFile $writeFile ")
        } else {
            // Below API 30 both storage permissions must be granted.
            result = (readFile && writeFile)
        }
        return result
    }

    /**
     * 判断当前应用是否有被授予通知监听的权限
     */
    fun isEnabledAccessNotification(context: Context): Boolean {
        val sets = NotificationManagerCompat.getEnabledListenerPackages(context)
        // Access is granted when this app's package name is among the enabled notification
        // listener packages.
        return sets.contains(context.packageName)
    }

    /**
     * 判断是否在白名单
     */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Below API 23 this returns true, so callers treat old devices as already exempt and never
        // prompt.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pm.isIgnoringBatteryOptimizations(context.packageName)
        } else {
            true
        }
    }

    /**
     * 检查通知权限是否开启
     */
    fun isNotificationPermission(activity: AppCompatActivity) =
        NotificationManagerCompat.from(activity).areNotificationsEnabled()

    /**
     * 检查通知权限，没权限时提示并跳转 设置页面
     */
    fun isNotificationPermission(
        activity: AppCompatActivity,
        tipAdapter: RequestTipAdapter
    ) {
        if (isNotificationPermissionIgnore) {
            return
        }
        if (!isNotificationPermission(activity)) {
            tipAdapter.showTip(object : PermissionExecutor {
                override fun onExecute() {
                    isNotificationPermissionIgnore = false
                    try {
                        val intent = Intent()
                        // Opens the app details page instead of a notification-specific one;
                        // notifications are switched on from there.
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        intent.data = Uri.parse("package:" + activity.packageName)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onCancelExecute() {
                    // Mutes future tips for this process until onExecute runs again.
                    isNotificationPermissionIgnore = true
                }
            })
        }
    }

    /**
     * 打开设置-应用，自己管理自启动
     */
    fun openAutoStartSetting(context: Context) {
        AutoStartPermissionUtil.openSetting(context)
    }

    suspend fun requestAccessNotificationListener(activity: FragmentActivity) {
        // 打开开关页面
        @Suppress("EXPERIMENTAL_API_USAGE")
        ActivityStartWaitUtil.startActivityWaitResume(
            activity,
            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
        )
    }

    fun requestAccessNotificationListener(context: Context) {
        try {
            val intent: Intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Suspends until the callback reports and resumes with only the granted permissions; the
     * denied and forever-denied lists are dropped.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    suspend fun requestPermission(activity: FragmentActivity, permissions: List<String>) =
        suspendCoroutine<List<String>> {
            requestPermission(activity, permissions, object : PermissionCallback {
                override fun onComplete(
                    grantedPermissions: List<String>,
                    deniedPermissions: List<String>,
                    foreverDeniedPermissions: List<String>,
                ) {
                    it.resume(grantedPermissions)
                }
            })
        }


    /**
     * 多个权限申请，等用户授权/拒绝后，放入到对应的list回调
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun requestPermission(
        activity: FragmentActivity,
        permissions: List<String>,
        callback: PermissionCallback?,
    ) {
        // Below API 23 permissions are granted at install time, so the else branch reports them
        // all as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var isAllGranted = true
            // Every permission is checked; one that is not granted is enough to need the fragment.
            permissions.forEach {
                if (activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false
                }
            }
            // 全都授权了,直接回调
            if (isAllGranted) {
                // Example: both permissions already granted gives onComplete(both, empty, empty)
                // and no fragment is added.
                callback?.onComplete(permissions, arrayListOf(), arrayListOf())
                return
            }
            val fragment = PermissionFragment()
            // Overwrites any earlier fragment reference; earlier fragments keep their own
            // callbacks.
            permissionFragment = fragment
            // The request waits for the attach callback, because a fragment can ask for
            // permissions only once attached to the activity, and commit attaches it later.
            fragment.setOnAttachCallback {
                fragment.requestPermission(permissions.toTypedArray())
            }
            fragment.setOnPermissionCallback(callback)
            val beginTransaction: FragmentTransaction =
                activity.supportFragmentManager.beginTransaction()
            // Added without a view under a fixed tag; commit is asynchronous, so the request
            // starts after this method returns.
            beginTransaction.add(fragment, "permissionFragment@777").commit()
        } else {
            callback?.onComplete(permissions, arrayListOf(), arrayListOf())
        }
    }

}
