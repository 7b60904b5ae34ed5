/*
 * Runs UPDService and AgentService in a ServiceHost and talks to the node through the JarvisServer
 * binder. startNode sets the node ID, starts UPDService with the app's extras and lets the host
 * run. awaitPlugin then waits until the plug-in, not the service, answers a ping. Private fields
 * are read by reflection to reach the loopers that hold delayed work, so each test advances only
 * the restart looper or the polling looper. pingTick picks the scheduler's lambda by the prefix
 * lambda$start$ and calls it directly, so adding or renaming zero-argument lambdas in
 * AgentClient.start changes which tick runs.
 */
package com.qiniu.upd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;

import com.qiniu.upd.core.util.NodeIDUtil;
import com.qiniu.upd.host.ServiceHost;
import com.qiniu.upd.host.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;

/** Rules of UPDService and AgentService, with the node started as Jarvis.start starts it. */
@RunWith(RobolectricTestRunner.class)
public class NodeServiceRulesTest {
    private static final String PING = Interface.CMD_REQUEST_PING_AGENT;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceHost host;

    @Before
    public void setUp() throws Exception {
        StandIn.get();
        // The host owns both services, and tearDown stops them after every test.
        host = new ServiceHost(UPDService.class, AgentService.class);
    }

    @After
    public void tearDown() {
        host.stopAll();
    }

    private JarvisServer startNode(String nodeId) throws Exception {
        NodeIDUtil.nodeID = nodeId;
        // KEY_START_BY_APP marks the start as coming from the app, as Jarvis.start does.
        app.startService(new Intent(app, UPDService.class).putExtra(Interface.EXTRA__NODE_ID, nodeId)
                .putExtra(UPDService.KEY_START_BY_APP, true));
        host.drive();
        return JarvisServer.Stub.asInterface(host.binder(UPDService.class));
    }

    private void awaitPlugin(JarvisServer node) {
        host.await(() -> {
            try {
                // Only this exact reply marks the plug-in as loaded; an exception while the binder
                // is not ready counts as not yet.
                return "pong form agent plugin".equals(node.sendCMD(PING, null));
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only the object's own class, so the field must be declared there
        // and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** One tick of the agent client's ping scheduler (its lambda in AgentClient.start), run now. */
    private void pingTick() throws Exception {
        Object client = field(host.service(UPDService.class), "agentClient");
        for (Method m : client.getClass().getDeclaredMethods()) {
            // The first match is taken, and getDeclaredMethods returns methods in no set order, so
            // exactly one such lambda must exist.
            if (m.getName().startsWith("lambda$start$") && m.getParameterCount() == 0) {
                m.setAccessible(true);
                m.invoke(client);
                return;
            }
        }
        throw new AssertionError("no scheduler tick");
    }

    @Test
    public void checkVersionRestartsTheAgentOnlyForANewMd5() throws Exception {
        JarvisServer node = startNode("node-1");
        awaitPlugin(node);
        // Robolectric's network has no INTERNET capability: a restart waits 30 s on this looper.
        ShadowLooper restarts = shadowOf(((Handler) field(host.service(AgentService.class), "agentRestartHandler")).getLooper());
        String check = Interface.CMD_REQUEST_CHECK_AGENT_VERSION_UPDATE;
        node.sendCMD(check, Collections.singletonMap(Interface.EXTRA_NEW_AGENT_MD5, AgentLoader.getInstance().currentRunningMD5));
        // The md5 matches the running one, so nothing is scheduled and the next task time stays
        // zero.
        assertEquals(Duration.ZERO, restarts.getNextScheduledTaskTime());
        // Any different md5 counts as new and schedules the restart on that looper.
        node.sendCMD(check, Collections.singletonMap(Interface.EXTRA_NEW_AGENT_MD5, "00000000000000000000000000000001"));
        assertNotEquals(Duration.ZERO, restarts.getNextScheduledTaskTime());
        // The restart has not run yet, because its looper is paused.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Advancing 30 s runs the delayed restart, which ends with this process being killed.
        restarts.idleFor(Duration.ofSeconds(30));
        host.await(() -> ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void fourServicePongsInARowDropTheAgentUntilTheNextTick() throws Exception {
        // No plug-in for this node: the agent service answers the ping itself.
        JarvisServer node = startNode("node-without-plugin");
        // Three service pongs in a row still get the service's answer.
        for (int i = 0; i < 3; i++) {
            pingTick();
            assertEquals(Interface.RESULT_PONG_FORM_SERVICE, node.sendCMD(PING, null));
        }
        // The fourth tick drops the agent, so the ping gets an empty answer.
        pingTick();
        assertEquals("", node.sendCMD(PING, null));
        // The next tick brings the agent back, and once the host has run, the ping again gets the
        // service pong.
        pingTick();
        host.drive();
        assertEquals(Interface.RESULT_PONG_FORM_SERVICE, node.sendCMD(PING, null));
    }

    @Test
    public void zeroTtlPollsTheConfigEveryMinute() throws Exception {
        JarvisServer node = startNode("node-ttl-zero");
        awaitPlugin(node);
        ShadowLooper poller = shadowOf(((Handler) field(host.service(UPDService.class), "agentLoaderHandler")).getLooper());
        String path = "/v1/jarvisconf/node-ttl-zero";
        int polls = StandIn.count("updconf.example", path);
        // With a zero ttl the next poll comes 60 s after the last one.
        poller.idleFor(Duration.ofSeconds(60));
        assertEquals(polls + 1, StandIn.count("updconf.example", path));
        // Only one poll in the next 59 s and another at the 60th second: the period is exactly 60
        // s.
        poller.idleFor(Duration.ofSeconds(59));
        assertEquals(polls + 1, StandIn.count("updconf.example", path));
        poller.idleFor(Duration.ofSeconds(1));
        assertEquals(polls + 2, StandIn.count("updconf.example", path));
    }
}
