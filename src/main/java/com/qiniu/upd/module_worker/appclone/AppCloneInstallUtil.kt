/*
 * Keeps one shared AppCloneState for the clone app up to date, downloads and MD5-checks its
 * installer APK, and hands that APK to the system installer. The public refreshAppCloneInfo()
 * fetches the support flag and the per-channel config in the background. It then builds a fresh
 * state and passes it to the internal refreshAppCloneInfo on the IO dispatcher, which copies it
 * into appCloneState, may call loaderApk, and saves the result as JSON under "appCloneState" in
 * the "WorkerViewModel" preferences. initCache restores that JSON, and installAppClone consumes
 * localApkPath. The isLoading flag and the two callbacks tie these paths together.
 */
package com.qiniu.upd.module_worker.appclone

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.qiniu.droidutil.ActivityManager
import com.qiniu.droidutil.AppCache
import com.qiniu.droidutil.JsonUtils
import com.qiniu.droidutil.SPUtils
import com.qiniu.logger.Logger
import com.qiniu.qbaseframe.ext.backGround
import com.qiniu.qpermission.ActivityStartWaitUtil
import com.qiniu.store.QStore
import com.qiniu.upd.base.APPConfig
import com.qiniu.upd.base.ext.toToast
import com.qiniu.upd.base.http.OkDownloadListener
import com.qiniu.upd.base.http.ProgressIntercept
import com.qiniu.upd.base.http.RetrofitManager
import com.qiniu.upd.base.http.downloadProgress
import com.qiniu.upd.base.manager.AppCloneManager
import com.qiniu.upd.base.manager.AppConfigManager
import com.qiniu.upd.module_worker.api.AppCloneApi
import com.qiniu.upd.sdk.Jarvis
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

object AppCloneInstallUtil {

    /**
     * One instance mutated in place by initCache, both refresh methods and installAppClone, so
     * every holder of this reference sees the updated fields.
     */
    val appCloneState = AppCloneState()
    /**
     * Invoked by the public refresh only when the internal refresh returns true, which happens at
     * most once per process because of hasTipShowAppCloneDialog.
     */
    var showDialogCall: (() -> Unit)? = null

    /**
     * Invoked when a refresh changes canShow or localVersion, or when an install leaves
     * localVersion equal to remoteVersion.
     */
    var stateChangeCall: (() -> Unit)? = null

    /**
     * Set to true only inside the synchronized block in loaderApk and cleared on each of its
     * exits; other methods read it without the lock just to skip or refuse work.
     */
    @Volatile
    private var isLoading = false
    /**
     * Once true, the internal refresh returns false for the rest of the process, even when a new
     * download finishes.
     */
    private var hasTipShowAppCloneDialog = false
    /**
     * Time in milliseconds of the last accepted public refresh; calls arriving within 1000 ms of
     * it return at once.
     */
    private var lastRefreshAppCloneInfo = 0L

    /**
     * Requires a current FragmentActivity, otherwise the !! throws; the file is exposed through a
     * URI from QStore rather than a raw path.
     */
    private fun assembleInstallIntent(filePath: String): Intent {
        val activity = ActivityManager.currentFragmentActivity()!!
        val install = Intent()
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        install.action = Intent.ACTION_VIEW
        val file = File(filePath)
        val uri = QStore.getUriForFile(file, activity)
        Logger.info("[AppClone] 开始安装  ${uri?.path}")
        install.setDataAndType(uri, "application/vnd.android.package-archive")
        //授予目录临时共享权限
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // This assignment replaces the flags added above; the four constants are distinct single
        // bits, so xor gives the same value as or, and the result is NEW_TASK, CLEAR_TOP and both
        // URI grants.
        install.flags = (
                Intent.FLAG_ACTIVITY_NEW_TASK xor
                        Intent.FLAG_ACTIVITY_CLEAR_TOP xor
                        Intent.FLAG_GRANT_READ_URI_PERMISSION xor
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
        return install
    }

    /**
     * 计算文件的MD5 如果不一致 删除 再下载一次
     */
    private fun calculateMD5(targetFile: File): String {
        // Returns the digest as lowercase hex of 32 characters, or "" when the algorithm is
        // missing or reading fails.
        try {
            // 拿到一个MD5转换器,如果想使用SHA-1或SHA-256，则传入SHA-1,SHA-256
            val messageDigest = MessageDigest.getInstance("MD5")
            // 分多次将一个文件读入，对于大型文件而言，比较推荐这种方式，占用内存比较少。
            val inputStream = FileInputStream(targetFile)
            val buffer = ByteArray(8192)
            var len: Int = inputStream.read(buffer)
            while (len != -1) {
                messageDigest.update(buffer, 0, len)
                len = inputStream.read(buffer)
            }

            inputStream.close()
            // 转换并返回包含16个元素字节数组,返回数值范围为-128到127
            val byteArray: ByteArray = messageDigest.digest()
            val md5StrBuff = StringBuilder()
            for (i in byteArray.indices) {
                // 将每个字节转成两位十六进制字符
                val substring = Integer.toHexString(0xFF and byteArray[i].toInt() or 0x100).substring(1, 3)
                md5StrBuff.append(substring)
            }
            return md5StrBuff.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 开始加载apk
     */
    private fun loaderApk(appContext: Context, url: String, md5: String): String {
        // Check and set happen under one lock, so only one download runs at a time; a second
        // caller gets "" immediately.
        synchronized(this) {
            if (isLoading) return ""
            isLoading = true
        }
        val httpCacheFilePath = QStore.getCachePath(appContext)
        val fileName = File(url).name
        // Early returns clear isLoading themselves, because the finally block covers only the
        // download.
        if (TextUtils.isEmpty(httpCacheFilePath) || TextUtils.isEmpty(fileName)) {
            isLoading = false
            return ""
        }
        val file = File(httpCacheFilePath)
        if (!file.exists()) {
            //文件夹不存在 先创建个文件夹
            val result = file.mkdirs()
            if (!result) {
                isLoading = false
                return ""
            }
        }
        val targetFile = File(httpCacheFilePath, fileName)
        if (targetFile.exists()) {
            // A cached file is reused without any network call only if its hash equals md5
            // exactly; otherwise it is deleted and fetched again.
            if (md5 == calculateMD5(targetFile)) {
                //缓存存在，并且文件一样
                isLoading = false
                return targetFile.absolutePath
            }
            targetFile.delete()
        }
        var apkPath = ""
        try {
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(ProgressIntercept())
            val okHttpClient = builder.build()
            val requestBuilder = Request.Builder()
                .url(url)
                //下载进度监听
                .downloadProgress(object : OkDownloadListener {
                    override fun download(curr: Long, count: Long) {
                        val per: Float = curr.toFloat() / count.toFloat()
                    }

                })


            val request = requestBuilder.build()
            // execute() blocks the calling thread; the public refresh reaches this through
            // async(Dispatchers.IO).
            val response: Response = okHttpClient.newCall(request).execute()
            val OK = 200
            // The response (and with it the body's stream) and the file are closed on every path.
            response.use {
                // Any status other than 200 leaves apkPath empty and writes no file.
                if (response.code == OK) {
                    val body: ResponseBody = response.body!!
                    val inputStream: InputStream = body.byteStream()
                    // FileOutputStream truncates any existing targetFile before the copy.
                    val output: OutputStream = FileOutputStream(targetFile)
                    output.use {
                        val buffer = ByteArray(4 * 1024) // or other buffer size
                        var read: Int
                        while (inputStream.read(buffer).also { read = it } != -1) {
                            output.write(buffer, 0, read)
                        }
                        output.flush()
                    }
                    // The downloaded file is kept only if its hash matches md5 ignoring case; on a
                    // mismatch it is deleted, so the next refresh downloads it again.
                    val downloadedMd5 = calculateMD5(targetFile)
                    if (downloadedMd5.isNotEmpty() && md5.equals(downloadedMd5, ignoreCase = true)) {
                        apkPath = targetFile.absolutePath
                    } else {
                        Logger.info("[AppClone] MD5 不一致 删除文件")
                        targetFile.delete()
                    }
                }
            }
        } catch (e: Exception) {
            // Network or IO failures leave apkPath empty, and finally still releases isLoading.
            e.printStackTrace()
        } finally {
            isLoading = false
        }
        return apkPath
    }

    /**
     * 刷新appClone信息   是否需要提示弹窗  true 需要
     */
    internal fun refreshAppCloneInfo(context: Context, old: AppCloneState, state: AppCloneState): Boolean {
        // Remote fields are copied from state, but localVersion is read from the installed clone
        // app each time.
        old.isEnable = state.isEnable
        old.remoteVersion = state.remoteVersion
        old.localVersion = AppCloneManager.getCloneAppInfoVersion()
        old.downLoaderUrl = state.downLoaderUrl
        old.md5 = state.md5
        var isNotice = false
        // The download is skipped when the installed version is already at least the remote one,
        // when disabled, or when a download is running; e.g. local 3 and remote 3 skip, while
        // local 0 and remote 3 download.
        if ((old.localVersion > 0 && old.localVersion >= state.remoteVersion) || !old.isEnable || isLoading) {
            Logger.info("[AppClone] 无需下载 ")
            old.localApkPath = ""
        } else {
            val apkPath = loaderApk(context, old.downLoaderUrl, old.md5)
            Logger.info("[AppClone] 下载完成 ")
            old.localApkPath = apkPath
            isNotice = apkPath.isNotEmpty()

        }
        // The entry can be shown if an APK is ready or a clone is already installed.
        old.canShow = old.localApkPath.isNotEmpty() || old.localVersion > 0
        val cloneJson = JsonUtils.toJson(old)
        // Saved so that initCache can restore this state later.
        SPUtils.get("WorkerViewModel").saveData("appCloneState", cloneJson)
        Logger.info("[AppClone] refreshAppCloneInfo $isNotice  $cloneJson")
        // Only the first true result in the process is returned; after that the result is always
        // false.
        return if (hasTipShowAppCloneDialog) false else {
            if (isNotice) hasTipShowAppCloneDialog = true
            isNotice
        }
    }


    fun initCache() {
        val old = appCloneState
        val savedJson = SPUtils.get("WorkerViewModel").readString("appCloneState", "")
        // With no saved JSON, or JSON that does not parse, the in-memory state stays at its
        // defaults.
        val state = JsonUtils.parseObject(savedJson, AppCloneState::class.java) ?: return
        old.isEnable = state.isEnable
        old.remoteVersion = state.remoteVersion
        // The version comes from the installed app, not from the saved JSON.
        old.localVersion = AppCloneManager.getCloneAppInfoVersion()
        old.downLoaderUrl = state.downLoaderUrl
        old.md5 = state.md5
        old.canShow = state.canShow
        old.localApkPath = state.localApkPath
        //文件是否存在
        if (!File(old.localApkPath).exists()) {
            old.localApkPath = ""
        }
    }

    /**
     * 安装app分身
     */
    fun installAppClone(activity: AppCompatActivity) {
        // Refuses to install while loaderApk is writing the file.
        if (isLoading) {
            toToast("下载中，请稍后")
            Logger.info("[AppClone] 下载中，请稍后 ")
            return
        }
        appCloneState.localVersion = AppCloneManager.getCloneAppInfoVersion()
        //安装前再次判断完全
        if (appCloneState.localVersion == appCloneState.remoteVersion) {
            Logger.info("[AppClone] 版本一样，无需安装")
            return
        }
        // A missing APK starts a throttled public refresh, which may download it again, and the
        // install is not retried automatically.
        if (!File(appCloneState.localApkPath).exists()) {
            Logger.info("[AppClone] 本地路径不存在 ")
            refreshAppCloneInfo()
            return
        }
        // With an empty context, launch runs on Dispatchers.Default, and the coroutine is tied to
        // no lifecycle.
        CoroutineScope(EmptyCoroutineContext).launch {
            Logger.info("[AppClone] 开始安装  ${appCloneState.localApkPath}")

            val installIntent = assembleInstallIntent(appCloneState.localApkPath)

            try {
                // A failure to start the installer is only logged; the installed check below still
                // runs.
                ActivityStartWaitUtil.startActivityWaitResume(activity, installIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.info("[AppClone] 开始安装 失败呢 ${e.message}")
            }
            //延时等等安装
            delay(1000)
            if (AppCloneManager.isInstallCloneApp()) {
                //保存安装成功
                SPUtils.get("WorkerViewModel").saveData("hasReportCloneAppDel", false)
                AppCloneManager.openCloneApp(activity)
                appCloneState.localVersion = AppCloneManager.getCloneAppInfoVersion()
                Logger.info("[AppClone] 安装成功  ${appCloneState.localVersion}   ${appCloneState.remoteVersion}  ")
                // The refresh and the callback run only when the installed version now matches the
                // remote one.
                if (appCloneState.localVersion == appCloneState.remoteVersion) {
                    stateChangeCall?.invoke()
                    refreshAppCloneInfo()
                }
            }
        }
    }


    /**
     * 拉取分身配置，必要时下载安装包
     */
    fun refreshAppCloneInfo() {
        val now = System.currentTimeMillis()
        if (now - lastRefreshAppCloneInfo < 1000) return
        lastRefreshAppCloneInfo = now
        // A running download already owns the state, so this refresh is dropped.
        if (isLoading) return
        backGround {
            doWork {
                // A failed request yields null, which makes isEnable false.
                val supportMulti = try {
                    val service = RetrofitManager.create(AppCloneApi::class.java)
                    service.appCloneConfig(Jarvis.getNodeID())
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                val isEnable = supportMulti?.supportMulti ?: false
                //提交卸载
                if (!supportMulti?.cloneNodeIds.isNullOrEmpty() && !AppCloneManager.isInstallCloneApp()) {
                    Logger.info("[AppClone] 上报卸载 ")
                    val report = SPUtils.get("WorkerViewModel").readBoolean("hasReportCloneAppDel", false)
                    if (!report) {
                        //上报次数 只有一次
                        try {
                            val service = RetrofitManager.create(AppCloneApi::class.java)
                            service.reportDelete(AppCloneManager.getCloneAppID(Jarvis.getNodeID()))
                            // Set only after the call succeeds, so a failed report is tried again
                            // on the next refresh.
                            SPUtils.get("WorkerViewModel").saveData("hasReportCloneAppDel", true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Snapshots taken before the update, so a change can be detected afterwards.
                val oldCanShow = appCloneState.canShow
                val channel = APPConfig.APP_CHANNEL
                val appChannel = AppCloneManager.getCloneAppChannel(channel)
                val oldVersionCode = appCloneState.localVersion
                val cloneAppConfig = try {
                    val config =
                        AppConfigManager.getAppConfig(key = "config_$appChannel", remoteForce = false)
                    // Any parse failure or exception falls back to a default AppCloneConfig.
                    JsonUtils.parseObject(config.value, AppCloneConfig::class.java) ?: AppCloneConfig()
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppCloneConfig()
                }
                val state = AppCloneState()
                state.isEnable = isEnable
                state.remoteVersion = cloneAppConfig.versionCode.toLong()
                state.downLoaderUrl = cloneAppConfig.url
                state.md5 = cloneAppConfig.md5
                // Runs on the IO dispatcher because the internal refresh may perform a blocking
                // download.
                val defer = async(Dispatchers.IO) {
                    return@async AppCloneInstallUtil.refreshAppCloneInfo(AppCache.appContext, appCloneState, state)
                }
                val isNoticeShow = defer.await()
                Logger.info("[AppClone] 是否需求提示弹窗 $isNoticeShow")
                if (isNoticeShow) {
                    showDialogCall?.invoke()
                }
                // Listeners are told about a change only when visibility or the installed version
                // actually moved.
                if (oldCanShow != appCloneState.canShow ||
                    oldVersionCode != appCloneState.localVersion
                ) {
                    stateChangeCall?.invoke()
                }
            }
            // Errors thrown inside doWork are printed and their message is shown as a toast.
            catchError {
                it.printStackTrace()
                it.message?.let { msg -> toToast(msg) }
            }
        }
    }
}
