/*
 * Creates the agent plugin by reflectively loading one fixed class name. The class comes either
 * from the loader that loaded this class or from a DexClassLoader that AgentLoader builds for an
 * APK. Both paths share create, which logs an APK load event and returns null on any failure.
 */
package com.qiniu.upd.core;

import android.content.Context;

import com.qiniu.iplugin.IPlugin;
import com.qiniu.logger.Logger;
import com.qiniu.upd.core.event.EventAgentAPKLoad;

import dalvik.system.DexClassLoader;

import java.util.Objects;

class PluginFactory {
    private static IPlugin create(ClassLoader classLoader) {
        IPlugin instance = null;
        try {
            Class thisServiceCls = classLoader.loadClass("com.qiniu.upd.agent.AgentPlugin");
            // The class needs an accessible no-argument constructor. An instance that is not an
            // IPlugin leaves the result null rather than throwing.
            Object o = thisServiceCls.newInstance();
            if (o instanceof IPlugin) {
                instance = (IPlugin) o;
            }
            Logger.eventInfo(new EventAgentAPKLoad(true, "load AgentPlugin  succeed"));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.eventError(new EventAgentAPKLoad(false, "load AgentPlugin error " + e.getMessage()));
        }
        return instance;
    }

    public static IPlugin createFromLocal(Context context) {
        Logger.d("createFromLocal");
        ClassLoader classLoader = PluginFactory.class.getClassLoader();
        Objects.requireNonNull(classLoader);
        return create(classLoader);
    }

    public static IPlugin createFromRemote(Context context) {
        Logger.d("createFromRemote");
        DexClassLoader dexClassLoader = AgentLoader.getInstance().loadAPK(context.getApplicationContext());
        Logger.d("createFromRemote finish");
        return create(dexClassLoader);
    }
}
