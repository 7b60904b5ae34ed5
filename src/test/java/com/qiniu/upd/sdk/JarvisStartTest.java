/*
 * Starts the node through Jarvis.start, with UPDService and AgentService hosted by ServiceHost,
 * and checks what arrives through a JarvisListener and what requests StandIn logged. setUp calls
 * Jarvis.init with a fixed ANDROID_ID, prefix and app id before registering the listener. tearDown
 * unregisters it, stops Jarvis and drives the host so the services wind down before the next test.
 * Callbacks can arrive on other threads, so they are kept as strings in a CopyOnWriteArrayList
 * that the await conditions read safely while it grows.
 */
package com.qiniu.upd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.qiniu.upd.core.AgentService;
import com.qiniu.upd.core.UPDService;
import com.qiniu.upd.core.util.NodeIDUtil;
import com.qiniu.upd.host.ServiceHost;
import com.qiniu.upd.host.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jarvis.start through UPDService, AgentService, AgentLoader, the stand-in server and the agent plug-in. */
@RunWith(RobolectricTestRunner.class)
public class JarvisStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Records each callback as kind:value so the await conditions can match exact events;
     * onExtraMsg is ignored.
     */
    private final JarvisListener listener = new JarvisListener() {
        @Override
        public void onNodeAliasChange(String nodeAlias) {
            events.add("alias:" + nodeAlias);
        }

        @Override
        public void onError(int code, String message) {
            events.add("error:" + code + ":" + message);
        }

        @Override
        public void onExtraMsg(String cmd, String msg) {
        }

        @Override
        public void onJarvisStateChange(JarvisState state) {
            events.add("state:" + state);
        }

        @Override
        public void onNodeStateChange(NodeState state) {
            events.add("node:" + state);
        }
    };
    private ServiceHost host;

    @Before
    public void setUp() throws Exception {
        // StandIn.get is called before the services are hosted, so the server exists before they
        // send any request.
        StandIn.get();
        host = new ServiceHost(UPDService.class, AgentService.class);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a1b7e3d4c60");
        JarvisConfig config = new JarvisConfig();
        config.nodeIDPrefix = "ts1";
        config.appID = "app-key";
        Jarvis.init(app, config);
        Jarvis.registerStatusListener(listener);
    }

    @After
    public void tearDown() {
        Jarvis.unregisterStatusListener(listener);
        Jarvis.stop(app);
        host.drive();
    }

    @Test
    public void startedNodeReportsRunningAndItsStage() {
        // start returns true at once and the rest happens asynchronously, so the test waits on the
        // recorded events.
        assertTrue(Jarvis.start(app));
        // The plug-in reports running, its stage and its remark (the node id); they may reach the app in any order.
        host.await(() -> events.contains("alias:" + Jarvis.getNodeID()) && events.contains("state:RUNNING")
                && events.contains("node:REGISTERED"));
        assertEquals(NodeState.REGISTERED, Jarvis.getNodeState());
        assertEquals("app-key", Jarvis.getVendorID());
        // Both services' APM reporters post their events to the log store.
        host.await(() -> logged("upd") && logged("agent"));
    }

    private static boolean logged(String layer) {
        try {
            // A match needs both this layer's event_layer tag and this node's id in the same body,
            // so events from another layer or node do not count. Any exception becomes an
            // AssertionError, which fails the await.
            for (StandInServer.Request r : StandIn.get().received("sjb.cn-shanghai.log.aliyuncs.com", "/logstores/sjb/track")) {
                String body = new String(r.body, StandardCharsets.UTF_8);
                if (body.contains("\"event_layer\":\"" + layer + "\"") && body.contains(Jarvis.getNodeID())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pluginLoadFailureReachesOnError() {
        // Overwriting the node id after init makes start run with an id that has no plug-in, which
        // must surface as onError with code 1 and the message load plugin error.
        NodeIDUtil.nodeID = "node-without-plugin";
        assertTrue(Jarvis.start(app));
        host.await(() -> events.contains("error:1:load plugin error"));
    }
}
