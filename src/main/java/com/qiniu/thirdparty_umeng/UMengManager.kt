/*
 * Wraps the UMeng analytics, push and social-share SDKs, along with Alipay and WeChat
 * authorization, in one singleton. init stores the channel, app ID and message secret and
 * pre-initialises the SDK. Full initialisation in initInner runs only after the privacy policy is
 * accepted, either at once or later from a lifecycle listener. The share and auth calls take SDK
 * callbacks and turn them into suspend functions with suspendCoroutine: success resumes the
 * caller, while errors and cancellations resume it with an exception. registerShare reads the
 * file-provider authority that init sets, so it relies on init having already run in the main
 * process.
 */
package com.qiniu.thirdparty_umeng

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.alipay.sdk.app.AuthTask
import com.qiniu.qbaseframe.ext.backGround
import com.qiniu.upd.base.manager.AppLifecycleManager
import com.qiniu.upd.base.manager.AppLogger
import com.qiniu.upd.core.util.ProcessUtils
import com.qiniu.upd.sdk.Jarvis
import com.tencent.tauth.Tencent
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.api.UPushRegisterCallback
import com.umeng.message.entity.UMessage
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import kotlin.concurrent.thread
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.android.agoo.honor.HonorRegister
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.mezu.MeizuRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar

object UMengManager {

    private const val QQ_COMPONENT = "com.tencent.mobileqq"
    /**
     * Built from the QQ package name, so it expands to
     * "com.tencent.mobileqq.activity.JumpActivity"; shareTextToQQBySystem uses it as an explicit
     * intent target.
     */
    private const val QQ_CLASS = "${QQ_COMPONENT}.activity.JumpActivity"

    const val TAG = "UMengManager"
    /**
     * These three fields stay empty until init runs in the main process; initInner reads them,
     * possibly long after init returns.
     */
    private var chanel = ""
    private var umAppID = ""
    private var umMessageSecret = ""

    /**
     * Returns at once outside the main process, so none of the state below is set there.
     */
    fun init(appContext: Context, chanel: String, umAppID: String, umMessageSecret: String) {
        // 其他进程不需要初始化
        if (!ProcessUtils.isMainProcess()) return
        // For example, the package "com.example.app" gives the authority
        // "com.example.app.UMFileProvider"; registerShare passes this value to both the WeChat and
        // QQ configs.
        UMFileProvider.authority = appContext.packageName + ".UMFileProvider"
        this.chanel = chanel
        this.umAppID = umAppID
        this.umMessageSecret = umMessageSecret

        // 设置Log开关
        UMConfigure.setLogEnabled(BuildConfig.DEBUG)

        // Only pre-initialises here; the full UMConfigure.init waits for privacy consent in
        // initInner.
        UMConfigure.preInit(appContext, umAppID, chanel)

        // Routes every AppLogger event through MobclickAgent.onEvent, using the application
        // context captured here.
        AppLogger.logEventCall = { key, map ->
            MobclickAgent.onEvent(appContext, key, map)
        }

        // If consent was already given, initialisation happens now; otherwise a listener runs
        // initInner once onAgreedPrivacyPolicy fires.
        if (AppLifecycleManager.checkAgreePrivacy()) {
            initInner(appContext)
        } else {
            AppLifecycleManager.addUserLifecycleInterceptor(object : AppLifecycleManager.UserLifecycleListener {
                override fun onAgreedPrivacyPolicy() {
                    super.onAgreedPrivacyPolicy()
                    initInner(appContext)
                }
            })
        }
    }

    @Suppress("SpellCheckingInspection")
    internal fun initInner(appContext: Context) {
        // Reports the consent grant first, then unlocks the Tencent SDK, then performs the full
        // init with the values init stored.
        UMConfigure.submitPolicyGrantResult(appContext, true)

        // 用户已同意隐私政策：授权 Tencent 组件并正式初始化友盟
        Tencent.setIsPermissionGranted(true)

        UMConfigure.init(
            appContext,
            umAppID,
            chanel,
            UMConfigure.DEVICE_TYPE_PHONE,
            umMessageSecret
        )

        // Signs the analytics profile in under the Jarvis node ID, so events after this point are
        // tied to that ID.
        MobclickAgent.onProfileSignIn(Jarvis.getNodeID())
        AppLogger.d("MobclickAgent.onProfileSignIn(${Jarvis.getNodeID()})")
    }

    // AuthTask 为阻塞调用，放到子线程执行
    suspend fun aliAuth(activity: Activity) {
        // authV2 blocks, so it runs on a thread that is created unstarted and then started
        // explicitly. The coroutine resumes after authV2 returns, without looking at its result.
        suspendCoroutine<Unit> {
            thread(start = false) {
                AuthTask(activity).authV2("", true)
                it.resume(Unit)
            }.start()
        }
    }

    /**
     * 注册友盟推送及各厂商通道
     */
    fun registerPush(
        appContext: Context,
        pushTag: String,
        xiaomiID: String,
        xiaomiKey: String,
        meizuAppID: String,
        meizuAppKey: String,
        oppoAppkey: String,
        oppoAppSecret: String
    ) {
        // The registration outcome is only logged; callers get no success or failure signal from
        // registerPush.
        PushAgent.getInstance(appContext).register(object : UPushRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                AppLogger.d(TAG, "PushAgent 成功 deviceToken:deviceToken " + deviceToken)
            }

            override fun onFailure(errCode: String, errDesc: String) {
                AppLogger.d(TAG, "PushAgent 注册失败 code:" + errCode + ", desc:" + errDesc)
            }
        })

        //通知点击事件
        PushAgent.getInstance(appContext)
            .setNotificationClickHandler(object : UmengNotificationClickHandler() {
                override fun openActivity(context: Context, msg: UMessage) {
                    AppLogger.d(TAG, "PushAgent openActivity var2:$msg ")
                }
            })
        // Adds pushTag to this device; the callback only logs whether it succeeded.
        PushAgent.getInstance(appContext).tagManager.addTags(
            { isSuccess, _ -> AppLogger.d(TAG, "PushAgent addTags var2:$isSuccess") },
            pushTag
        )

        // 厂商通道 token 回调
        PushAgent.getInstance(appContext)
            .setThirdTokenCallback { _, token ->
                AppLogger.d(TAG, "PushAgent 厂商Token $token")
            }

        // Sets the intent service before the vendor channels register below.
        PushAgent.getInstance(appContext)
            .setPushIntentServiceClass(MessageService::class.java)
        // Registers each vendor push channel, passing the vendor credentials where a register call
        // takes them.
        MiPushRegistar.register(appContext, xiaomiID, xiaomiKey, false)
        HuaWeiRegister.register(appContext)
        MeizuRegister.register(appContext, meizuAppID, meizuAppKey)
        OppoRegister.register(appContext, oppoAppkey, oppoAppSecret)
        VivoRegister.register(appContext)
        HonorRegister.register(appContext)
    }

    /**
     * Must run after init, because it reads UMFileProvider.authority, which init sets.
     */
    fun registerShare(wxAppID: String, wxAppKey: String, qqAppID: String, qqAppKey: String) {
        // 微信 appid appsecret
        PlatformConfig.setWeixin(wxAppID, wxAppKey)
        PlatformConfig.setWXFileProvider(UMFileProvider.authority)
        // QQ和Qzone appid appkey
        PlatformConfig.setQQZone(qqAppID, qqAppKey)
        PlatformConfig.setQQFileProvider(UMFileProvider.authority)
    }

    // 取消分享按异常回调
    suspend fun shareText(activity: Activity, text: String, platform: SHARE_MEDIA) {
        // Suspends until the share callback fires. onResult resumes normally, onError rethrows the
        // SDK throwable, and onCancel throws OptionCancelException, so callers tell a cancel apart
        // by its type.
        suspendCoroutine<Unit> {
            ShareAction(activity).withText(text).setPlatform(platform).setCallback(
                object : UMShareListener {
                    override fun onStart(share_media: SHARE_MEDIA?) {
                    }

                    override fun onResult(share_media: SHARE_MEDIA) {
                        it.resume(Unit)
                    }

                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                        it.resumeWithException(throwable)
                    }

                    override fun onCancel(share_media: SHARE_MEDIA) {
                        it.resumeWithException(OptionCancelException(""))
                    }
                }
            ).share()
        }
    }

    suspend fun shareTextToQQBySystem(context: Activity, text: String) {
        suspendCoroutine<Unit> {
            // When QQ sharing is not supported, the call fails with UnInstalledException and no
            // intent is sent.
            if (!Tencent.isSupportShareToQQ(context)) {
                it.resumeWithException(
                    UnInstalledException(
                        "您还为安装QQ"
                    )
                )
                // Returns so that the continuation is not resumed a second time, which would throw
                // IllegalStateException.
                return@suspendCoroutine
            }
            try {
                val intent = Intent()
                val comp = ComponentName(QQ_COMPONENT, QQ_CLASS)
                intent.component = comp
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, text)
                intent.type = "text/plain"
                // Wraps the explicit QQ intent in a chooser; the resume that follows happens as
                // soon as startActivity returns, not when the share finishes.
                context.startActivity(Intent.createChooser(intent, "分享"))
                it.resume(Unit)
            } catch (e: Exception) {
                e.printStackTrace()
                it.resumeWithException(
                    ShareError(
                        e.message ?: "分享失败"
                    )
                )
            }
        }
    }

    suspend fun shareUrl(activity: Activity, web: UMWeb, platform: SHARE_MEDIA) {
        // Works like shareText but shares a UMWeb link; cancellation again surfaces as
        // OptionCancelException.
        suspendCoroutine<Unit> {
            ShareAction(activity).withMedia(web).setPlatform(platform)
                .setCallback(object : UMShareListener {
                    override fun onStart(share_media: SHARE_MEDIA?) {
                    }

                    override fun onResult(share_media: SHARE_MEDIA) {
                        it.resume(Unit)
                    }

                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                        it.resumeWithException(throwable)
                    }

                    override fun onCancel(share_media: SHARE_MEDIA) {
                        it.resumeWithException(OptionCancelException(""))
                    }
                }).share()
        }
    }

    fun startPushAgent(appContext: Context) {
        // Calls onAppStart off the calling thread through backGround.
        backGround {
            PushAgent.getInstance(appContext).onAppStart()
        }
    }

    /**
     * 微信授权并获取用户信息
     */
    suspend fun wxAuth(activity: Activity) {
        // Asks the SDK for WeChat platform info. onComplete resumes with Unit, so callers learn
        // only that authorization finished, not the returned values.
        suspendCoroutine<Unit> { continuation ->
            UMShareAPI.get(activity).getPlatformInfo(
                activity,
                SHARE_MEDIA.WEIXIN,
                object : UMAuthListener {
                override fun onStart(share_media: SHARE_MEDIA) {
                }

                override fun onComplete(share_media: SHARE_MEDIA, action: Int, map: Map<String, String>) {
                    val uid: String? = map["uid"]
                    val unionId: String? = map["unionid"]
                    val accessToken: String? = map["accessToken"]
                    val refreshToken: String? = map["refreshtoken"]
                    val expiration: String? = map["expiration"]
                    continuation.resume(Unit)
                }

                override fun onError(share_media: SHARE_MEDIA, action: Int, throwable: Throwable) {
                    continuation.resumeWithException(throwable)
                }

                override fun onCancel(share_media: SHARE_MEDIA, action: Int) {
                    // Cancelling WeChat authorization ends the call with OptionCancelException,
                    // the same way cancelled shares do.
                    continuation.resumeWithException(OptionCancelException(""))
                }
            })
        }
    }
}
