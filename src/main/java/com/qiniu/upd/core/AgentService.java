/*
 * Runs the agent plugin inside an Android service. onStartCommand saves the intent extras and, on
 * the first command only, has statPlugin load an IPlugin through PluginFactory, send it mode and
 * configure commands, attach it with AgentServer as listener and start it, all on one executor
 * thread. AgentServer is the Binder handed out by onBind; it forwards client commands to the
 * plugin and plugin messages to the bound JarvisClient. Load or start failures, running-error and
 * task-update messages, and a changed agent MD5 all go to reStartPlugin, which stops the plugin on
 * a separate thread and ends the process, after waiting 30 seconds on the handler thread when
 * offline. Lifecycle events are recorded with AgentAliyunAPMReporter, and low-memory states are
 * stored in shared preferences.
 */
package com.qiniu.upd.core;

import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.iplugin.IPlugin;
import com.qiniu.logger.Logger;
import com.qiniu.upd.core.apm.agent.AgentAliyunAPMReporter;
import com.qiniu.upd.core.apm.agent.AgentEventServiceStateChanged;
import com.qiniu.upd.core.event.EventErrorOccurred;
import com.qiniu.upd.core.logger.LogImpl;
import com.qiniu.upd.core.util.LogUtils;
import com.qiniu.upd.core.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AgentService extends Service {

  /**
   * Null until statPlugin loads it on the executor thread; AgentServer.sendCMD reads it during
   * binder calls to decide whether commands reach the plugin.
   */
  private IPlugin   plugin          = null;
  /**
   * Set by the first onStartCommand so later start commands only refresh the extras instead of
   * loading a second plugin; cleared in onDestroy.
   */
  private boolean   isStarted       = false;
  /**
   * A single thread keeps the load, configure and start in statPlugin and the stop and detach in
   * killPlugin in submission order, so they never run at the same time.
   */
  private final ExecutorService executorService = Executors.newSingleThreadExecutor();
  /**
   * Extras of the latest start intent; statPlugin reads its settings from here, and reStartPlugin
   * re-sends them in a new start intent only when they are non-null.
   */
  private Bundle mExtras = null;
  /**
   * Built in onCreate on handlerThread's looper and used only for the delayed restart when there
   * is no network.
   */
  private Handler  agentRestartHandler = null;
  private final HandlerThread handlerThread = new HandlerThread("AgentService");

  /**
   * One instance serves both as the Binder returned from onBind and as the listener given to
   * plugin.attach, so plugin messages and client commands meet here.
   */
  private final AgentServer agentServer = new AgentServer();
  /**
   * Reads this package's versionName from PackageManager; if the package cannot be found, the
   * default "0" is returned. Used when no version extra is given.
   */
  private String getVersionName() {
    String versionName="0";
      try{
        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
        versionName = info.versionName;
      }catch(PackageManager.NameNotFoundException e){
        e.printStackTrace();
      }
      Log.d("getVersionName","getVersionName "+versionName);
      return versionName;
  }

  // 检查网络连接，出错时视为已连接
  private boolean isNetworkConnected() {
    try {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23 the active network counts as connected only if it has the internet
        // capability; older releases fall back to NetworkInfo.isConnected. A null network or
        // capability result means not connected.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            isConnected = (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = networkInfo != null && networkInfo.isConnected();
        }
        return isConnected;
    } catch (Exception e) {
      e.printStackTrace();
      // Returning true on an error makes reStartPlugin restart right away instead of waiting.
      return true;
    }
  }

  // 关闭 JVD Agent，并结束当前进程
  private void killPlugin(long timeoutSeconds) {
    Logger.info("[AgentService] executorService.submit killPlugin");
    try {
      // Submitting to the same executor queues the stop behind any pending start task; the lambda
      // skips stop and detach if no plugin was loaded.
      Future future = this.executorService.submit(() -> {
        if (this.plugin != null) {
          plugin.stop();
          plugin.detach();
        }
      });
      // Waits at most timeoutSeconds (20 from a restart, 10 from onDestroy); a timeout or a
      // failure inside stop is caught and printed, and the process is ended anyway.
      future.get(timeoutSeconds, TimeUnit.SECONDS);
    } catch (Exception e) {
        e.printStackTrace();
    }
    Logger.info("[AgentService] executorService.submit stop finish");
    // Kills this process by its own pid, taking the executor, the handler thread and any loaded
    // plugin code with it.
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  // 关闭当前 JVD Agent 后重启；网络不可用时延迟 30 秒执行
  private void reStartPlugin(String error) {  
    boolean isNetworkConnected = isNetworkConnected();
    Logger.info("[AgentService] -> reStartPlugin " +  error + "  isNetworkConnected " + isNetworkConnected);
    // The kill runs on a new thread because reStartPlugin is also called from inside executor
    // tasks; if killPlugin ran there, its future.get would wait on a task queued behind the
    // running one and only return after the 20-second timeout.
    Runnable runnable = () -> {
      // 异步线程杀掉 jvd agent
      Thread thread = new Thread(() -> {
        this.killPlugin(20);
        if (this.mExtras != null) {
          Intent intent = new Intent(this, AgentService.class);
          intent.putExtras(this.mExtras);
          this.startService(intent);
        }
      });
      thread.start();
    };
    // Online, the restart begins at once on the caller's thread; offline, it is posted to the
    // handler thread 30000 ms later.
    if (isNetworkConnected) {
      runnable.run();
    } else {
      // Clearing earlier posts keeps one pending restart: errors at 0 s and 10 s while offline
      // give a single restart at 40 s.
      this.agentRestartHandler.removeCallbacksAndMessages(null);
      this.agentRestartHandler.postDelayed(runnable, 30000);
    }
  }

  // 保存是否升级失败
  private void saveAgentUpdateFailed(Context context, boolean isFailed) {
    // Stored in the private "initReport_v2" preferences; commit writes synchronously before
    // returning, so the flag is on disk before the restart that follows can end the process.
    SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("initReport_v2", Context.MODE_PRIVATE);
    prefs.edit().putBoolean("agent_update_failed", isFailed).commit();
  }

  // 保存是否 onLowMemory
  private void saveLowMemory(Context context, boolean isLowMemory) {
    // Same preferences file under another key; commit again writes synchronously.
    SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("initReport_v2", Context.MODE_PRIVATE);
    prefs.edit().putBoolean("agent_low_memory", isLowMemory).commit();
  }

  // 启动核心代码逻辑
  private void statPlugin() {
    // Everything below runs on the single executor thread, after any earlier queued work.
    executorService.execute(() -> {
      // With a plugin already loaded the task does nothing, so a second call cannot start another
      // instance.
      if (plugin == null) {
        // PluginFactory 读取加载 jvd agent
        plugin = PluginFactory.createFromRemote(getApplicationContext());
        // A null from PluginFactory is a load failure: the flag is saved, error code 1 is logged
        // and sent to the client, and a restart is requested.
        if (plugin == null) {
          this.saveAgentUpdateFailed(getApplicationContext(), true);
          EventErrorOccurred eventErrorOccurred = new EventErrorOccurred(1, "load plugin error" );
          Logger.eventError(eventErrorOccurred);
          agentServer.sendMsgToClient(Interface.CMD_NOTIFY_RUNNING_ERROR, eventErrorOccurred.toSimpleString());
          this.reStartPlugin("load plugin error");
          return;
        }     

        Logger.info("[AgentService]  statPlugin " + plugin.getVersion());
        // These reads need onStartCommand to have set mExtras first; missing keys become empty
        // strings.
        final String accessKey = this.mExtras.getString(Interface.EXTRA__ACCESS_KEY, "");
        final String secretKey = this.mExtras.getString(Interface.EXTRA__SECRET_KEY, "");
        final String uidAutoBind = this.mExtras.getString(Interface.EXTRA_UID_AUTO_BIND, "");


        // 0 is the normal mode, 1 sends the test-mode command and 2 the beat-mode command; any
        // other non-zero value sends neither but still logs the test-mode banner.
        final int envType = this.mExtras.getInt(Interface.EXTRA__ENV_TYPE, 0);
        if (envType != 0) {
          if (envType == 1) {
            plugin.sendCMD(Interface.CMD_REQUEST_TEST_MODE, null);
          }
          if (envType == 2) {
            plugin.sendCMD(Interface.CMD_REQUEST_BEAT_MODE, null);
          }
          Logger.info("========== start agent in test mode " + plugin.getVersion() + " ==========");
        }

        // An empty version extra falls back to getVersionName, both here in the configure map and
        // later as the client version.
        final String updVersion = this.mExtras.getString(Interface.EXTRA__UPD_VERSION, "");

        Map<String, Object> map = new HashMap<>();
        // Read without a default, so the value is null when the extra is missing.
        map.put(Interface.EXTRA__NODE_ID, this.mExtras.getString(Interface.EXTRA__NODE_ID));
        if(TextUtils.isEmpty(updVersion)){
          map.put(Interface.EXTRA__UPD_VERSION, getVersionName());
        }else {
          map.put(Interface.EXTRA__UPD_VERSION, updVersion);
        }
        map.put(Interface.EXTRA_APP_CHANNEL, this.mExtras.getString(Interface.EXTRA_APP_CHANNEL, ""));
        map.put(Interface.EXTRA_ANT_PATH, this.mExtras.getString(Interface.EXTRA_ANT_PATH, ""));

        // Mode and configure commands reach the plugin before attach and start.
        plugin.sendCMD(Interface.CMD_REQUEST_CONFIGURE, map);

        // Attaching with agentServer routes the plugin's messages to AgentServer.onMsg.
        plugin.attach(getApplicationContext(), agentServer);
        plugin.getVersion();
        Map<String, Object> stringMap = new HashMap<>();
        if(TextUtils.isEmpty(updVersion)){
          stringMap.put(Interface.EXTRA_CLIENT_VERSION, getVersionName());
        }else{
          stringMap.put(Interface.EXTRA_CLIENT_VERSION, updVersion);
        }
        stringMap.put(Interface.EXTRA_CLIENT_GIT_HASH, BuildConfig.GIT_HASH);
        stringMap.put(Interface.EXTRA__ACCESS_KEY, accessKey);
        stringMap.put(Interface.EXTRA__SECRET_KEY, secretKey);
        stringMap.put(Interface.EXTRA_UID_AUTO_BIND, uidAutoBind);

        Logger.info("plugin.start  accessKey :" + accessKey);
        // The log directory comes from LogUtils' configuration, not straight from the intent
        // extra.
        stringMap.put(Interface.EXTRA__LOG_DIR, LogUtils.getConfig().getDir());
        // Only PluginStartException is handled here; it is reported with error code 0 and its
        // message, and the restart reason is the exception's simple class name.
        try {
            // 启动 jvd agent 插件
            plugin.start(stringMap);
        } catch ( IPlugin.PluginStartException e) {
            e.printStackTrace();
            EventErrorOccurred eventErrorOccurred = new EventErrorOccurred(0, e.getMessage());
            Logger.eventError(eventErrorOccurred);
            agentServer.sendMsgToClient(Interface.CMD_NOTIFY_RUNNING_ERROR, eventErrorOccurred.toSimpleString());
            // 出现异常，停止当前 agent 重新启动
            this.reStartPlugin(e.getClass().getSimpleName());
        }
      }
    });
  }

  @Override
  public IBinder onBind(Intent intent) {
    Logger.info("[AgentService]  onBind ");
    AgentAliyunAPMReporter.getInstance().record(new AgentEventServiceStateChanged("onBind",intent.toUri(0)));
    // Every bind gets the same AgentServer binder.
    return agentServer.asBinder();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    AgentAliyunAPMReporter.getInstance().record(new AgentEventServiceStateChanged("onCreate",""));
    // The thread must be started before its looper is requested, and this must happen before
    // reStartPlugin can post an offline restart.
    this.handlerThread.start();
    this.agentRestartHandler = new Handler(this.handlerThread.getLooper());
    Utils.init(getApplication());
    Logger.info("[AgentService] onCreate");
  }

  @Override
  public void onDestroy() {
    Logger.info("[AgentService] onDestroy");
    AgentAliyunAPMReporter.getInstance().record(new AgentEventServiceStateChanged("onDestroy",""));
    // Clearing the flag comes first; killPlugin then stops the plugin within 10 seconds and ends
    // the process.
    isStarted = false;
    this.killPlugin(10);
    this.handlerThread.quit();
    super.onDestroy();
  }

  @Override
  public void onLowMemory() {
    AgentAliyunAPMReporter.getInstance().record(new AgentEventServiceStateChanged("onLowMemory",""));
    // Any onLowMemory call sets the stored flag to true; nothing in this class sets it back to
    // false.
    this.saveLowMemory(getApplicationContext(), true);
    super.onLowMemory();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    AgentAliyunAPMReporter.getInstance().record(new AgentEventServiceStateChanged("onStartCommand","flags=" + flags + ", startId=" + startId + ", intent=" + intent.toUri(0)));
    // Extras are replaced on every start command, even when already started, so a later restart
    // re-sends the newest ones.
    this.mExtras = intent.getExtras();
    String logDir = intent.getStringExtra(Interface.EXTRA__LOG_DIR);
    boolean isDebug = intent.getBooleanExtra(Interface.EXTRA__DEBUG, false);
    // The debug extra switches local logcat output on or off for LogImpl.
    if (isDebug) {
      LogImpl.logcatLocal = true;
    } else {
        LogImpl.logcatLocal = false;
    }
    // Only a non-empty directory overrides LogImpl.dir; otherwise the current value stays, and
    // LogImpl.init runs with the result.
    if (logDir != null && !TextUtils.isEmpty(logDir)) {
        LogImpl.dir = logDir;
    }
    LogImpl.init();

    Logger.info("[AgentService] onStartCommand isStarted " + isStarted + "  " + startId);
    // Only the first command after creation starts the plugin.
    if (!isStarted) {
      isStarted = true;
      statPlugin();
    }
    // START_NOT_STICKY means the system does not recreate the service after its process is killed;
    // a restart needs an explicit start intent.
    return START_NOT_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Logger.info("[AgentService]  onUnbind ");
    AgentAliyunAPMReporter.getInstance().record(new AgentEventServiceStateChanged("onUnbind",intent.toUri(0)));
    return super.onUnbind(intent);
  }

  @Override
  public void onTrimMemory(int level) {
    // Only TRIM_MEMORY_COMPLETE sets the low-memory flag, while every level is recorded.
    if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
        this.saveLowMemory(getApplicationContext(), true);
    }
    super.onTrimMemory(level);
    AgentAliyunAPMReporter.getInstance().record(new AgentEventServiceStateChanged("onTrimMemory","level=" + level));
  }

  /**
   * Binder interface for the client and listener for the plugin, bridging the two.
   */
  class AgentServer extends JarvisServer.Stub implements IPlugin.Listener {
    /**
     * The last client passed to bindLocal; a new call replaces it, so notifications go to one
     * client at a time.
     */
    private JarvisClient updClient = null;

    @Override
    public boolean bindLocal(JarvisClient client) throws RemoteException {
      // Stores the client first, then sends it a test notification; a RemoteException from that
      // notification reaches the caller instead of true.
      this.updClient = client;
      client.onNotify("test", "holle");
      return true;
    }

    @Override
    public void onMsg(String cmd, String msg) {
      // Every message is forwarded to the client; running errors and task updates also restart the
      // plugin.
      switch (cmd){
        case Interface.CMD_NOTIFY_RUNNING_ERROR:
          sendMsgToClient(cmd, msg);
          // 运行出现错误，停止当前 agent 重新启动
          reStartPlugin(cmd);
          break;
        case Interface.CMD_NOTIFY_TASK_UPDATE:
          sendMsgToClient(cmd, msg);
          // 任务更新，停止当前 agent 重新启动
          reStartPlugin(cmd);
          break;
        default:
          sendMsgToClient(cmd, msg);
          break;
      }
    }

    @Override
    public String sendCMD(String cmd, Map params) throws RemoteException {
      // A snapshot of the plugin field picks the path: with a plugin, the version check and ping
      // are answered here and other commands go to plugin.sendCMD; without one, only ping gets an
      // answer. Ping returns "pong form agent plugin" or RESULT_PONG_FORM_SERVICE, which tells the
      // client whether a plugin is loaded.
      final IPlugin plugin = AgentService.this.plugin;
      if (plugin != null) {
        if (Interface.CMD_REQUEST_CHECK_AGENT_VERSION_UPDATE.equals(cmd)) {
          try {
            Logger.info("[AgentService] onReceive cmd_request_check_agent_version_update");
            String agentMD5 = "";
            if (params != null) {
              agentMD5 = (String) params.get(Interface.EXTRA_NEW_AGENT_MD5);
            }
            // With no new MD5 in the params there is nothing to compare, so the call returns "".
            if (TextUtils.isEmpty(agentMD5)) {
              Logger.info("[AgentService] AgentUpdateMonitor ---> isEmpty(newMD5)");
              return "";
            }

            if (AgentService.this.plugin == null) {
              Logger.info("[AgentService] AgentUpdateMonitor ---> plugin == null");
              return "";
            }

            String md5 = AgentLoader.getInstance().currentRunningMD5;
            if (TextUtils.isEmpty(md5)) {
              Logger.info("[AgentService] AgentUpdateMonitor ---> currentRunningMD5 isEmpty");
            }

            Logger.info("[AgentService] AgentUpdateMonitor ---> currentRunningMD5 " + md5 + "  newMD5 " + agentMD5);
            // A differing MD5 restarts the agent: running "a1" against new "b2" restarts, equal
            // values keep it running. Any exception in this branch is printed and the call still
            // returns "".
            boolean isEquals = md5.equals(agentMD5);
            if (!isEquals) {
              reStartPlugin("agent_update");
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          return "";
        } else if (Interface.CMD_REQUEST_PING_AGENT.equals(cmd)) {
          return "pong form agent plugin";
        }

        return plugin.sendCMD(cmd, params);
      } else {
        if (Interface.CMD_REQUEST_PING_AGENT.equals(cmd)) {
          return Interface.RESULT_PONG_FORM_SERVICE;
        }
      }

      return "";
    }

    /**
     * Does nothing when no client is bound; a RemoteException from the client is printed and
     * dropped.
     */
    public void sendMsgToClient(String cmd, String msg) {
      Logger.info("[AgentService] sendMsgToAPP " + cmd);
      if (this.updClient != null) {
        try {
          this.updClient.onNotify(cmd, msg);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }

  }

}
