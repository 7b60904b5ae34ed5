/*
 * Checks that JarvisServer and JarvisClient calls survive marshalling. remote wraps a stub in a
 * second Binder that hides the stub's local interface and forwards the raw parcels to the stub's
 * transact. The client is wrapped the same way before it is passed to bindLocal, so the server's
 * onNotify call also crosses parcels on its way back.
 */
package com.qiniu.upd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both stubs are reached through their Proxy, as from another process: the binder handed out
 * hides the local interface, so every call is marshalled through Parcels and onTransact.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderRoundTripTest {

    private static IBinder remote(Binder stub) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null forces asInterface to build a Proxy instead of handing back the
                // local stub.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding through transact leaves the unmarshalling to the stub's own
                // onTransact, as in a cross-process call.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void commandsAndNotificationsCrossTheBinder() throws Exception {
        List<String> notified = new ArrayList<>();
        JarvisServer.Stub server = new JarvisServer.Stub() {
            @Override
            public boolean bindLocal(JarvisClient client) throws RemoteException {
                client.onNotify("cmd_notify_running", "from server");
                return true;
            }

            @Override
            public String sendCMD(String cmd, Map map) {
                // This branch is taken only if a null map arrives as null rather than as an empty
                // map, which the second sendCMD checks.
                if (map == null) {
                    return null;
                }
                return cmd + "|" + map.get("log_file_url");
            }
        };
        JarvisClient.Stub client = new JarvisClient.Stub() {
            @Override
            public void onNotify(String cmd, String msg) {
                notified.add(cmd + ":" + msg);
            }
        };

        JarvisServer proxy = JarvisServer.Stub.asInterface(remote(server));
        // Reference inequality proves that a Proxy was returned.
        assertTrue(proxy != server);

        Map<String, String> params = new HashMap<>();
        params.put("log_file_url", "https://logs.example/a.txt");
        assertEquals("cmd_request_upload_log|https://logs.example/a.txt", proxy.sendCMD("cmd_request_upload_log", params));
        assertNull(proxy.sendCMD("cmd_request_node_stage", null));

        assertTrue(proxy.bindLocal(JarvisClient.Stub.asInterface(remote(client))));
        // onNotify runs inside bindLocal, so the list is already filled when that call returns.
        assertEquals(1, notified.size());
        assertEquals("cmd_notify_running:from server", notified.get(0));
    }
}
