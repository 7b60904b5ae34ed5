package com.qiniu.upd.module_worker

import android.app.Application
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewModelScope
import com.qiniu.droidutil.ActivityManager
import com.qiniu.droidutil.JsonUtils
import com.qiniu.droidutil.NetworkStateUtil
import com.qiniu.droidutil.SPUtils
import com.qiniu.droidutil.Scheduler
import com.qiniu.droidutil.TVBoxUtil
import com.qiniu.logger.Logger
import com.qiniu.qassists.server.QAssistAccessibilityService
import com.qiniu.qbaseframe.ext.backGround
import com.qiniu.qbaseframe.vm.QViewModel
import com.qiniu.qpermission.QPermissionUtil
import com.qiniu.upd.base.APPConfig
import com.qiniu.upd.base.http.RetrofitManager
import com.qiniu.upd.base.manager.AppLogger
import com.qiniu.upd.base.model.AppEvent
import com.qiniu.upd.base.utils.CustomOSUtils
import com.qiniu.upd.module_worker.api.GuidanceService
import com.qiniu.upd.module_worker.appclone.AppCloneInstallUtil
import com.qiniu.upd.module_worker.guidance.WindowBean
import com.qiniu.upd.sdk.Jarvis
import com.qiniu.upd.sdk.JarvisListener
import com.qiniu.upd.sdk.JarvisState
import com.qiniu.upd.sdk.NodeState
import java.util.LinkedList
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow

class WorkerViewModel(
    application: Application
) : QViewModel(application), DefaultLifecycleObserver {

    /***************************************** 引导页 *****************************************/

    private var hasAppGuidancePage = false
    private var isNodeRegisterOk = false
    var hasPermissionReq = false

    /**
     * 检查并启动 应用引导页面
     */
    fun checkStartAppGuidancePage() {

        val currentFrgActivity = ActivityManager.currentFragmentActivity()
        val currentSimpleName = currentFrgActivity?.javaClass?.simpleName ?: ""
        val currentLifecycleState = currentFrgActivity?.lifecycle?.currentState

        Logger.info(
            "checkStartAppGuidancePage ${hasAppGuidancePage} ${isNodeRegisterOk}   ${hasPermissionReq}  $currentSimpleName "
        )
        // The guidance is only requested while WorkerActivity is in front and at least RESUMED,
        // and only once the node is registered and permissions have been requested.
        if (currentSimpleName != "WorkerActivity") return
        if (currentLifecycleState?.isAtLeast(Lifecycle.State.RESUMED) != true) return
        if (hasAppGuidancePage) return
        if (isNodeRegisterOk && hasPermissionReq) {
            // The guidance request is a network call, so it runs off the main thread.
            viewModelScope.backGround {
                doWork {
                    val guidanceService = RetrofitManager.create(GuidanceService::class.java)
                    val windowBean: WindowBean = guidanceService.claimAppGuidance(
                        Jarvis.getNodeID(),
                        APPConfig.APP_CHANNEL,
                        CustomOSUtils.getCustomOS(Build.BRAND),
                        CustomOSUtils.getCustomOSVersion(Build.BRAND)
                    )
                    Logger.info(
                        "AppGuidanceActivity   windowBean ${
                            JsonUtils.toJson(
                                windowBean
                            )
                        }"
                    )

                    // UPnP is on only when the server sends a "configUPnP" template. It is saved
                    // before the effect is sent, so later fetchUIState passes show or hide the
                    // UPNP menu to match.
                    var configUpnp = false
                    windowBean.templates?.let {
                        for (guidanceModule in it) {
                            when (guidanceModule.name) {
                                "configUPnP" -> {
                                    configUpnp = true
                                }
                                else -> {

                                }
                            }
                        }
                    }
                    saveUpnpEnable(configUpnp)

                    _uiEffect.send(WorkerUiEffect.ShowAppGuide(windowBean))
                }
            }
        }
    }
    /******************************************** UI 渲染 ********************************************/

    val revenueStrategyURL = when (APPConfig.APP_CHANNEL) {
        "xdn" -> "https://help.vendor.example/private/appstrategy.html"
        "mgy" -> "https://www.partner.example"
        "clientapk" -> "https://help.vendor.example/private/appstrategy.html"
        else -> ""
    }

    val isTvApp by lazy { TVBoxUtil.isTvApp(appContext()) }

    //界面上入口状态
    private val _status by lazy {
        val nodeState = Jarvis.getNodeState()
        val bindAlreadySuccess = nodeState == NodeState.RUNNING
        val bindMenuSettings = mutableListOf<OperationMenu>()
        bindMenuSettings.add(
            OperationMenu(
                MenuType.BIND_DEV,
                application.getString(if (bindAlreadySuccess) R.string.bind_dev_already else R.string.bind_dev),
                application.getString(R.string.bind_dev_tip),
                !bindAlreadySuccess,
                R.mipmap.ic_bind_dev,
                "",
                if (bindAlreadySuccess) 5 else 0,
            )
        )
        // TV builds leave out the accessibility and autostart menus. fetchUIState uses ?. on
        // ACCESSIBILITY to allow for that.
        if (!isTvApp) {
            bindMenuSettings.add(
                OperationMenu(
                    MenuType.ACCESSIBILITY,
                    appContext().getString(R.string.permission_accessibility),
                    appContext().getString(R.string.tip_permission_accessibility),
                    QAssistAccessibilityService.isEnabled(appContext()),
                    R.mipmap.ic_accessibility,
                    "非常重要",
                    1
                )
            )
            bindMenuSettings.add(
                OperationMenu(
                    MenuType.AUTOSTART,
                    application.getString(R.string.auto_start),
                    application.getString(R.string.tip_permission_auto_start),
                    true,
                    R.mipmap.ic_toggle_on_rectangle,
                    "收益+30%",
                    2
                )
            )
        }
        // Passing false matters here: with true, refreshJarvisUiState would read _status.value
        // while _status is still being built by this lazy block.
        val jarvisUIState = refreshJarvisUiState(false)
        val strategyURLValid
                = revenueStrategyURL.isNotEmpty()
        val nodeRemark = checkNodeRemark()
        MutableStateFlow(
            WorkerUIState(
                jarvisUIState,
                bindMenuSettings, hasRevenueStrategyURL = strategyURLValid, nodeRemark = nodeRemark
            )
        )
    }
    /**
     * Assigning from the lazy _status forces it to build during construction, before
     * refreshScheduler, the listeners and init exist.
     */
    val uiState: StateFlow<WorkerUIState> = _status
    /**
     * A Channel() with no capacity suspends send until a collector takes the effect. receiveAsFlow
     * hands each effect to only one collector.
     */
    internal val _uiEffect = Channel<WorkerUiEffect>()
    val uiEffect = _uiEffect.receiveAsFlow()
    private fun checkNodeRemark(): String {
        var nodeRemark = Jarvis.getNodeRemark()
        // A null or empty remark falls back to the app name.
        if (TextUtils.isEmpty(nodeRemark)) {
            nodeRemark = appContext().getString(R.string.app_name)
        }
        return nodeRemark
    }

    private var lastCallRefreshAppClone = 0L
    private val refreshScheduler = Scheduler(180_000, viewModelScope) {
        val now = System.currentTimeMillis()
        // lastCallRefreshAppClone starts at 0, so the first tick always refreshes. After that, the
        // clone info refreshes at most once per 600_000 ms, while the UI state is fetched on every
        // tick.
        if (now - lastCallRefreshAppClone > 600_000) {
            AppCloneInstallUtil.refreshAppCloneInfo()
            lastCallRefreshAppClone = now
        }
        fetchUIState()
    }

    private val networkChangeListener = object : NetworkStateUtil.NetworkChangeListener {
        override fun onNetworkChange(newState: NetworkStateUtil.NetworkState) {
            fetchUIState()
        }
    }
    private val serviceStatusListener = object : JarvisListener {
        override fun onJarvisStateChange(updState: JarvisState) {
            fetchUIState()
        }

        override fun onNodeStateChange(nodeState: NodeState) {
            Log.d("JarvisListener", "WorkerViewModel  onNodeStateChange $nodeState")
            // Any node state change counts as registration done, so the guidance check is run
            // again here.
            isNodeRegisterOk = true
            fetchUIState()
            checkStartAppGuidancePage()
        }

        override fun onNodeAliasChange(nodeAlias: String) {
            fetchUIState()
        }


        override fun onExtraMsg(cmd: String, data: String?) {
        }

        override fun onError(code: Int, msg: String) {
        }

    }

    private fun findOperationMenu(type: MenuType): OperationMenu? {
        // This searches the menus of the state already published, not the list being rebuilt in
        // fetchUIState. Each type is checked once per pass, so an entry added in this pass is not
        // looked up again.
        for (operationMenu in _status.value.menus) {
            if (operationMenu.type == type) {
                return operationMenu
            }
        }
        return null
    }
    init {
        AppCloneInstallUtil.initCache()
        val nodeState = Jarvis.getNodeState()
        // Both REGISTERED and RUNNING count as registered here, while the bind menu treats only
        // RUNNING as bound.
        if (nodeState == NodeState.RUNNING || nodeState == NodeState.REGISTERED) {
            isNodeRegisterOk = true
        }
        Log.d("WorkerViewModel", " initNodeState--${nodeState.name}")
        refreshScheduler.start(false)

        Jarvis.registerStatusListener(serviceStatusListener)
        NetworkStateUtil.addNetworkChangeListener(networkChangeListener)
        // On TV builds Jarvis is not started from here.
        if (!TVBoxUtil.isTvApp(application)) {
            checkStartJarvis()
        }
        AppCloneInstallUtil.showDialogCall = {
            // send suspends, so this plain callback has to start a coroutine.
            viewModelScope.launch {
                _uiEffect.send(WorkerUiEffect.ShowAppCloneDialog)
            }
        }
        AppCloneInstallUtil.stateChangeCall = {
            fetchUIState()
        }

    }

    //应用内检查并启动Jarvis
    fun checkStartJarvis() {
        if (Jarvis.getJarvisState() != JarvisState.RUNNING) {
            Jarvis.start(getApplication<Application>())
        }
    }

    fun fetchUIState() {
        val currenUiState = _status.value
        val nodeState = Jarvis.getNodeState()

        val bindAlreadySuccess = nodeState == NodeState.RUNNING
        // BIND_DEV is always added when _status is built and fetchUIState never removes it, so
        // this lookup cannot be null.
        val bindDevMenu = findOperationMenu(MenuType.BIND_DEV)!!
        bindDevMenu.enable = !bindAlreadySuccess
        bindDevMenu.index = if (bindAlreadySuccess) 5 else 0

        val accessibilityEnabled = QAssistAccessibilityService.isEnabled(appContext())
        findOperationMenu(MenuType.ACCESSIBILITY)?.apply {
            enable = !accessibilityEnabled
            tittle =
                if (accessibilityEnabled) appContext().getString(R.string.permission_accessibility_has_open)
                else appContext().getString(R.string.permission_accessibility)
        }
        // The menus go into a fresh list so adding and removing entries leaves the list in the
        // current state untouched. The menu objects themselves are changed in place and shared
        // with that state.
        val changeMenuList = LinkedList<OperationMenu>()
        changeMenuList.addAll(currenUiState.menus)

        if (AppCloneInstallUtil.appCloneState.canShow) {
            val appCloneMenu = findOperationMenu(MenuType.APP_CLONE)
                ?: OperationMenu(
                    MenuType.APP_CLONE,
                    appContext().getString(R.string.app_clone),
                    appContext().getString(R.string.app_clone_tip),
                    true, R.mipmap.ic_app_clone, "", -1
                ).also {
                    changeMenuList.add(it)
                }
            appCloneMenu.actionStr = AppCloneInstallUtil.appCloneState.tip
            Logger.info("[WorkerUIState]   appCloneMenu.actionStr  ${appCloneMenu.actionStr}")
        } else {
            findOperationMenu(MenuType.APP_CLONE)?.apply {
                changeMenuList.remove(this)
            }
        }

        // The battery and notification menus are also hidden on TV or once the permission is
        // granted. If the permission is later revoked, the menu is added again.
        if (   QPermissionUtil.isIgnoringBatteryOptimizations(appContext()) //已忽略电池优化
            || isTvApp
        ) {
            findOperationMenu(MenuType.BATTERY)?.apply {
                changeMenuList.remove(this)
            }
        } else {
            // Menus are added only when missing, so repeated refreshes never create duplicates.
            if (findOperationMenu(MenuType.BATTERY) == null) {
                changeMenuList.add(OperationMenu(
                    MenuType.BATTERY,
                    appContext().getString(R.string.ignoring_battery),
                    appContext().getString(R.string.tip_permission_ignoring_battery),
                    true,
                    R.mipmap.ic_ignoring_battery,
                    "收益+10%",
                    1
                ))
            }
        }
        if (!getUpnpEnable()) {
            val upnpMenu = findOperationMenu(MenuType.UPNP)
            if (upnpMenu != null) {
                changeMenuList.remove(upnpMenu)
            }
        } else {
            if (findOperationMenu(MenuType.UPNP) == null) {
                changeMenuList.add(OperationMenu(
                    MenuType.UPNP,
                    getApplication<Application>().getString(R.string.open_upnp),
                    getApplication<Application>().getString(R.string.tip_open_upnp),
                    true,
                    R.mipmap.ic_go_upnp,
                    "收益+100%",
                    4
                ))
            }
        }

        if (   QPermissionUtil.isEnabledAccessNotification(appContext()) //通知权限
            || isTvApp
            ) {
            findOperationMenu(MenuType.NOTIFY_ACCESS)?.apply {
                changeMenuList.remove(this)
            }
        } else {
            if (findOperationMenu(MenuType.NOTIFY_ACCESS) == null) {
                changeMenuList.add(OperationMenu(
                    MenuType.NOTIFY_ACCESS,
                    appContext().getString(R.string.permission_notify_access),
                    appContext().getString(R.string.tip_permission_notify_access),
                    true,
                    R.mipmap.ic_notify_access,
                    "稳定在线",
                    2
                ))
            }
        }

        Logger.d("[WorkerUIState]    _status.value ")
        // Sorting happens after every add and remove, so new entries take their place in the order
        // too.
        changeMenuList.sort()
        _status.value = WorkerUIState(
            refreshJarvisUiState(true),
            changeMenuList,
            revenueStrategyURL.isNotEmpty(),
            checkNodeRemark()
        )
    }


    internal fun refreshJarvisUiState(reportEvent: Boolean): JarvisUIState {
        val jarvisState = Jarvis.getJarvisState()
        val jarvisUIState = when (jarvisState) {
            JarvisState.RUNNING -> {
                val networkState = NetworkStateUtil.getNetworkState()
                if (networkState.isAvailable) {
                    // A mobile network shows as paused even though Jarvis is running.
                    if (networkState.isMOBILE()) {
                        JarvisUIState.PAUSED_NET_MOBILE
                    } else {
                        JarvisUIState.RUNNING
                    }
                } else {
                    JarvisUIState.OFFLINE
                }
            }

            JarvisState.OFFLINE -> JarvisUIState.OFFLINE
            else -> JarvisUIState.IDLE
        }
        // The reportEvent check comes first so _status.value is never read during the first build,
        // and the event fires only when the shown state actually changes.
        if (reportEvent && jarvisUIState != _status.value.jarvisUIState) {
            AppLogger.onEvent(
                AppEvent.state_update.name, hashMapOf(
                    "state" to "${jarvisUIState.eventID}",
                )
            )
        }
        return jarvisUIState
    }


    /************************************* SP数据 *************************************/
    internal fun saveUpnpEnable(upnpEnable: Boolean) {
        SPUtils.get("WorkerViewModel").saveData("upnpEnable", upnpEnable)
    }

    /**
     * This reads the same SP file and key as saveUpnpEnable. The default false keeps UPNP hidden
     * until the guidance reply has been saved.
     */
    fun getUpnpEnable(): Boolean {
        return SPUtils.get("WorkerViewModel")
            .readBoolean("upnpEnable", false)
    }

    /**
     * The same listener objects that init registered are unregistered here. The util callbacks are
     * set to null so they stop holding lambdas that capture this ViewModel.
     */
    override fun onCleared() {
        Jarvis.unregisterStatusListener(serviceStatusListener)
        NetworkStateUtil.removeNetworkChangeListener(networkChangeListener)
        AppCloneInstallUtil.stateChangeCall = null
        AppCloneInstallUtil.showDialogCall = null
        super.onCleared()
    }

}
