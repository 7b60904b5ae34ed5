/*
 * Static entry point that configures logging and derives the node ID in init, then starts, binds,
 * stops and queries the UPDService process through one shared ServiceStatusHolder. init must run
 * first: it stores the config that start reads, and it sets the node ID. If the node ID is
 * missing, start returns false. In the app's main process, state comes from the holder's binding.
 * In other processes, state is inferred from whether the :UPDService process exists. Listener
 * registration, remote queries and log upload are passed on to the holder.
 */
package com.qiniu.upd.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.upd.core.Interface;
import com.qiniu.upd.core.NotificationUtil;
import com.qiniu.upd.core.UPDService;
import com.qiniu.upd.core.logger.LogImpl;
import com.qiniu.upd.core.util.DeviceUtils;
import com.qiniu.upd.core.util.NodeIDUtil;
import com.qiniu.upd.core.util.ProcessUtils;
import com.qiniu.upd.core.util.Utils;

public class Jarvis {
    /**
     * Device-derived node IDs are cut to this many characters before any configured suffix
     * replaces their tail.
     */
    public static final int NODE_ID_LENGTH = 32;
    private static final int NODE_ID_SUFFIX_LENGTH = 3;
    /**
     * Single holder used by every static method; it owns the binding, the cached state and the
     * listener list.
     */
    private static final ServiceStatusHolder statusHolder = new ServiceStatusHolder();
    private static JarvisConfig sdkConfig = null;
    private static boolean isInit = false;

    public static void autoOpenPermission() throws RemoteException {
        statusHolder.autoOpenPermission();
    }

    /**
     * @return 返回自动以任务服务的连接状态
     */
    public static JarvisState getJarvisState() {
        // A null context means statusHolder.init never ran, either because init was not called or
        // because it returned early without a usable device ID.
        if (statusHolder.context == null) {
            return JarvisState.IDLE;
        }
        // Only the main process binds and tracks status, so other processes can report only
        // RUNNING or IDLE, never OFFLINE.
        if (ProcessUtils.isMainProcess()) {
            return statusHolder.status;
        } else {
            if (statusHolder.isUPDProcessesRunning(statusHolder.context)) {
                return JarvisState.RUNNING;
            } else {
                return JarvisState.IDLE;
            }
        }
    }

    public static String getNodeID() {
        return NodeIDUtil.nodeID;
    }

    /**
     * @return 返回自动力节点的备注
     */
    public static String getNodeRemark() {
        return statusHolder.getNodeRemark();
    }

    /**
     * @return 返回缓存的节点状态
     */
    public static NodeState getNodeState() {
        return statusHolder.getNodeState();
    }

    public static String getVendorID() {
        return statusHolder.getVendorID();
    }

    /**
     * 初始化SDK
     */
    public static void init(Application app, JarvisConfig config) {
        // Set before any check, so it stays true even when init throws or returns early.
        isInit = true;
        Utils.init(app);
        LogImpl.logcatLocal = config.debug;
        if (!TextUtils.isEmpty(config.logDir)) {
            LogImpl.dir = config.logDir;
        }
        sdkConfig = config;
        // Checked after sdkConfig is stored, so a call that throws here still leaves the config in
        // place.
        if (TextUtils.isEmpty(config.nodeIDPrefix)) {
            throw new RuntimeException("node id prefix is empty");
        }
        String androidId = DeviceUtils.getAndroidID();
        // 没有可用的 androidId 时，需要有虚拟 ID 才能生成节点 ID
        if (TextUtils.isEmpty(androidId) || androidId.startsWith("00000")) {
            // With no usable Android ID and no virtual ID, init returns before the node ID, logger
            // and holder are set up; start then returns false.
            if (TextUtils.isEmpty(DeviceUtils.getRandomVirtualID())) {
                return;
            }
        }
        String nodeID = DeviceUtils.getUniqueDeviceId(config.nodeIDPrefix);
        // Keeps the first 32 characters of the generated ID.
        nodeID = nodeID.substring(0, NODE_ID_LENGTH);
        if (TextUtils.isEmpty(config.nodeIDSuffix)) {
            NodeIDUtil.nodeID = nodeID;
        } else {
            // For example, suffix "X7Q" keeps the first 29 characters of the 32 and appends X7Q; a
            // longer suffix makes the ID longer than 32.
            NodeIDUtil.nodeID = replaceLastThreeChars(nodeID, config.nodeIDSuffix);
        }
        LogImpl.init();
        statusHolder.init(app);
    }

    public static boolean isIsInit() {
        return isInit;
    }

    /**
     * True only inside either of the two service processes, each named as the package name plus
     * its suffix.
     */
    public static boolean isJarvisProcess(Context context) {
        return ProcessUtils.getCurrentProcessName().equals(context.getPackageName() + ":UPDService")
                || ProcessUtils.getCurrentProcessName().equals(context.getPackageName() + ":AgentService");
    }

    public static boolean isProcessesRunning(Context context) {
        return statusHolder.isUPDProcessesRunning(context);
    }

    /**
     * 注册状态监听器
     */
    public static void registerStatusListener(JarvisListener listener) {
        statusHolder.listeners.add(listener);
    }

    private static String replaceLastThreeChars(String str, String replacement) {
        // Null or strings shorter than three characters are returned unchanged.
        if (str != null && str.length() >= NODE_ID_SUFFIX_LENGTH) {
            return str.substring(0, str.length() - NODE_ID_SUFFIX_LENGTH) + replacement;
        }
        return str;
    }

    /**
     * 启动 任务执行服务服务
     */
    public static boolean start(Context context) {
        String nodeID = Jarvis.getNodeID();
        // An empty node ID means init did not finish, so nothing is started.
        if (TextUtils.isEmpty(nodeID)) {
            return false;
        }
        boolean isMainProcess = ProcessUtils.isMainProcess();
        Intent intent = new Intent(context, UPDService.class);
        if (sdkConfig.notificationProvider != null) {
            intent.putExtra("notificationConfig", sdkConfig.notificationProvider.create(context));
        }
        if (!TextUtils.isEmpty(sdkConfig.appID)) {
            intent.putExtra(Interface.EXTRA__ACCESS_KEY, sdkConfig.appID);
        }
        if (!TextUtils.isEmpty(sdkConfig.appSalt)) {
            intent.putExtra(Interface.EXTRA__SECRET_KEY, sdkConfig.appSalt);
        }
        if (!TextUtils.isEmpty(sdkConfig.uidForAutoBind)) {
            intent.putExtra(Interface.EXTRA_UID_AUTO_BIND, sdkConfig.uidForAutoBind);
        }
        intent.putExtra(Interface.EXTRA__LOG_DIR, sdkConfig.logDir);
        intent.putExtra(Interface.EXTRA__DEBUG, sdkConfig.debug);
        intent.putExtra(Interface.EXTRA__ENV_TYPE, sdkConfig.envType);
        intent.putExtra(Interface.EXTRA__NODE_ID, NodeIDUtil.nodeID);
        intent.putExtra(Interface.EXTRA_APP_CHANNEL, sdkConfig.appChannel);
        intent.putExtra(Interface.EXTRA_ANT_PATH, sdkConfig.antPath);
        Log.d("app-cost", "Jarvis try start &&&&&&&&&&&&&&&&&&&&&&&&");
        if (isMainProcess) {
            // In the main process the service is started and bound only when status is IDLE or its
            // process is gone; true reports that this start was issued.
            if (statusHolder.status == JarvisState.IDLE || !statusHolder.isUPDProcessesRunning(context)) {
                intent.putExtra(UPDService.KEY_START_BY_APP, true);
                NotificationUtil.startForegroundService(context.getApplicationContext(), intent);
                statusHolder.bindServer(context.getApplicationContext());
                return true;
            }
        } else {
            // Other processes only start the service without binding, and fall through to return
            // false.
            if (!statusHolder.isUPDProcessesRunning(context)) {
                NotificationUtil.startForegroundService(context.getApplicationContext(), intent);
            }
        }
        return false;
    }

    public static void stop(Context context) {
        // Only the main process holds the binding, so stop does nothing elsewhere.
        if (!ProcessUtils.isMainProcess()) {
            return;
        } else {
            // unbindServer sets needStop, which stops the disconnect callbacks from calling start
            // again.
            statusHolder.stopServer(context.getApplicationContext());
            statusHolder.unbindServer(context.getApplicationContext());
        }
    }

    public static void unregisterStatusListener(JarvisListener listener) {
        statusHolder.listeners.remove(listener);
    }

    public static void upLoadLog(String fileUrl, UpLoadLogCallback callback) {
        statusHolder.upLoadLog(fileUrl, callback);
    }
}
