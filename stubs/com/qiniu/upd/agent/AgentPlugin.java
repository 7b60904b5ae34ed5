package com.qiniu.upd.agent;

import android.content.Context;

import com.qiniu.iplugin.IPlugin;
import com.qiniu.upd.core.Interface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the agent plug-in com.qiniu.upd.agent.AgentPlugin: outside code that the config server
 * delivers as an APK and AgentService loads through a DexClassLoader (PluginFactory). No registry serves it;
 * this plain stand-in lets the project's code run. It keeps the node's state itself: configured with the
 * node id, started with the app's key, it reports running, its node stage and its remark (the node id)
 * through the Listener, and answers the app's commands (node stage, remark, vendor id: the app's key)
 * from that state; it takes upload-log and permission-assist requests, and runs a mock task (a server task the
 * app hands in) by sending the app the notification the task names. Under Robolectric a DexClassLoader
 * cannot read dex, but it asks its parent first, so this class on the app's class path is the one the real
 * loader returns.
 */
public class AgentPlugin implements IPlugin {
    /** Stage of a node that has its id but no binding yet (NodeState.parse reads it as REGISTERED). */
    private static final String STAGE_REGISTERED = "registered";

    private Listener listener;
    private String nodeId = "";
    private String vendorId = "";
    private String stage = "unknown";

    @Override
    public String getVersion() {
        return "standin-1.0.0";
    }

    @Override
    public String sendCMD(String cmd, Map<String, Object> params) {
        switch (cmd) {
            case Interface.CMD_REQUEST_CONFIGURE:
                Object id = params.get(Interface.EXTRA__NODE_ID);
                nodeId = id == null ? "" : id.toString();
                return "";
            case Interface.CMD_REQUEST_NODE_STAGE_CHANGED:
                return stage;
            case Interface.CMD_REQUEST_NODE_REMARK:
                return nodeId;
            case Interface.CMD_REQUEST_VENDOR_ID:
                return vendorId;
            case Interface.CMD_REQUEST_UPLOAD_LOG:
                // Taken: the answer names the log file URL the upload goes to.
                Object url = params == null ? null : params.get(Interface.UPLOAD_LOG_KEY_FILE_URL);
                return url == null ? "" : url.toString();
            case Interface.CMD_REQUEST_MOCK_TASK:
                return mockTask(params == null ? null : params.get("json"));
            default:
                // Test and beat modes and permission assist need nothing from this stand-in.
                return "";
        }
    }

    /**
     * Runs a task handed in as if the server had sent it: {"cmd": <notification>, "data": <text>} makes the
     * plug-in send that notification to the app (cmd_notify_app_reboot: the app restarts itself).
     */
    private String mockTask(Object json) {
        try {
            JSONObject task = new JSONObject(String.valueOf(json));
            Listener l = listener;
            if (l != null) {
                l.onMsg(task.getString("cmd"), task.optString("data"));
            }
            return "";
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    @Override
    public void attach(Context context, Listener listener) {
        this.listener = listener;
    }

    @Override
    public void start(Map<String, Object> config) throws PluginStartException {
        Object key = config.get(Interface.EXTRA__ACCESS_KEY);
        vendorId = key == null ? "" : key.toString();
        stage = STAGE_REGISTERED;
        Listener l = listener;
        if (l != null) {
            l.onMsg(Interface.CMD_NOTIFY_RUNNING, "");
            l.onMsg(Interface.CMD_NOTIFY_NODE_STAGE_CHANGED, stage);
            l.onMsg(Interface.CMD_NOTIFY_NODE_REMARK, nodeId);
        }
    }

    @Override
    public void stop() {
        stage = "unknown";
    }

    @Override
    public void detach() {
        listener = null;
    }
}
