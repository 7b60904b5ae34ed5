/*
 * Runs a long-lived service that sits between a bound app and a separate agent service. AppServer
 * is the binder handed to apps in onBind, and it forwards their commands to AgentClient.
 * AgentClient starts and binds the agent service, pings it every 30 seconds and rebinds when the
 * link is lost; agent notifications travel back through AppServer to the app. onCreate cross-links
 * the two objects, so this must happen before binder traffic starts. Separately, a handler thread
 * fetches an update configuration every ttl seconds and, inside the allowed time range, sends the
 * configured md5 to the agent with a version-check command.
 */
package com.qiniu.upd.core;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.qiniu.logger.Logger;
import com.qiniu.upd.core.apm.upd.UPDAliyunAPMReporter;
import com.qiniu.upd.core.apm.upd.UPDEventRequestJarvisConf;
import com.qiniu.upd.core.apm.upd.UPDEventServiceStateChanged;
import com.qiniu.upd.core.logger.LogImpl;
import com.qiniu.upd.core.manager.SilencePlayerManager;
import com.qiniu.upd.core.model.AppUpdInfo;
import com.qiniu.upd.core.model.Apps;
import com.qiniu.upd.core.model.JarvisUpdConf;
import com.qiniu.upd.core.model.TimeRange;
import com.qiniu.upd.core.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UPDService extends Service {
    private static final int DEFAULT_TTL = 60;
    public static final String KEY_START_BY_APP = "isStartByApp";
    public static final String TAG = "[UPDService]";
    public static final String ACTION_WAKE_UP = "action_wake_up";
    private final AgentClient agentClient = new AgentClient();
    private final AppServer appServer = new AppServer();
    /**
     * The thread name is the tag without its brackets, that is UPDService. onCreate starts the
     * thread and onDestroy quits it.
     */
    private final HandlerThread handlerThread = new HandlerThread(TAG.replace("[", "").replace("]", ""));
    private Handler agentLoaderHandler;
    /**
     * Seconds between configuration polls. It starts at DEFAULT_TTL and is replaced by each
     * positive ttl the configuration returns.
     */
    private int ttl = DEFAULT_TTL;
    /**
     * Makes startForeground run at most once per service instance, even though onStartCommand runs
     * on every start.
     */
    private boolean hasShowNotify = false;

    private void stopApkUpdateMonitor() {
        // Dropping every pending callback also ends the self-reposting poll in
        // startAgentUpdateMonitor.
        agentLoaderHandler.removeCallbacksAndMessages(null);
    }

    public IBinder onBind(Intent intent) {
        Logger.info(TAG + " onBind ");
        UPDAliyunAPMReporter.getInstance().record(new UPDEventServiceStateChanged("onBind", intent.toUri(0)));
        return appServer.asBinder();
    }

    public void onCreate() {
        super.onCreate();
        Logger.info(TAG + "onCreate ");
        UPDAliyunAPMReporter.getInstance().record(new UPDEventServiceStateChanged("onCreate", ""));

        // The thread must be started before getLooper is called, and the handler must exist before
        // onStartCommand schedules the monitor.
        handlerThread.start();
        agentLoaderHandler = new Handler(handlerThread.getLooper());
        Utils.init(getApplication());
        SilencePlayerManager.start(this);
        // Cross-links client and server so that agent notifications reach the app and app commands
        // reach the agent.
        agentClient.appServer = appServer;
        appServer.agentClient = agentClient;
        hasShowNotify = false;
    }

    public void onDestroy() {
        UPDAliyunAPMReporter.getInstance().record(new UPDEventServiceStateChanged("onDestroy", ""));
        hasShowNotify = false;
        Logger.info(TAG + "onDestroy ");
        SilencePlayerManager.release();
        stopApkUpdateMonitor();
        agentClient.stop();
        super.onDestroy();
        handlerThread.quit();
        // Ends the whole process after cleanup, so static state such as the LogImpl settings does
        // not outlive the service.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void onLowMemory() {
        super.onLowMemory();
        UPDAliyunAPMReporter.getInstance().record(new UPDEventServiceStateChanged("onLowMemory", ""));
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("app-cost", "UPDService onStartCommand  -----------------");
        boolean isByApp = intent.getBooleanExtra(KEY_START_BY_APP, false);
        UPDAliyunAPMReporter.getInstance().record(new UPDEventServiceStateChanged("onStartCommand", "isByApp=" + isByApp + ", flags=" + flags + ", startId=" + startId + ", intent=" + intent.toUri(0)));
        // Cleared before the extras are handed to the agent, so the agent sees isStartByApp as
        // false.
        intent.putExtra(KEY_START_BY_APP, false);
        String logDir = intent.getStringExtra(Interface.EXTRA__LOG_DIR);
        // A missing debug extra counts as false, so logcat output is off unless the current start
        // asks for it.
        if (intent.getBooleanExtra(Interface.EXTRA__DEBUG, false)) {
            LogImpl.logcatLocal = true;
        } else {
            LogImpl.logcatLocal = false;
        }

        // A missing or empty directory keeps the previous LogImpl.dir.
        if (!(logDir == null || TextUtils.isEmpty(logDir))) {
            LogImpl.dir = logDir;
        }

        LogImpl.init();
        Logger.info(TAG + "onStartCommand " + isByApp);
        // Starts that did not come from the app send a wake-up broadcast limited to this package.
        if (!isByApp) {
            Intent broadcastIntent = new Intent(ACTION_WAKE_UP);
            broadcastIntent.setPackage(getPackageName());
            sendBroadcast(broadcastIntent);
        }

        // Called on every start, but AgentClient only rebinds when it has no binder.
        agentClient.start(this, intent.getExtras());
        if (!hasShowNotify) {
            NotificationUtil.startForeground(this, intent);
            hasShowNotify = true;
        }

        // Restarts the poll cycle: the pending run is removed and the first run waits a full ttl
        // again.
        startAgentUpdateMonitor();

        // START_REDELIVER_INTENT makes the system redeliver the last intent if the process dies,
        // so the extras read above are available again on restart.
        return Service.START_REDELIVER_INTENT;
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        UPDAliyunAPMReporter.getInstance().record(new UPDEventServiceStateChanged("onTrimMemory", "level=" + level));
    }

    public boolean onUnbind(Intent intent) {
        Logger.info(TAG + "onUnbind ");
        UPDAliyunAPMReporter.getInstance().record(new UPDEventServiceStateChanged("onUnbind", intent.toUri(0)));
        return super.onUnbind(intent);
    }

    public void startAgentUpdateMonitor() {
        Logger.info("[AgentLoader] AgentUpdateMonitor ");
        // Removing pending callbacks first keeps repeated calls from running parallel poll loops
        // on the one handler.
        agentLoaderHandler.removeCallbacksAndMessages(null);
        agentLoaderHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Pair<JarvisUpdConf, String> jarvisUpdConfResult = AgentLoader.getJarvisUpdConf();
                JarvisUpdConf jarvisUpdConf = jarvisUpdConfResult.first;
                if (jarvisUpdConf != null) {
                    // A ttl of zero or less falls back to 60. For example, getTtl() of 0 gives a
                    // ttl of 60 and a next delay of 60000 ms.
                    UPDService.this.ttl = jarvisUpdConf.getTtl() > 0 ? jarvisUpdConf.getTtl() : DEFAULT_TTL;
                    UPDAliyunAPMReporter.getInstance().record(new UPDEventRequestJarvisConf(true, "ttl=" + UPDService.this.ttl));
                    try {
                        TimeRange updTimeRange = jarvisUpdConf.getUpdTimeRange();
                        boolean inTimeRange = AgentLoader.checkInUpdTimeRange(updTimeRange);
                        if (inTimeRange) {
                            // Only the pluginapk entry is consulted, and its md5 is what goes to
                            // the agent.
                            Apps app = jarvisUpdConf.getApps().get("pluginapk");
                            if (app != null) {
                                AppUpdInfo info = app.getAlter();

                                Logger.info("[AgentLoader] AgentUpdateMonitor - getJarvisUpdConf " + info.md5 + " ");
                                HashMap param = new HashMap();
                                param.put(Interface.EXTRA_NEW_AGENT_MD5, info.md5);
                                UPDService.this.agentClient.sendCMD2Agent(Interface.CMD_REQUEST_CHECK_AGENT_VERSION_UPDATE, param);
                            } else {
                                Logger.info("[AgentLoader] AgentUpdateMonitor - getJarvisUpdConf info is  null ");
                            }
                        } else {
                            Logger.info("Not in upd time range.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.info("[AgentLoader] AgentUpdateMonitor - Exception " + e.getMessage());
                    }

                } else {
                    // The pair's second element carries the failure reason, which is reported when
                    // no configuration came back.
                    UPDAliyunAPMReporter.getInstance().record(new UPDEventRequestJarvisConf(false, jarvisUpdConfResult.second));
                    Logger.info("[AgentLoader] AgentUpdateMonitor - getJarvisUpdConf  null ");
                }
                // Each run schedules the next one with the current ttl, so a changed ttl applies
                // from the next cycle. For example, a ttl of 120 gives a delay of 120000 ms.
                agentLoaderHandler.postDelayed(this, UPDService.this.ttl * 1000L);
            }
        }, ttl * 1000L);
    }

    /**
     * Client end of the link to AgentService: a ServiceConnection used for binding, and a
     * JarvisClient binder that the agent calls back.
     */
    static class AgentClient extends JarvisClient.Stub implements ServiceConnection {
        public AppServer appServer = null;
        private Context context = null;
        private JarvisServer serviceBinder = null;
        private ScheduledExecutorService scheduler;
        /**
         * Set by stop so that scheduler ticks do nothing; tryStart sets it back to false when it
         * rebinds.
         */
        private boolean needStop = false;
        private Bundle ext = null;
        /**
         * Counts consecutive ping replies equal to RESULT_PONG_FORM_SERVICE. Any other non-empty
         * reply resets it.
         */
        private int pingAmissCount = 0;

        private AgentClient() {
        }

        /**
         * Synchronized because both start and the scheduler thread call it.
         */
        private synchronized void tryStart(String from) {
            pingAmissCount = 0;
            Logger.info(UPDService.TAG + "[AgentClient] tryStart ---serviceBinder==null?->" + (serviceBinder == null) + " from " + from);
            if (serviceBinder == null) {
                if (context == null) {
                    return;
                }

                needStop = false;
                try {
                    // Unbinding first drops any stale connection. The exception thrown when
                    // nothing is bound is caught and ignored.
                    context.unbindService(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Intent i = new Intent(context, AgentService.class);
                    i.putExtras(ext);
                    context.startService(i);
                    // Starting the service before binding keeps the agent running after this
                    // connection is unbound.
                    context.bindService(i, this, Context.BIND_IMPORTANT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void onBindingDied(ComponentName componentName) {
            Logger.info(UPDService.TAG + "[AgentClient]  -> onBindingDied");
            serviceBinder = null;
        }

        public void onNotify(String event, String arg) {
            Logger.info(UPDService.TAG + "[AgentClient]  -> onNotify " + event);
            if (appServer != null) {
                appServer.sendMsgToAPP(event, arg);
            }
        }

        public void onNullBinding(ComponentName componentName) {
            Logger.info(UPDService.TAG + "[AgentClient]  -> onNullBinding");
            serviceBinder = null;
        }

        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Logger.info(UPDService.TAG + "[AgentClient]  -> onServiceConnected");
            // Registers this object with the agent through bindLocal so the agent can call
            // onNotify back.
            serviceBinder = JarvisServer.Stub.asInterface(binder);

            try {
                serviceBinder.bindLocal(this);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            Logger.info(UPDService.TAG + "[AgentClient]  -> onServiceDisconnected");
            // Clearing the binder here, and in the two callbacks above, lets the next scheduler
            // tick rebind.
            serviceBinder = null;
        }

        /**
         * Returns an empty string when not connected or when the call throws. A failed call also
         * clears the binder so the scheduler rebinds. A connected agent's reply is returned
         * unchanged.
         */
        public String sendCMD2Agent(String cmd, Map args) {
            String res = "";
            if (serviceBinder != null) {
                try {
                    res = serviceBinder.sendCMD(cmd, args);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Logger.info(UPDService.TAG + "[AgentClient] sendCMD2Agent --catch -RemoteException");
                    serviceBinder = null;
                }
            }

            return res;
        }

        public void start(Context context, Bundle ext) {
            this.context = context;
            this.ext = ext;
            tryStart("AgentClient.start()");
            // Only the first start creates the scheduler. Later calls just refresh the context and
            // extras and try to bind.
            if (scheduler == null) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
                // The first tick comes after 60 s and then every 30 s. Each tick calls tryStart
                // when there is no binder and pings the agent otherwise.
                scheduler.scheduleAtFixedRate(() -> {
                    Logger.info(UPDService.TAG + "[AgentClient]  scheduleAtFixedRate " + (serviceBinder == null));
                    if (!needStop) {
                        if (serviceBinder == null) {
                            tryStart("scheduler");
                        } else {
                            try {
                                String res = serviceBinder.sendCMD(Interface.CMD_REQUEST_PING_AGENT, null);
                                Logger.info(UPDService.TAG + "[AgentClient]  ping result =" + res);
                                // A null or empty reply counts as a failed ping, and the catch
                                // below clears the binder.
                                if (TextUtils.isEmpty(res)) {
                                    throw new Exception("ping result is null....");
                                }

                                if (Interface.RESULT_PONG_FORM_SERVICE.equals(res)) {
                                    ++pingAmissCount;
                                } else {
                                    pingAmissCount = 0;
                                }

                                // Trips on the fourth matching reply in a row. Ticks at 60, 90,
                                // 120 and 150 s raise the count from 1 to 4, and at 4 the binder
                                // is cleared; the next tick's tryStart then resets the count.
                                if (pingAmissCount > 3) {
                                    throw new Exception("pingAmissCount \u6b64\u6b21\u592a\u591a\u4e86 ...");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.info(UPDService.TAG + "[AgentClient]  ping agent error ->" + e.getClass().getSimpleName() + ":" + e.getMessage());
                                serviceBinder = null;
                            }

                        }
                    }
                }, 60000L, 30000L, TimeUnit.MILLISECONDS);
            }

        }

        public void stop() {
            Logger.info(UPDService.TAG + "[AgentClient] -> stop");
            if (context == null) {
                return;
            }

            // Setting needStop makes any tick that begins after this point do nothing.
            needStop = true;
            serviceBinder = null;
            try {
                Intent intent = new Intent(context, AgentService.class);
                context.stopService(intent);
                context.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (scheduler != null) {
                try {
                    // shutdownNow cancels the repeating task. Nulling the field lets a later start
                    // create a fresh scheduler.
                    scheduler.shutdownNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scheduler = null;
            }

        }
    }

    /**
     * Binder returned to apps from onBind. It keeps only the most recently bound app client.
     */
    private static class AppServer extends JarvisServer.Stub {
        private JarvisClient appClient;
        public AgentClient agentClient;

        private AppServer() {
            this.appClient = null;
            this.agentClient = null;
        }

        public boolean bindLocal(JarvisClient client) throws RemoteException {
            Logger.info(UPDService.TAG + "[AppServer]  -> bindUPDLocal ");
            this.appClient = client;
            // The new client is notified at once, before true is returned.
            client.onNotify("test", "holle");
            return true;
        }

        public String sendCMD(String cmd, Map args) {
            Logger.info(UPDService.TAG + "[AppServer]  -> sendCMD " + cmd);
            // Returns an empty string until onCreate links the agent client.
            return agentClient != null ? agentClient.sendCMD2Agent(cmd, args) : "";
        }

        public void sendMsgToAPP(String event, String arg) {
            Logger.info(UPDService.TAG + "[AppServer]  -> sendMsgToAPP " + event);
            // Events that arrive before any app binds are dropped.
            if (appClient != null) {
                try {
                    appClient.onNotify(event, arg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
