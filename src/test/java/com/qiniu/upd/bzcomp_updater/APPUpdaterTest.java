package com.qiniu.upd.bzcomp_updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.qiniu.upd.core.util.NodeIDUtil;
import com.qiniu.upd.host.AppHost;
import com.qiniu.upd.host.StandIn;
import com.qiniu.upd.sdk.Jarvis;
import com.qiniu.upd.sdk.JarvisState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * The app's update check from the app's start (the launcher activity's resume): the stand-in server's
 * agent.example answers the device's node with the update a test writes for it (the plug-in file on
 * cdn.example stands for the apk), or with the installed version when a test writes none.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class APPUpdaterTest {
    private static final String APK = "https://cdn.example/agent/agent-standin.apk";
    private static final String APK_MD5 = "1182bab650c39d5c1be73267e75069d0";
    private File answer;
    private AppHost host;

    /** The update agent.example offers to this device's node (its id: the prefix and the hash of ANDROID_ID). */
    private void offer(String args, String md5) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest(("android:" + AppHost.ANDROID_ID).getBytes(StandardCharsets.UTF_8));
        String node = ("dzg" + String.format("%064x", new BigInteger(1, hash))).substring(0, 32);
        answer = new File(StandIn.get().dataDir, "agent.example/v1/jarvisconf/" + node + ".json");
        answer.deleteOnExit();
        Files.write(answer.toPath(), ("{\"apps\": {\"dzg\": {\"alter\": {\"url\": \"" + APK + "\", \"type\": \"apk\", \"args\": ["
                + args + "], \"md5\": \"" + md5 + "\"}}}}").getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the app and lets it run until its update check has settled (a dialog, or back to IDLE). */
    private void start() throws Exception {
        int asked = StandIn.count("agent.example", "/v1/jarvisconf/");
        host = new AppHost();
        settle(asked);
        assertTrue(answer == null || answer.getName().equals(NodeIDUtil.nodeID + ".json"));
    }

    /** Lets the app run until a check after the asked-th request has settled. */
    private void settle(int asked) {
        host.services.await(() -> {
            try {
                return StandIn.count("agent.example", "/v1/jarvisconf/") > asked
                        && (APPUpdater.state == APPUpdater.State.IDLE.INSTANCE || updateDialog() != null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tvUpDataContent) != null) {
                return dialog;
            }
        }
        return null;
    }

    @After
    public void tearDown() throws Exception {
        if (answer != null) {
            answer.delete();
        }
        if (host != null) {
            host.stop();
        }
        // The process ends with the run, and the updater's state with it.
        APPUpdater.state = APPUpdater.State.IDLE.INSTANCE;
        ReflectionHelpers.setStaticField(UpdateDialog.class, "lastIgnoreClickedTime", 0L);
    }

    @Test
    public void newerVersionDownloadsShowsTheDialogAndItsButtonStartsTheInstall() throws Exception {
        offer("\"1.0.1\"", APK_MD5);
        start();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("app download 1.0")));
        Dialog dialog = updateDialog();
        assertTrue(host.screen().contains("  tvVersion: 新版本：1.0.1"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ivClose).getVisibility());

        dialog.findViewById(R.id.btnOk).performClick();
        host.services.drive();
        Intent install = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString(), install.getData().toString().endsWith("/agent-standin.apk"));
        String title = host.app.getString(com.ikongji.android.oem.R.string.update_notification_title);
        assertTrue(shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))));
        assertEquals(APPUpdater.State.IDLE.INSTANCE, APPUpdater.state);
    }

    @Test
    public void ignoredUpdateIsNotOfferedAgainOnTheNextResume() throws Exception {
        offer("\"1.0.1\"", APK_MD5);
        start();
        updateDialog().findViewById(R.id.ivClose).performClick();
        host.services.drive();
        int asked = StandIn.count("agent.example", "/v1/jarvisconf/");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(host.activity);
        instrumentation.callActivityOnResume(host.activity);
        settle(asked);
        assertEquals(null, updateDialog());
        assertEquals(APPUpdater.State.IDLE.INSTANCE, APPUpdater.state);
    }

    @Test
    public void equalVersionShowsNothing() throws Exception {
        start();
        assertEquals(null, updateDialog());
        assertEquals(APPUpdater.State.IDLE.INSTANCE, APPUpdater.state);
    }

    @Test
    public void wrongMd5ShowsNoDialogAndGoesBackToIdle() throws Exception {
        int downloads = StandIn.count("cdn.example", "/agent/agent-standin.apk");
        offer("\"1.0.1\"", "00000000000000000000000000000000");
        start();
        assertTrue(StandIn.count("cdn.example", "/agent/agent-standin.apk") > downloads);
        assertEquals(null, updateDialog());
        assertEquals(APPUpdater.State.IDLE.INSTANCE, APPUpdater.state);
    }

    @Test
    public void forcedVersionStopsTheNodeServiceFirst() throws Exception {
        offer("\"1.0.1\", \"minForceVersion=1.0.1\"", APK_MD5);
        start();
        Dialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.ivClose).getVisibility());
        assertEquals(JarvisState.IDLE, Jarvis.getJarvisState());
        // The keep-alive started with the app has let go of the screen.
        assertFalse(shadowOf(host.app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)));
    }
}
