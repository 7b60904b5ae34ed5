/*
 * Checks whether a newer build of the app is offered, downloads and verifies its APK, then prompts
 * the user and launches the system installer. check() is the entry point: on first use it hooks a
 * service-error listener and a five-minute polling loop, then fetches the update config for this
 * node, compares version codes and downloads in the background while a progress dialog shows. The
 * shared state field gates re-entry: a new fetch starts only from IDLE, and ShowTip records
 * whether the prompt is up, whether a button was clicked and which activity hosted it. Accepting
 * the prompt goes through checkDownload, which may first ask for overlay permission, then
 * downloadDone builds the install intent and starts it.
 */
package com.qiniu.upd.bzcomp_updater

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.qiniu.droidutil.ActivityManager
import com.qiniu.droidutil.AppCache
import com.qiniu.keepalive.QKeepAliveManager
import com.qiniu.logger.Logger
import com.qiniu.qbaseframe.QDialog
import com.qiniu.qbaseframe.ext.backGround
import com.qiniu.qpermission.ActivityResultUtil
import com.qiniu.store.QStore
import com.qiniu.upd.base.APPConfig
import com.qiniu.upd.base.http.OkDownloadListener
import com.qiniu.upd.base.http.ProgressIntercept
import com.qiniu.upd.base.http.RetrofitManager
import com.qiniu.upd.base.http.downloadProgress
import com.qiniu.upd.base.manager.AppLifecycleManager
import com.qiniu.upd.base.ui.TipDialog
import com.qiniu.upd.core.model.AppUpdInfo
import com.qiniu.upd.core.model.JarvisUpdConf
import com.qiniu.upd.core.util.NodeIDUtil
import com.qiniu.upd.core.util.ProcessUtils
import com.qiniu.upd.sdk.Jarvis
import com.qiniu.upd.sdk.JarvisListener
import com.qiniu.upd.sdk.JarvisState
import com.qiniu.upd.sdk.NodeState
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

object APPUpdater {
    private const val tag = "APPUpdater"
    /**
     * Fixed id, so posting the download-done notification again replaces the earlier one instead
     * of stacking.
     */
    private const val UPDATE_NOTIFICATION_ID = 100

    /**
     * Read by check, showTipDialog and the dialog callbacks to decide whether to fetch, re-show
     * the prompt or do nothing; changes go through setState so each transition is logged.
     */
    @JvmField
    internal var state: State = State.IDLE
    /**
     * Raw version string from the config, shown in the update dialog; url, force and apkPath below
     * are likewise filled by the last fetch and read later by the dialog and install steps.
     */
    internal var version = ""
    internal var url = ""
    internal var force = false
    /**
     * Empty means no verified APK is available.
     */
    internal var apkPath = ""
    private var progressDialog: UpdateProgressDialog? = null
    /**
     * Set before the main-process test, so init runs at most once even in processes where it
     * registers nothing.
     */
    private var hasInit = false
    
    /**
     * Holds whatever the last fetch returned, including null.
     */
    var jarvisUpdConfCache: JarvisUpdConf? = null
        private set

    /**
     * Must be set before an install on Android Q and above, since showDownloadDoneNotification
     * invokes it with !!.
     */
    var notificationCreator: ((Context) -> Notification)? = null

    internal fun setState(value: State) {
        state = value
        Log.d(tag, "set state ${value::class.simpleName}")
    }

    private fun init() {
        hasInit = true
        if (!ProcessUtils.isMainProcess()) {
            return
        }
        /**
         * 监听服务状态变化，出现错误时检查更新
         * */
        Jarvis.registerStatusListener(object : JarvisListener {
            override fun onError(code: Int, msg: String?) {
                // Safe to call repeatedly: check returns early unless state is IDLE or a pending
                // prompt can be re-shown.
                check()
            }
            override fun onJarvisStateChange(state: JarvisState) {}
            override fun onExtraMsg(cmd: String, data: String?) {}
            override fun onNodeStateChange(state: NodeState) {}
            override fun onNodeAliasChange(nodeAlias: String) {}
        })

        /**
         * 每五分钟检测一次更新
         * */
        CoroutineScope(Dispatchers.Main).launch {
            try {
                while (true) {
                    // 5 * 60 * 1000 = 300000 ms, so the first periodic check comes five minutes
                    // after init, not at once.
                    delay(5 * 60 * 1000)
                    check()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun check() {
        if (!hasInit) {
            init()
        }
        // Nothing runs, not even the version comparison, until the user has agreed to the privacy
        // terms.
        if (!AppLifecycleManager.checkAgreePrivacy()) {
            return
        }
        val context = AppCache.appContext ?: return
        Log.d(tag, "app startCheck $state")
        // A prompt exists from an earlier run: if the user has since moved to another activity,
        // the state resets to IDLE and a fresh fetch follows; if it is the same activity and the
        // dialog is not up, it is re-shown without fetching.
        if (state is State.ShowTip) {
            /**
             * 比较现在的页面是不是之前传递给tipDialog的页面
             * */
            val curHostName = ActivityManager.currentActivity?.javaClass?.simpleName ?: ""
            val hostName = (state as State.ShowTip).hostName
            Log.d(tag, "nowHostName $curHostName  oldHostName $hostName")
            
            if (curHostName != hostName) {
                setState(State.IDLE)
            } else if (!(state as State.ShowTip).isShowing) {
                Log.d(tag, "app 下载完成直接安装 $state")
                showTipDialog()
                return
            }
        }
        
        // FETCHING, DOWNLOADING, DOWNLOADED and a showing prompt all block a new fetch.
        if (state != State.IDLE) {
            return
        }

        backGround {
            this.doWork {
                setState(State.FETCHING)
                val jarvisUpdConf = RetrofitManager.create(UpdateService::class.java)
                    .getJarvisUpdConf(NodeIDUtil.nodeID)


                jarvisUpdConfCache = jarvisUpdConf 

                val channel = APPConfig.APP_CHANNEL

                // A null config or a missing entry for this channel throws here rather than
                // returning quietly.
                val alterInfo = jarvisUpdConf?.apps?.get(channel)!!.alter

                val clientVersion = getVersionCode(context)
                // The first argument is the target version string; the others may carry options
                // such as the minimum forced version.
                val updateVersionStr = alterInfo.args[0]
                version = updateVersionStr
                val updateVersion = updateVersionStr.toVersionCode()
                var minForceVersion = 0
                try {
                    alterInfo.args.forEach {
                        if (it.contains(AppUpdInfo.KEY_MIN_FORCE_VERSION)) {
                            // The part after "=" becomes the minimum; with several matching args
                            // the last wins. An arg ending in "=" leaves one part after
                            // dropLastWhile, so [1] throws and the earlier value (initially 0) is
                            // kept.
                            minForceVersion = it.split("=").dropLastWhile { part -> part.isEmpty() }[1].toVersionCode()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                url = alterInfo.url

                Logger.info("app update clientVersion $clientVersion" + "updateVersionStr $updateVersionStr minForceVersion $minForceVersion url  $url")
                // Already up to date; onFinally then returns the state to IDLE.
                if (clientVersion >= updateVersion) {
                    return@doWork
                }
                // Example: client 100, update 120, minimum 110 gives force = true; client 115
                // would be optional.
                force = clientVersion < minForceVersion
                if(force){
                    // A forced update first stops the Jarvis service and keep-alive if the service
                    // is not idle.
                    if (Jarvis.getJarvisState() != JarvisState.IDLE) {
                        Jarvis.stop(context)
                        QKeepAliveManager.stop(context)
                    }
                }else{
                    // An optional update is skipped once the user has chosen ignore in the update
                    // dialog.
                    if (UpdateDialog.ignoreClicked()) {
                        return@doWork
                    }
                }
                // The progress dialog appears only over a FragmentActivity and is cancelable only
                // for optional updates; otherwise progressDialog is null and progress goes only to
                // the log.
                progressDialog = (ActivityManager.currentActivity as? FragmentActivity)?.let {
                    UpdateProgressDialog.newInstance().apply { applyCancelable(!force).showNow(it.supportFragmentManager, "") }
                }
                // downloadApk blocks on the network, so it runs on the IO dispatcher.
                apkPath = withContext(Dispatchers.IO) {
                    setState(State.DOWNLOADING)
                    downloadApk(url, alterInfo.md5)
                }
                progressDialog?.onComplete()

                // Empty path means the download or MD5 check failed; onFinally resets to IDLE so a
                // later check retries.
                if (apkPath.isEmpty()) {
                    return@doWork
                }

                setState(State.DOWNLOADED)

                showTipDialog()
            }
            this.onFinally {
                // DOWNLOADED and ShowTip survive the finally step so a later check can re-show the
                // install prompt.
                if (state !is State.DOWNLOADED && state !is State.ShowTip) {
                    setState(State.IDLE)
                }
            }
        }
    }

    /**
     * Concatenates the dot-separated parts: "2.10.3" becomes "2103" and then 2103. An empty
     * string, or any non-digit part that makes toInt fail, yields 0.
     */
    fun String.toVersionCode(): Int {
        if (this.isEmpty()) {
            return 0
        }
        var vc = ""
        this.split(".").toTypedArray().forEach {
            vc += it
        }
        var rs = 0
        try {
            rs = vc.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return rs
    }

    /**
     * Runs after the user accepts the prompt; nothing happens unless the current activity is a
     * FragmentActivity.
     */
    internal fun checkDownload() {
        val activity = ActivityManager.currentActivity
        if (activity == null || activity !is FragmentActivity) {
            return
        }
        val context = ActivityManager.currentActivity?.applicationContext ?: return

        // On the affected devices without overlay permission, a tip is shown whose dismissal opens
        // the overlay settings page; the install proceeds only if permission is granted on return.
        if (needFloatPermission() && !checkFloatPermission(context)) {
            TipDialog.TipBuild()
                .setContent(context.getString(R.string.float_window_permission_tips))
                .setPositiveText(context.getString(R.string.go_apply_permission))
                .isNeedCancelBtn(false)
                .build().applyListener(object : QDialog.DialogInterface {
                    override fun onDismiss(dialog: DialogFragment) {
                        super.onDismiss(dialog)
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            intent.data = Uri.parse("package:${context.packageName}")
                        }
                        CoroutineScope(Dispatchers.Main).launch {
                            // Suspends until the settings screen returns, so the permission is
                            // re-checked afterwards rather than before.
                            ActivityResultUtil.startForActivityResult(activity, intent)
                            if (checkFloatPermission(activity)) {
                                downloadDone(apkPath)
                            }
                        }

                    }
                }).show(activity.supportFragmentManager, "")
        } else {
            downloadDone(apkPath)
        }
    }

    private fun needFloatPermission(): Boolean {
        // Matches only a manufacturer string containing lowercase "vivo" on API 28.
        return (Build.MANUFACTURER.contains("vivo") && Build.VERSION.SDK_INT == Build.VERSION_CODES.P)
    }

    internal fun checkFloatPermission(activity: Context): Boolean {
        var result = false
        // Below API 23 this reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.canDrawOverlays(activity)
        }
        return result
    }

    /**
     * Returns the absolute path of an APK whose MD5 matches, or "" on any failure. Files go under
     * the app's "update_apps" external directory, named after the URL's last segment.
     */
    internal fun downloadApk(url: String, md5: String): String {
        val context: Context = AppCache.appContext ?: return ""
        val dir: String? = QStore.getExternalFilesPath(context, "update_apps")
        val fileName = getFileName(url)
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return ""
        }
        val dirFile = File(dir)
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                return ""
            }
        }
        val dest = File(dir, fileName)
        // An existing file with the right MD5 is reused without any network call; a mismatched one
        // is deleted before downloading again.
        if (dest.exists()) {
            val fileMD5 = calculateMD5(dest)
            if (fileMD5 == md5) {
                Log.d(tag, "app fileMD5 == md5 已经下载好了")
                return dest.absolutePath
            }
            dest.delete()
        }
        var result = false
        try {
            val okHttpClient = OkHttpClient.Builder().addInterceptor(ProgressIntercept()).build()
            val requestBuilder =
                Request.Builder().url(url).downloadProgress(object : OkDownloadListener {
                    override fun download(curr: Long, total: Long) {
                        // Progress is curr / total as a fraction; it reaches the dialog only while
                        // that dialog is attached.
                        Log.d(tag, "app download ${curr / total.toDouble()}")
                        progressDialog?.takeIf { it.isAdded }?.viewModel?.onUpdateProgress(curr / total.toDouble())
                    }
                })
            val call: Call = okHttpClient.newCall(requestBuilder.build())
            // Synchronous call, so this method must not run on the main thread.
            val response = call.execute()
            // The response (and with it the body's stream) and the file are closed on every path.
            response.use {
                // Any other status leaves result false, so the method returns "".
                if (response.code == 200) {
                    val inputStream = response.body!!.byteStream()
                    val fos = FileOutputStream(dest)
                    fos.use {
                        val data = ByteArray(4096)
                        var n = inputStream.read(data)
                        while (n != -1) {
                            fos.write(data, 0, n)
                            n = inputStream.read(data)
                        }
                        fos.flush()
                    }
                    // calculateMD5 yields lowercase hex, so the comparison succeeds only with a
                    // lowercase remote MD5.
                    val fileMD5 = calculateMD5(dest)
                    Logger.info("app update download  fileMD5 $fileMD5 remote md5 $md5")
                    result = fileMD5 == md5
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A failed or mismatched file stays on disk until the next attempt deletes it through the
        // MD5 pre-check.
        return if (result) {
            dest.absolutePath
        } else {
            ""
        }
    }

    /**
     * 构建本地文件的安装 [Intent]，用于调起本地文件安装流程。
     * @param filePath 本地安装包文件路径
     * @return 调起安装用的 [Intent]
     */
    private fun assembleInstallIntent(filePath: String): Intent {
        // Requires a current FragmentActivity; downloadDone checks for one before calling this.
        val context: FragmentActivity = ActivityManager.currentFragmentActivity()!!

        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Intent.ACTION_VIEW

        val file = File(filePath)

        val contentUri = QStore.getUriForFile(file, context)
        /**
         * 设置 Intent 的 data 和 type，其中 type 填 MIME 类型，
         * 此处指定的 type 为 "application/vnd.android.package-archive"，用于安装类型的文件。
         */

        intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // This assignment replaces the flags added above, leaving exactly these four.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        return intent
    }

    private fun getFileName(path: String): String {
        val index = path.lastIndexOf("/")
        return if (index == -1) "" else path.substring(index + 1)
    }

    /**
     * Returns 32 lowercase hex characters, or "" if MD5 is unavailable or the file cannot be read.
     */
    private fun calculateMD5(targetFile: File): String {
        val messageDigest: MessageDigest
        var resultString = ""
        try {
            messageDigest = MessageDigest.getInstance("MD5")
            val fis = FileInputStream(targetFile)
            val buffer = ByteArray(8192)
            var len: Int

            while (fis.read(buffer).also { len = it } != -1) {
                messageDigest.update(buffer, 0, len)
            }
            fis.close()
            val bytes = messageDigest.digest()
            val sb = StringBuilder()
            for (aByte in bytes) {
                val tmp = aByte.toInt() and 0xFF
                // OR-ing 0x100 forces three hex digits and substring drops the leading 1: byte
                // 0x0A becomes "10a", then "0a".
                val str = Integer.toHexString(tmp or 0x100).substring(1, 3)
                sb.append(str)
            }
            resultString = sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return resultString
    }

    internal fun downloadDone(filePath: String) {

        val activity = ActivityManager.currentFragmentActivity() ?: return

        val intent = assembleInstallIntent(filePath)
        // From Android Q the notification is posted before the installer activity is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showDownloadDoneNotification()
        }
        activity.startActivity(intent)
    }

    // 显示新版本应用下载完成的 Notification
    private fun showDownloadDoneNotification() {
        val activity = ActivityManager.currentFragmentActivity() ?: return
        val notificationManager =
            activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = notificationCreator!!(activity)
        notificationManager.notify(UPDATE_NOTIFICATION_ID, notification)
    }

    internal fun showTipDialog() {
        // Prevents a second dialog while one is already up.
        if (state is State.ShowTip && (state as State.ShowTip).isShowing) {
            return
        }
        // Pending prompt with no host: if no started FragmentActivity is available, this stays,
        // and the next check compares the current activity's name with "", resetting to IDLE on
        // mismatch or retrying the prompt when no activity is current.
        setState(State.ShowTip(false, false, ""))
        val currentActivity = ActivityManager.currentActivity
        if (currentActivity == null || currentActivity !is FragmentActivity) {
            return
        }

        // Showing a DialogFragment before the activity is started is avoided; the pending state
        // remains for a later check.
        if (!currentActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        val hostName = currentActivity.javaClass.simpleName
        setState(State.ShowTip(true, false, hostName))
        UpdateDialog.newInstance(UpDataModel(version, "", force)).applyListener(object :
            QDialog.DialogInterface {
            override fun onDialogPositiveClick(dialog: DialogFragment, any: Any?) {
                super.onDialogPositiveClick(dialog, any)
                // Marks the prompt as answered so dismissal resets to IDLE, then moves on to
                // permission and install.
                setState(State.ShowTip(true, true, hostName))
                checkDownload()
            }

            override fun onDialogNegativeClick(dialog: DialogFragment) {
                super.onDialogNegativeClick(dialog)
                setState(State.ShowTip(true, true, hostName))
            }

            override fun onDismiss(dialog: DialogFragment) {
                // Dismissal without a click leaves ShowTip showing in place, so later checks in
                // the same activity neither re-show nor refetch; moving to another activity resets
                // it.
                if (state is State.ShowTip && (state as State.ShowTip).hasClicked) {
                    setState(State.IDLE)
                }
            }
        }).show(
            currentActivity.supportFragmentManager,
            ""
        )
    }

    internal fun getVersionCode(context: Context): Int {
        var versionCode = 0
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
            // On failure the version stays 0, so any positive update version counts as newer.
            versionCode = pInfo.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionCode
    }

    /**
     * ShowTip's flags are var, yet the code always installs a fresh instance through setState
     * instead of mutating them.
     */
    sealed class State {
        object IDLE : State()
        object FETCHING : State()
        object DOWNLOADING : State()
        object DOWNLOADED : State()
        data class ShowTip(var isShowing: Boolean, var hasClicked: Boolean, val hostName: String) :
            State()
    }
}
