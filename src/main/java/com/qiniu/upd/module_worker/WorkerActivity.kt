/*
 * Main worker screen: it draws state from WorkerViewModel into a status view, an operation menu
 * list and a page colour, and walks the user through permission and guidance dialogs. initView
 * wires the clicks and starts two coroutines. One collects uiState and redraws. The other collects
 * uiEffect while STARTED and starts showGuid or the clone dialog. On first entry it runs a
 * background chain of permission dialogs, then sets hasPermissionReq and asks the view model to
 * check the guidance page; isPermissionFetching, shared with onResume, keeps onResume from
 * starting those checks while the chain is still running.
 */
package com.qiniu.upd.module_worker

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.LayoutInflaterCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.qiniu.droidutil.SPUtils
import com.qiniu.droidutil.TVBoxUtil
import com.qiniu.logger.Logger
import com.qiniu.qassists.server.QAssistAccessibilityService
import com.qiniu.qbaseframe.QDialog
import com.qiniu.qbaseframe.adapter.QRecyclerViewBindAdapter
import com.qiniu.qbaseframe.adapter.QRecyclerViewBindHolder
import com.qiniu.qbaseframe.adapter.QRecyclerViewHolder
import com.qiniu.qbaseframe.ext.backGround
import com.qiniu.qbaseframe.vm.attachOwner
import com.qiniu.qpermission.ActivityStartWaitUtil
import com.qiniu.qpermission.QPermissionUtil
import com.qiniu.upd.base.BaseBindingActivity
import com.qiniu.upd.base.ViewLogActivity
import com.qiniu.upd.base.WebRouter
import com.qiniu.upd.base.ext.suspendShow
import com.qiniu.upd.base.ext.suspendShow3
import com.qiniu.upd.base.manager.AppCloneManager
import com.qiniu.upd.base.manager.AppLogger
import com.qiniu.upd.base.manager.SafelyRestartManager
import com.qiniu.upd.base.model.AppEvent
import com.qiniu.upd.base.ui.PrivacyPolicyDialog
import com.qiniu.upd.base.ui.TVInflaterFactory
import com.qiniu.upd.base.ui.TipDialog
import com.qiniu.upd.bzcomp_updater.APPUpdater
import com.qiniu.upd.module_worker.appclone.AppCloneDialog
import com.qiniu.upd.module_worker.appclone.AppCloneInstallUtil
import com.qiniu.upd.module_worker.databinding.ActivityWorkerBinding
import com.qiniu.upd.module_worker.databinding.ItemWorkerOperationMenuBinding
import com.qiniu.upd.module_worker.guidance.AppGuidanceDialog
import com.qiniu.upd.module_worker.guidance.WindowBean
import com.qiniu.upd.module_worker.view.QRCodeDialog
import com.qiniu.upd.sdk.Jarvis
import com.therouter.TheRouter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WorkerActivity : BaseBindingActivity<ActivityWorkerBinding>() {
    /**
     * viewModels() keeps this in the activity's ViewModelStore, so hasPermissionReq outlives
     * configuration changes while the activity itself is recreated.
     */
    private val viewModel: WorkerViewModel by viewModels()

    /**
     * Runs one suspending chain in the background scope, in a fixed order: an accessibility
     * prompt, then a notification-access prompt, then the guidance templates, then
     * SafelyRestartManager.startFloating. Each dialog is awaited before the next step starts.
     */
    private fun showGuid(windowBean: WindowBean) {
        lifecycleScope.backGround {
            doWork {
                this@WorkerActivity.apply {
                    // isOpen is a var because it is read again after the user returns from the
                    // accessibility settings, and the later steps use that fresh value.
                    var isTVApp = TVBoxUtil.isTvApp(this)
                    var isOpen = QAssistAccessibilityService.isEnabled(this)
                    if (!isTVApp && !isOpen) {
                        val dialog = TipDialog.TipBuild()
                            .isNeedCancelBtn(true)
                            .setContent("建议开启打工仔无障碍模式，app自动设置权限，自动更新，可使打工仔运行更稳定。")
                            .setNegativeText("取消")
                            .setPositiveText(getString(R.string.confirm))
                            .setTittle("辅助功能")
                            .autoDismiss(false).build()
                            .applyCancelable(false)
                        // Suspends until the dialog closes; a true result is treated as the
                        // positive button.
                        val isPositiveClick = dialog.suspendShow3(supportFragmentManager)
                        Log.d("AssistServer", "AssistServer isPositiveClick ${isPositiveClick}")
                        if (isPositiveClick) {
                            val accessibilityIntent =
                                Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            accessibilityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            ActivityStartWaitUtil.startActivityWaitResume(
                                this@WorkerActivity,
                                accessibilityIntent,
                            )
                            // Gives the system 1 s after the return from settings before the
                            // accessibility state is read again.
                            delay(1000)
                            isOpen = QAssistAccessibilityService.isEnabled(this)
                            Log.d("AssistServer", "AssistServer isOpen ${isOpen}")
                            // The stored flag lets the automatic permission run start only while
                            // guideAutoOpenPermission is still false. It is saved before
                            // Jarvis.autoOpenPermission is called, and the 6000 ms wait keeps the
                            // next dialog from appearing during that run.
                            if (isOpen && !SPUtils.get("AssistServer")
                                    .readBoolean("guideAutoOpenPermission", false)
                            ) {
                                SPUtils.get("AssistServer").saveData("guideAutoOpenPermission", true)
                                Jarvis.autoOpenPermission()
                                delay(1000 * 6)
                            }
                        }
                    }

                    // isOpen here is the value after the block above, so a user who has just
                    // enabled accessibility is not asked for notification access.
                    if (!isTVApp && !isOpen && !QPermissionUtil.isEnabledAccessNotification(this)) {
                        val dialog = TipDialog.TipBuild()
                            .isNeedCancelBtn(true)
                            .setContent("开启通知访问权限，可以使APP全天候稳定在线，请您务必开启")
                            .setNegativeText("取消")
                            .setPositiveText(getString(R.string.permission_dialog_Positive_text))
                            .setTittle("通知访问权限")
                            .autoDismiss(false).build()
                            .applyCancelable(false)
                        val isPositive = dialog.suspendShow3(supportFragmentManager)
                        if (isPositive) {
                            // Checked again because the permission may have been granted while the
                            // dialog was open.
                            if (!QPermissionUtil.isEnabledAccessNotification(this)) {
                                QPermissionUtil.requestAccessNotificationListener(this)
                            }
                        }
                    }

                    // Per template: on TV every template is skipped. With accessibility on,
                    // "setAutoStart" is skipped, and "batteryWhite" is always skipped. Example:
                    // non-TV, isOpen true, templates [setAutoStart, batteryWhite, other] shows
                    // only other. Null templates skip the loop entirely.
                    windowBean.templates?.forEach {
                        if ((isOpen && it.name == "setAutoStart") || isTVApp) {
                            Log.d("GuidanceDialog", "AppGuidanceDialog.show  skip -> ${it.name}")
                        } else if (it.name != "batteryWhite" && !isTVApp) {
                            Log.d("GuidanceDialog", "AppGuidanceDialog.show${it.name}")
                            AppGuidanceDialog.show(supportFragmentManager, it)
                        } else {
                            Log.d("GuidanceDialog", "AppGuidanceDialog.show  skip -> ${it.name}")
                        }
                    }
                    // Reached whatever the user chose above, and also on TV.
                    SafelyRestartManager.startFloating(this)
                }
            }
        }
    }

    /**
     * True while the first-entry permission chain runs. It is set just before that chain starts
     * and cleared in its onFinally on success or error.
     */
    var isPermissionFetching: Boolean = false
    override fun initView() {
        Log.d("WorkerActivity", " initView")
        attachOwner(viewModel, this)

        // statusView receives this activity's lifecycle callbacks.
        lifecycle.addObserver(binding.statusView)
        val adapter = OperationMenuAdapter()
        binding.ivGoViewLog.setOnClickListener {
            ViewLogActivity.checkOpen(this)
        }
        // The long-press entry to DebugActivity is wired only in debug builds.
        if (BuildConfig.DEBUG) {
            binding.ivGoViewLog.setOnLongClickListener {
                startActivity(Intent(this, DebugActivity::class.java))
                true
            }
        }
        binding.recyOperationMenu.layoutManager = LinearLayoutManager(this)
        binding.recyOperationMenu.adapter = adapter
        // position indexes adapter.data, which each uiState emission replaces through
        // setNewInstance.
        adapter.setOnItemClickListener { _, _, position ->
            val menu = adapter.data[position]
            when (menu.type) {
                MenuType.AUTOSTART -> {
                    AppLogger.onEvent(AppEvent.setting_toset_btn_click.name)
                    QPermissionUtil.openAutoStartSetting(this)
                }

                MenuType.BIND_DEV -> {
                    QRCodeDialog.newInstance("2")
                        .show(supportFragmentManager, "")
                }

                MenuType.BATTERY -> {//电池优化忽略
                    QPermissionUtil.checkIgnoringBatteryOptimizations(this, null)
                }

                MenuType.UPNP -> {
                    TheRouter.build(WebRouter.WebPage.path)
                        .withString(WebRouter.WebPage.keyStrUrl, "https://help.vendor.example/issue/upnp.html")
                        .navigation(this)
                }

                MenuType.APP_CLONE -> {
                    // Opens the clone only when the item has no action label and the clone is
                    // installed; any other case, including a non-empty actionStr, goes to the
                    // install flow.
                    if (menu.actionStr.isEmpty() && AppCloneManager.isInstallCloneApp()) {
                        AppCloneManager.openCloneApp(this)
                    } else {
                        AppCloneInstallUtil.installAppClone(this)
                    }
                }

                MenuType.NOTIFY_ACCESS -> {
                    // Passes applicationContext here, whereas showGuid passes the activity itself.
                    QPermissionUtil.requestAccessNotificationListener(applicationContext)
                }

                MenuType.ACCESSIBILITY -> {
                    // Runs in lifecycleScope, so the wait for settings is cancelled if the
                    // activity is destroyed.
                    lifecycleScope.launch {
                        var isOpen = QAssistAccessibilityService.isEnabled(this@WorkerActivity)
                        if (!isOpen) {
                            val accessibilityIntent =
                                Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            accessibilityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            ActivityStartWaitUtil.startActivityWaitResume(
                                this@WorkerActivity,
                                accessibilityIntent,
                            )
                            // Waits 500 ms here, not the 1000 ms used in showGuid, before reading
                            // the accessibility state again.
                            delay(500)
                            isOpen = QAssistAccessibilityService.isEnabled(this@WorkerActivity)
                            Log.d("AssistServer", "AssistServer isOpen ${isOpen}")
                            // The user came back without enabling the service, so no confirmation
                            // dialog is shown.
                            if (!isOpen) {
                                return@launch
                            }
                        }
                        // autoDismiss(true) closes the dialog on the positive click; the negative
                        // branch dismisses it explicitly.
                        TipDialog.TipBuild().isNeedCancelBtn(true)
                            .setContent("是否开始自动化检测权限？").setNegativeText("取消")
                            .setPositiveText("确认")
                            .setTittle("自动开权限").autoDismiss(true).build()
                            .applyCancelable(false).applyListener(object : QDialog.DialogInterface {
                                override fun onDialogNegativeClick(dialog: DialogFragment) {
                                    super.onDialogNegativeClick(dialog)
                                    dialog.dismiss()
                                }

                                override fun onDialogPositiveClick(
                                    dialog: DialogFragment,
                                    any: Any?
                                ) {
                                    super.onDialogPositiveClick(dialog, any)
                                    Jarvis.autoOpenPermission()
                                }

                                override fun onDismiss(fragment: DialogFragment) {
                                    super.onDismiss(fragment)
                                }
                            }).show(supportFragmentManager, "")
                    }
                }
            }
        }
        binding.ivQCode.setOnClickListener {
            QRCodeDialog.newInstance("3")
                .show(supportFragmentManager, "")
        }
        binding.tvRevenueStrategy.setOnClickListener {
            AppLogger.onEvent(AppEvent.revenue_enhancement_guide_btn_click.name)
            TheRouter.build(WebRouter.WebPage.path)
                .withString(WebRouter.WebPage.keyStrUrl, viewModel.revenueStrategyURL)
                .navigation(this)
        }

        // Not wrapped in repeatOnLifecycle, so this collection lives until the activity is
        // destroyed. Each emission redraws the status, menu, colours and alias in full.
        lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                binding.statusView.setUPDStatus(state.jarvisUIState)
                adapter.setNewInstance(state.menus)
                Logger.d("[WorkerUIState]   .uiState.collect ")

                // The page is blue for every state except OFFLINE and PAUSED_NET_MOBILE, which
                // turn it red. Only OFFLINE shows the network banner, so PAUSED_NET_MOBILE gives
                // red with no banner.
                if (state.jarvisUIState != JarvisUIState.OFFLINE && state.jarvisUIState != JarvisUIState.PAUSED_NET_MOBILE) {
                    binding.clPageBg.background =
                        ColorDrawable(Color.parseColor("#006BF8"))
                } else {
                    binding.clPageBg.background =
                        ColorDrawable(Color.parseColor("#EA382B"))
                }
                if (state.jarvisUIState == JarvisUIState.OFFLINE) {
                    binding.llNetNotAvailable.visibility = View.VISIBLE
                } else {
                    binding.llNetNotAvailable.visibility = View.GONE
                }

                // The revenue strategy link and the QR code button are mutually exclusive.
                if (state.hasRevenueStrategyURL) {
                    binding.tvRevenueStrategy.isVisible = true
                    binding.ivQCode.isVisible = false
                } else {
                    binding.tvRevenueStrategy.isVisible = false
                    binding.ivQCode.isVisible = true
                }
                binding.tvNodeAlias.text = state.nodeRemark
            }
        }

        lifecycleScope.launch {
            // Effects are collected only while at least STARTED; collection stops below that and
            // restarts on the next start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiEffect.collect { effect ->
                    if (effect is WorkerUiEffect.ShowAppGuide) {
                        showGuid(effect.windowBean)
                    } else if (effect is WorkerUiEffect.ShowAppCloneDialog) {
                        AppCloneDialog.show(supportFragmentManager)
                    }
                }
            }
        }

        // The permission chain runs only while hasPermissionReq is false. That flag is set only at
        // the end of a chain that succeeds, so a chain that throws leaves it false and a later
        // initView runs the chain again.
        if (viewModel.hasPermissionReq) return
        // Set before the background work so that any onResume during the chain skips its own
        // checks.
        isPermissionFetching = true
        lifecycleScope.backGround {
            doWork {
                //检测虚拟id
                with(AndroidVirtualIDUIHelper) { this@WorkerActivity.checkAndroidVirtualID() }
                //隐私政策提醒
                PrivacyPolicyDialog.tryShow2(supportFragmentManager)
                //忽略电池优化
                QPermissionUtil.checkIgnoringBatteryOptimizations(this@WorkerActivity)
                //动态获取读写sd卡权限
                QPermissionUtil.requestPermission(
                    this@WorkerActivity,
                    listOf(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_PHONE_STATE
                    )
                )
                //动态获取通知权限
                if (!QPermissionUtil.isNotificationPermission(this@WorkerActivity)) {
                    val dialog = TipDialog.TipBuild()
                        .isNeedCancelBtn(true)
                        .setContent(getString(R.string.tip_permission_notification))
                        .setNegativeText(getString(R.string.permission_dialog_negative_text))
                        .setPositiveText(getString(R.string.permission_dialog_Positive_text))
                        .setTittle(getString(R.string.permission_notify))
                        .build()
                        .applyCancelable(false)
                    // The result is ignored; the call only waits for the dialog to close.
                    dialog.suspendShow(supportFragmentManager)
                }
                //开启使用量统计权限
                if (!TVBoxUtil.isTvApp(this@WorkerActivity) && !QPermissionUtil.checkUsagePermission(
                        this@WorkerActivity
                    )
                ) {
                    val dialog = TipDialog.TipBuild()
                        .isNeedCancelBtn(true)
                        .setContent("请开启使用量统计权限")
                        .setNegativeText(getString(R.string.cancel))
                        .setPositiveText(getString(R.string.permission_dialog_Positive_text))
                        .setTittle("提示")
                        .build()
                        .applyCancelable(false)
                    dialog.suspendShow(supportFragmentManager)
                    // Opens the usage settings after the dialog, whichever button was pressed.
                    QPermissionUtil.goUsagePermission(this@WorkerActivity)
                }
                //request notify
                QPermissionUtil.checkNotificationPermission(this@WorkerActivity)

                // Marked done only after every step above has returned without an error.
                viewModel.hasPermissionReq = true
                viewModel.checkStartAppGuidancePage()
            }
            catchError {
               Log.d("WorkerActivity", " requestPermission--catchError")
            }
            onFinally {
                isPermissionFetching = false
                Log.d("WorkerActivity", " requestPermission--onFinally")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The factory must be set before super.onCreate: AppCompat installs its own factory there,
        // and a LayoutInflater accepts a factory only once.
        val layoutInflater = LayoutInflater.from(this)
        LayoutInflaterCompat.setFactory2(
            layoutInflater, TVInflaterFactory(delegate)
        )
        super.onCreate(savedInstanceState)
        // On TV the view model is asked to check starting Jarvis as soon as the activity is
        // created.
        if (TVBoxUtil.isTvApp(applicationContext)) {
            viewModel.checkStartJarvis()
        }
    }

    /**
     * The back key never finishes this activity. It launches the HOME intent in a new task, so the
     * activity stays in its task behind the launcher. Other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 判断按下的是否是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 表示当前按返回键，希望直接返回到桌面，而不是finish
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(startMain)
            //return true表示返回键的事件就此终止
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // With a null or empty node ID nothing below runs, including fetchUIState and the update
        // check.
        if (TextUtils.isEmpty(Jarvis.getNodeID())) {
            return
        }
        Log.d("WorkerActivity", "onResume")
        // Skipped while the first-entry chain runs, because that chain ends with its own
        // checkStartAppGuidancePage call.
        if (!isPermissionFetching) {
            QPermissionUtil.checkIgnoringBatteryOptimizations2(this, 2000)
            viewModel.checkStartAppGuidancePage()
            AppCloneInstallUtil.refreshAppCloneInfo()
        }
        // Runs on every resume that passes the node ID check, whether or not the permission chain
        // is running.
        viewModel.fetchUIState()
        APPUpdater.check()
    }

    class OperationMenuAdapter :
        QRecyclerViewBindAdapter<OperationMenu, ItemWorkerOperationMenuBinding>() {
        /**
         * The action label shows only for a non-empty actionStr. A disabled item hides ivGo with
         * INVISIBLE rather than GONE, so the row layout does not shift.
         */
        override fun convertViewBindHolder(
            helper: QRecyclerViewBindHolder<ItemWorkerOperationMenuBinding>,
            item: OperationMenu
        ) {
            if (item.actionStr.isNotEmpty()) {
                helper.binding.tvAction.isVisible = true
            } else {
                helper.binding.tvAction.isVisible = false
            }
            helper.binding.tvAction.text = item.actionStr
            helper.binding.ivIcon.setImageResource(item.iconRes)
            helper.binding.tvTitle.text = item.tittle
            helper.binding.tvDesc.text = item.desc
            helper.binding.tvIncomeTip.text = item.income
            if (item.enable) {
                helper.binding.ivGo.visibility = View.VISIBLE
            } else {
                helper.binding.ivGo.visibility = View.INVISIBLE
            }
        }

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): QRecyclerViewHolder {
            val holder = super.onCreateDefViewHolder(parent, viewType)
            // The listener is attached once per holder at creation, so recycled holders keep it.
            // Focused rows scale to 1.1 and return to 1 on focus loss, which shows the focus under
            // D-pad navigation.
            holder.itemView.setOnFocusChangeListener { view, hasFocus ->
                Log.d("TVFocus", "  TVRecyclerView  $view $hasFocus")
                if (hasFocus) {
                    ViewCompat.animate(view).scaleX(1.1f).scaleY(1.1f).start()
                } else {
                    ViewCompat.animate(view).scaleX(1f).scaleY(1f).start()
                }
            }
            return holder
        }
    }
}
