package com.qiniu.iplugin;

import android.content.Context;

import java.util.Map;

/**
 * Contract between the node service (AgentService) and the agent plug-in that PluginFactory loads
 * from the downloaded APK (com.qiniu.upd.agent.AgentPlugin).
 */
public interface IPlugin {

    String getVersion();

    /**
     * params may be null. The reply is passed back over the binder as is.
     */
    String sendCMD(String cmd, Map<String, Object> params);

    /**
     * The plug-in reports its events to the listener until detach.
     */
    void attach(Context context, Listener listener);

    void start(Map<String, Object> config) throws PluginStartException;

    void stop();

    void detach();

    interface Listener {
        void onMsg(String cmd, String msg);
    }

    class PluginStartException extends Exception {
        public PluginStartException(String message) {
            super(message);
        }
    }
}
