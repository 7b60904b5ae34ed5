/*
 * Checks the ping and pong exchange between this app and an installed clone package under
 * Robolectric. The PEER package is registered with the shadow PackageManager, AppCloneManager is
 * attached, and the test polls the shadow application for intents addressed to PEER. It then sends
 * pings in through QFamilyBroadcast.onReceive and through a started QFamilyService and expects one
 * ACTION_PONG for each. A final pong must refresh the recorded last pong time. toPeer drains the
 * shadow's started-service and started-activity queues, but broadcasts stay recorded until they
 * are cleared.
 */
package com.qiniu.upd.base.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.qiniu.keepalive.qfmily.QFamilyBroadcast;
import com.qiniu.keepalive.qfmily.QFamilyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppCloneManagerTest {
    private static final String PEER = "com.ikongji.android.dzgclone";

    /** What this app sent to the peer so far: broadcasts, service and activity starts. */
    private static List<Intent> toPeer(ShadowApplication shadow) {
        List<Intent> sent = new ArrayList<>(shadow.getBroadcastIntents());
        // getNextStartedService removes each intent it returns, so this loop empties the queue and
        // a later toPeer call sees only later starts; the activity loop below works the same way.
        for (Intent i; (i = shadow.getNextStartedService()) != null; ) sent.add(i);
        for (Intent i; (i = shadow.getNextStartedActivity()) != null; ) sent.add(i);
        // Intents without an explicit component are dropped, along with those aimed at any package
        // other than PEER.
        sent.removeIf(i -> i.getComponent() == null || !PEER.equals(i.getComponent().getPackageName()));
        return sent;
    }

    @Test
    public void pingsTheInstalledCloneAndAnswersItsPings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        PackageInfo clone = new PackageInfo();
        clone.packageName = PEER;
        shadowOf(app.getPackageManager()).installPackage(clone);
        // The app's start with its clone installed: the first ping goes out at once.
        AppCloneManager.INSTANCE.attach(true, app);
        List<Intent> pings = new ArrayList<>();
        // The first ping may be sent off the test thread, so the test polls every 50 ms for up to
        // 5 s. If nothing arrives, pings.get(0) below fails with an IndexOutOfBoundsException
        // rather than an assertion message.
        long end = System.currentTimeMillis() + 5000;
        while (pings.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            pings.addAll(toPeer(shadow));
        }
        assertEquals(app.getPackageName(), pings.get(0).getStringExtra(QFamilyBroadcast.EXTRA_FROM));

        // The clone pings by broadcast and by service: each gets a pong; the clone's pong is recorded.
        shadow.clearBroadcastIntents();
        // The broadcast list was just cleared, so the initial ping is not counted among the pongs.
        // The service and activity queues were already drained by the polling above.
        new QFamilyBroadcast().onReceive(app, new Intent(QFamilyBroadcast.ACTION_PING).putExtra(QFamilyBroadcast.EXTRA_FROM, PEER));
        Robolectric.buildService(QFamilyService.class, new Intent().putExtra(QFamilyBroadcast.EXTRA_FROM, PEER)).create().startCommand(0, 1);
        List<Intent> pongs = toPeer(shadow);
        // The count must be exactly two: one pong for the broadcast ping and one for the service
        // ping.
        assertEquals(2, pongs.size());
        assertTrue(pongs.stream().allMatch(i -> QFamilyBroadcast.ACTION_PONG.equals(i.getAction())));
        new QFamilyBroadcast().onReceive(app, new Intent(QFamilyBroadcast.ACTION_PONG));
        // This pong carries no EXTRA_FROM, yet getLastPongTime must still fall within the last
        // second.
        assertTrue(System.currentTimeMillis() - QFamilyBroadcast.getLastPongTime() < 1000);
    }
}
