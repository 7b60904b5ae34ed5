/*
 * Acts both as the ServiceConnection for binding UPDService and as the binder callback that the
 * service calls back through. After connecting, it registers itself with the JarvisServer via
 * bindLocal. Pushed commands then arrive in onNotify. Status, node state, remark and vendor ID are
 * cached in fields and, except status, in the JARVIS preferences store. Getters check memory, then
 * preferences, then the remote service. Listener callbacks are posted to a Handler on the
 * constructing thread's Looper. When the binding is lost it is restarted through Jarvis.start
 * unless unbindServer set needStop.
 */
package com.qiniu.upd.sdk;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qiniu.logger.Logger;
import com.qiniu.upd.core.Interface;
import com.qiniu.upd.core.JarvisClient;
import com.qiniu.upd.core.JarvisServer;
import com.qiniu.upd.core.UPDService;
import com.qiniu.upd.core.event.EventErrorOccurred;
import com.qiniu.upd.core.util.GsonUtils;
import com.qiniu.upd.core.util.ProcessUtils;
import com.qiniu.upd.core.util.SPUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class ServiceStatusHolder extends JarvisClient.Stub implements ServiceConnection {
    /**
     * Suffix of the service process; combined with the package name in init to form
     * processFullName.
     */
    private static final String processName = ":UPDService";
    private String processFullName = "";
    private boolean isConnected = false;


    private static final String SP_NAME = "JARVIS";
    private static final String SP_KEY_NODE_STATE = "Node_State";
    private static final String SP_KEY_NODE_ALIAS = "Node_Alias";
    private static final String SP_KEY_VENDOR_ID = "VendorID";


    public JarvisState status = JarvisState.IDLE;
    private NodeState nodeState = NodeState.IDLE;
    public final LinkedList<JarvisListener> listeners = new LinkedList<>();

    JarvisServer serviceMessenger = null;
    Context context = null;
    /**
     * Set by unbindServer and cleared by bindServer; while true, a lost binding is not restarted.
     */
    private boolean needStop = false;

    private String nodeRemark = "";
    private String vendorID = "";

    private final Handler mainHandler;
    {
        // Construction throws NullPointerException on a thread without a Looper, and listener
        // callbacks later run on that same thread.
        Looper l = Looper.myLooper();
        Objects.requireNonNull(l);
        mainHandler = new Handler(l);
    }

    private final BroadcastReceiver wakeUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A wake-up broadcast only rebinds when no connection is currently held.
            if (isConnected) {
                return;
            }
            Logger.d("[ServiceStatusHolder]  -on WakeUpReceiver ");
            bindServer(context.getApplicationContext());
        }
    };

    private void disPathStatus(JarvisState jarvisState) {
        Logger.d("[ServiceStatusHolder]  -disPathStatus new " + jarvisState.name() + " now " + status.name());

        // Repeated states are dropped, so listeners see each change once.
        if (status == jarvisState) {
            return;
        }
        // Status changes at once on the calling thread, while listeners receive the captured state
        // later on mainHandler.
        status = jarvisState;
        mainHandler.post(() -> {
            for (JarvisListener listener : listeners) {
                listener.onJarvisStateChange(jarvisState);
            }
        });
    }


    public void autoOpenPermission() throws RemoteException {
        // Silently ignored when not connected.
        if (serviceMessenger == null) return;
        Map<String, String> params = new HashMap<>();
        serviceMessenger.sendCMD(Interface.CMD_REQUEST_PERMISSION_ASSIST, params);
    }

    public void bindServer(Context context) {
        // Clears any stop request so later disconnects restart the service again.
        needStop = false;
        try {
            // Drops any earlier binding first so this object is never bound twice; unbinding when
            // not bound throws, which is caught and logged.
            context.unbindService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info("[ServiceStatusHolder]  -bindServer ");
        Intent intent = new Intent(context, UPDService.class);
        // Without BIND_AUTO_CREATE the binding does not create the service, which is why
        // Jarvis.start starts it as a foreground service first.
        context.bindService(intent, this, Context.BIND_IMPORTANT);
    }

    public void bindWakeUpReceiver(Context context) {
        Logger.d("[ServiceStatusHolder]  -bindWakeUpReceiver processFullName:" + processFullName);
        IntentFilter wakeUpFilter = new IntentFilter();
        wakeUpFilter.addAction(UPDService.ACTION_WAKE_UP);
        // From API 34 a runtime receiver must say whether other apps may reach it; the wake-up
        // comes from this app's own UPDService process.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(wakeUpReceiver, wakeUpFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wakeUpReceiver, wakeUpFilter);
        }
    }

    /**
     * Looks in memory, then preferences, then a blocking call to the service. A remote null is
     * stored as empty, so the lookup is retried on the next call.
     */
    public String getNodeRemark() {
        if (TextUtils.isEmpty(nodeRemark)) {
            nodeRemark = SPUtils.getInstance(SP_NAME).getString(SP_KEY_NODE_ALIAS, "");
        }
        if (TextUtils.isEmpty(nodeRemark)) {
            if (serviceMessenger != null) {
                try {
                    nodeRemark = serviceMessenger.sendCMD(Interface.CMD_REQUEST_NODE_REMARK, null);
                    if (nodeRemark == null) {
                        nodeRemark = "";
                    }
                    SPUtils.getInstance(SP_NAME).put(SP_KEY_NODE_ALIAS, nodeRemark);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return nodeRemark;
    }

    private int getNodeStateCount = 0;

    /**
     * The counter forces a remote refresh every tenth call, such as calls 10 and 20, even when a
     * non-IDLE state is cached.
     */
    public NodeState getNodeState() {
        getNodeStateCount++;
        // Preferences are read only while unbound; once bound, the service answer takes priority.
        if (nodeState == NodeState.IDLE && serviceMessenger == null) {
            nodeState = NodeState.parse(SPUtils.getInstance(SP_NAME).getString(SP_KEY_NODE_STATE, ""));
        }
        if (nodeState == NodeState.IDLE || getNodeStateCount % 10 == 0) {
            if (serviceMessenger != null) {
                String state = "";
                try {
                    state = serviceMessenger.sendCMD(Interface.CMD_REQUEST_NODE_STAGE_CHANGED, null);
                    if (!TextUtils.isEmpty(state)) {
                        SPUtils.getInstance(SP_NAME).put(SP_KEY_NODE_STATE, state);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // If the call throws, state stays empty and the cached state becomes IDLE.
                nodeState = NodeState.parse(state);
            }
        }
        return nodeState;
    }

    /**
     * Same memory, preferences, then remote lookup order as getNodeRemark.
     */
    public String getVendorID() {
        if (TextUtils.isEmpty(vendorID)) {
            vendorID = SPUtils.getInstance(SP_NAME).getString(SP_KEY_VENDOR_ID, "");
        }
        if (TextUtils.isEmpty(vendorID)) {
            if (serviceMessenger != null) {
                try {
                    vendorID = serviceMessenger.sendCMD(Interface.CMD_REQUEST_VENDOR_ID, null);
                    if (vendorID == null) {
                        vendorID = "";
                    }
                    SPUtils.getInstance(SP_NAME).put(SP_KEY_VENDOR_ID, vendorID);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return vendorID;
    }

    public void init(Context context) {
        this.context = context;
        processFullName = context.getPackageName() + processName;

        // Other processes keep only the context and process name, with no receiver or binding, so
        // their status stays IDLE.
        if (!ProcessUtils.isMainProcess()) {
            return;
        }
        bindWakeUpReceiver(context);

        if (isUPDProcessesRunning(context)) {
            // Set directly rather than through disPathStatus, so listeners are not told of this
            // initial RUNNING.
            status = JarvisState.RUNNING;
            bindServer(context);
        }
    }

    public boolean isUPDProcessesRunning(Context context) {
        boolean isRun = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : list) {
            // processFullName is set only in init, so before init no process matches.
            if (app.processName.equals(processFullName)) {
                isRun = true;
                break;
            }
        }
        return isRun;
    }

    public void mockTask(String info) {
        if (serviceMessenger == null) return;
        Map<String, String> params = new HashMap<>();
        // The task description is sent as-is under the "json" key; failures are only logged.
        params.put("json", info);

        try {
            serviceMessenger.sendCMD(Interface.CMD_REQUEST_MOCK_TASK, params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindingDied(ComponentName componentName) {
        Logger.d("[ServiceStatusHolder]  -onBindingDied ");
        // Acts only for a live connection, so it does not repeat the reset done by
        // onServiceDisconnected or unbindServer.
        if (isConnected) {
            isConnected = false;
            serviceMessenger = null;
            disPathStatus(JarvisState.IDLE);
            if (!needStop && context != null) {
                Jarvis.start(context);
            }
        }
    }

    @Override
    public void onNotify(String cmd, String cmdData) throws RemoteException {
        // Called by the service through the binder, so it runs on a binder thread. Most listener
        // calls are therefore posted to mainHandler.
        Logger.d("[ServiceStatusHolder]  -handleMessage " + cmd + "  data:" + cmdData);
        switch (cmd) {
            case Interface.CMD_NOTIFY_RUNNING:
                disPathStatus(JarvisState.RUNNING);
                break;
            case Interface.CMD_NOTIFY_RUNNING_OFFLINE:
                disPathStatus(JarvisState.OFFLINE);
                break;

            case Interface.CMD_NOTIFY_NODE_STAGE_CHANGED:
                // The raw stage is stored before comparing, so preferences keep the newest string
                // even when it maps to the same NodeState.
                SPUtils.getInstance(SP_NAME).put(SP_KEY_NODE_STATE, cmdData);
                NodeState newState = NodeState.parse(cmdData);
                if (newState == nodeState) {
                    // Returns rather than breaks when the mapped state is unchanged, so no
                    // listener is told.
                    return;
                }
                nodeState = newState;
                mainHandler.post(() -> {
                    for (JarvisListener listener : listeners) {
                        listener.onNodeStateChange(newState);
                    }
                });

                break;

            case Interface.CMD_NOTIFY_NODE_REMARK:
                if (!nodeRemark.equals(cmdData)) {
                    nodeRemark = cmdData;
                    SPUtils.getInstance(SP_NAME).put(SP_KEY_NODE_ALIAS, nodeRemark);
                    // Listeners here are called directly on the incoming thread, not posted.
                    for (JarvisListener listener : listeners) {
                        listener.onNodeAliasChange(nodeRemark);
                    }
                }
                break;

            case Interface.CMD_NOTIFY_RUNNING_ERROR:
                try {
                    // Malformed JSON is caught and logged; no listener is called.
                    EventErrorOccurred error = GsonUtils.fromJson(cmdData, EventErrorOccurred.class);
                    if (error != null) {
                        mainHandler.post(() -> {
                            for (JarvisListener listener : listeners) {
                                listener.onError(error.code, error.desc);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case Interface.CMD_NOTIFY_VENDOR_ID:
                vendorID = cmdData;
                SPUtils.getInstance(SP_NAME).put(SP_KEY_VENDOR_ID, vendorID);
                // 同时作为附加消息转发给监听器

            default:
                mainHandler.post(() -> {
                    for (JarvisListener listener : listeners) {
                        listener.onExtraMsg(cmd, cmdData);
                    }
                });
                break;

        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        isConnected = true;

        Logger.d("[ServiceStatusHolder]  -onServiceConnected " + status.name());
        // RUNNING is dispatched before the binder is stored; the service may later push OFFLINE
        // through onNotify.
        disPathStatus(JarvisState.RUNNING);
        serviceMessenger = JarvisServer.Stub.asInterface(service);
        try {
            // Registers this object as the callback so the service can reach onNotify.
            serviceMessenger.bindLocal(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        isConnected = false;
        serviceMessenger = null;
        Logger.d("[ServiceStatusHolder]  -onServiceDisconnected ");
        disPathStatus(JarvisState.IDLE);
        // Restarts the service unless a stop was requested; start rebinds because status is now
        // IDLE.
        if (!needStop && context != null) {
            Jarvis.start(context);
        }
    }

    public void stopServer(Context context) {
        Logger.info("[ServiceStatusHolder]  -stopServer ");
        try {
            Intent intent = new Intent(context, UPDService.class);
            context.getApplicationContext().stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unbindServer(Context context) {
        Logger.info("[ServiceStatusHolder]  -unbindServer ");
        // Set first so the disconnect that follows unbinding does not trigger Jarvis.start.
        needStop = true;
        try {
            isConnected = false;
            serviceMessenger = null;
            // State is reset before unbinding, so it is cleared even when unbindService throws
            // because nothing was bound.
            disPathStatus(JarvisState.IDLE);
            context.unbindService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void upLoadLog(String logUrl, UpLoadLogCallback callback) {
        // The not-running error is reported right away on the caller's thread, while later results
        // arrive on mainHandler.
        if (serviceMessenger == null) {
            if (callback != null) {
                callback.onError(" is not running");
            }
            return;
        }
        // sendCMD is a blocking binder call, so it runs on a new thread; any exception, including
        // a binding cleared in the meantime, goes to onError.
        new Thread(() -> {
            try {
                Map<String, String> params = new HashMap<>();
                params.put(Interface.UPLOAD_LOG_KEY_FILE_URL, logUrl);
                serviceMessenger.sendCMD(Interface.CMD_REQUEST_UPLOAD_LOG, params);

                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                });
            }
        }).start();
    }

}
