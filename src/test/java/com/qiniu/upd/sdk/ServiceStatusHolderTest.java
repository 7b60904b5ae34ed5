/*
 * Feeds notify commands straight into a ServiceStatusHolder and checks what reaches its
 * JarvisListener, what it stores in the JARVIS SPUtils store and what its getters return. The
 * notify helper calls onNotify and then idles the main looper, because listener calls are only
 * seen after the looper runs; without that idle the calls list would still be empty when asserted.
 * Utils.init runs before the holder is built so SPUtils has the application context.
 */
package com.qiniu.upd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.qiniu.upd.core.JarvisClient;
import com.qiniu.upd.core.JarvisServer;
import com.qiniu.upd.core.util.SPUtils;
import com.qiniu.upd.core.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceStatusHolderTest {
    /**
     * Each listener call is recorded as kind:value, so a single list shows both which callbacks
     * fired and in what order.
     */
    private final List<String> calls = new ArrayList<>();
    private ServiceStatusHolder holder;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        holder = new ServiceStatusHolder();
        holder.listeners.add(new JarvisListener() {
            @Override
            public void onNodeAliasChange(String nodeAlias) {
                calls.add("alias:" + nodeAlias);
            }

            @Override
            public void onError(int code, String message) {
                calls.add("error:" + code + ":" + message);
            }

            @Override
            public void onExtraMsg(String cmd, String msg) {
                calls.add("extra:" + cmd + ":" + msg);
            }

            @Override
            public void onJarvisStateChange(JarvisState state) {
                calls.add("state:" + state);
            }

            @Override
            public void onNodeStateChange(NodeState state) {
                calls.add("node:" + state);
            }
        });
    }

    private void notify(String cmd, String data) throws Exception {
        holder.onNotify(cmd, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String stored(String key) {
        return SPUtils.getInstance("JARVIS").getString(key, null);
    }

    @Test
    public void eachNotifyCommandReachesListenersAndStore() throws Exception {
        // Sending the same running command twice yields only one state:RUNNING in the expected
        // list, so a state is reported only when it changes.
        notify("cmd_notify_running", "");
        notify("cmd_notify_running", "");
        notify("cmd_notify_running_offline", "");
        assertEquals(JarvisState.OFFLINE, holder.status);

        // The raw stage is stored as Node_State while listeners get the parsed state; inService
        // and censored both parse to RUNNING, so only one node:RUNNING is expected.
        notify("cmd_notify_node_info_stage_changed", "inService");
        notify("cmd_notify_node_info_stage_changed", "censored");
        assertEquals("censored", stored("Node_State"));
        assertEquals(NodeState.RUNNING, holder.getNodeState());

        // The same remark twice is stored as Node_Alias but reported only once.
        notify("cmd_notify_node_remark", "desk-1");
        notify("cmd_notify_node_remark", "desk-1");
        assertEquals("desk-1", stored("Node_Alias"));
        assertEquals("desk-1", holder.getNodeRemark());

        // JSON with code and desc becomes onError(3, "disk full"), while text that is not JSON
        // adds no call.
        notify("cmd_notify_running_error", "{\"code\":3,\"desc\":\"disk full\"}");
        notify("cmd_notify_running_error", "{not json");

        // The vendor id is stored and readable, and its command is also passed on as an extra
        // message; an unrecognised command such as test reaches onExtraMsg unchanged.
        notify("cmd_notify_vendor_id", "v-42");
        assertEquals("v-42", stored("VendorID"));
        assertEquals("v-42", holder.getVendorID());

        notify("test", "holle");

        List<String> expected = new ArrayList<>();
        expected.add("state:RUNNING");
        expected.add("state:OFFLINE");
        expected.add("node:RUNNING");
        expected.add("alias:desk-1");
        expected.add("error:3:disk full");
        expected.add("extra:cmd_notify_vendor_id:v-42");
        expected.add("extra:test:holle");
        assertEquals(expected, calls);
    }

    @Test
    public void unboundHolderReadsStoredNodeStateAndSendsNoCommand() {
        // With no service bound, getNodeState falls back to the stored Node_State, and mockTask
        // must return without failing.
        SPUtils.getInstance("JARVIS").put("Node_State", "repelled");
        assertEquals(NodeState.REPELLED, holder.getNodeState());
        holder.mockTask("{\"cmd\": \"cmd_notify_app_reboot\"}");

        holder.upLoadLog("https://logs.example/a.txt", new UpLoadLogCallback() {
            @Override
            public void onError(String errorMsg) {
                calls.add("upload-error");
            }

            @Override
            public void onSuccess() {
                calls.add("upload-ok");
            }
        });
        // No looper idle precedes this check, so with no service bound upLoadLog must call onError
        // before it returns.
        assertTrue(calls.contains("upload-error"));
    }

    @Test
    public void remarkTheServiceLacksIsEmptyUntilNotified() throws Exception {
        // The service answers every sendCMD with null, so the remark first reads as empty; after a
        // remark notify the getter returns the notified value, and only the alias callback fires.
        holder.serviceMessenger = new JarvisServer.Stub() {
            @Override
            public boolean bindLocal(JarvisClient client) {
                return true;
            }

            @Override
            public String sendCMD(String cmd, Map params) {
                return null;
            }
        };
        assertEquals("", holder.getNodeRemark());
        notify("cmd_notify_node_remark", "desk-2");
        assertEquals("desk-2", holder.getNodeRemark());
        assertEquals(Collections.singletonList("alias:desk-2"), calls);
    }
}
