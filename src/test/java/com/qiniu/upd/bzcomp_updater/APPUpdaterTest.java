/*
 * Tests the update check that starts from the launcher's resume, one device per case, where the
 * device's node selects agent.example's answer. start records how many jarvisconf requests came
 * before and builds the AppHost. settle then waits for a newer request and for the check to end,
 * either with APPUpdater back in IDLE or with the update dialog showing. The tests click dialog
 * views by id and check the install intent, the notification, the node state and the registered
 * receivers. APPUpdater.state and UpdateDialog.lastIgnoreClickedTime are static, so tearDown
 * resets both to keep one test's outcome out of the next.
 */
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

/**
 * The app's update check from the app's start (the launcher activity's resume): the stand-in server's
 * agent.example answers each device's node from its data file (the plug-in file on cdn.example stands
 * for the apk), and any other node with the installed version.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class APPUpdaterTest {
    /** Devices whose nodes agent.example offers version 1.0.1: the plug-in file with its md5, with a wrong md5, forced. */
    private static final String NEWER_DEVICE = "a1e0c2d3b4f50617", BAD_MD5_DEVICE = "b2f1d3e4c5a60718",
            FORCED_DEVICE = "c3a2e4f5d6b70819";
    /**
     * Set by start and stopped in tearDown; it stays null if start fails before it is built.
     */
    private AppHost host;

    /** Starts the app and lets it run until its update check has settled (a dialog, or back to IDLE). */
    private void start(String device) throws Exception {
        // The count is read before the AppHost is built, because the check begins during startup.
        int asked = StandIn.count("agent.example", "/v1/jarvisconf/");
        host = new AppHost(device);
        settle(asked);
    }

    /** Lets the app run until a check after the asked-th request has settled. */
    private void settle(int asked) {
        host.services.await(() -> {
            try {
                // Both parts are needed. The state can already read IDLE before the new request
                // goes out, and the request count keeps settle from stopping on that earlier
                // state.
                return StandIn.count("agent.example", "/v1/jarvisconf/") > asked
                        && (APPUpdater.state == APPUpdater.State.IDLE.INSTANCE || updateDialog() != null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Other dialogs, such as download progress, may also be showing; only the one holding
            // tvUpDataContent counts as the update dialog.
            if (dialog.isShowing() && dialog.findViewById(R.id.tvUpDataContent) != null) {
                return dialog;
            }
        }
        return null;
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.stop();
        }
        // The process ends with the run, and the updater's state with it.
        APPUpdater.state = APPUpdater.State.IDLE.INSTANCE;
        // Zeroing the last ignore time stops an ignore click in one test from suppressing the
        // dialog in the next.
        ReflectionHelpers.setStaticField(UpdateDialog.class, "lastIgnoreClickedTime", 0L);
    }

    @Test
    public void newerVersionDownloadsShowsTheDialogAndItsButtonStartsTheInstall() throws Exception {
        start(NEWER_DEVICE);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("app download 1.0")));
        Dialog dialog = updateDialog();
        // host.screen gives the shown views as text lines, and this version line must match
        // exactly, indent included.
        assertTrue(host.screen().contains("  tvVersion: 新版本：1.0.1"));
        // The close button is visible here; the forced test expects it GONE.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ivClose).getVisibility());

        dialog.findViewById(R.id.btnOk).performClick();
        // Driving the services lets the work started by the click run before the install intent
        // and the notification are checked.
        host.services.drive();
        Intent install = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI itself is the message, so a failed suffix check shows what was started.
        assertTrue(install.getData().toString(), install.getData().toString().endsWith("/agent-standin.apk"));
        String title = host.app.getString(com.ikongji.android.oem.R.string.update_notification_title);
        assertTrue(shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))));
        assertEquals(APPUpdater.State.IDLE.INSTANCE, APPUpdater.state);
    }

    @Test
    public void ignoredUpdateIsNotOfferedAgainOnTheNextResume() throws Exception {
        start(NEWER_DEVICE);
        // The close click records the ignore time that tearDown later resets.
        updateDialog().findViewById(R.id.ivClose).performClick();
        host.services.drive();
        int asked = StandIn.count("agent.example", "/v1/jarvisconf/");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming the same activity through Instrumentation fires a fresh resume,
        // which starts a new check; settle waits for its request.
        instrumentation.callActivityOnPause(host.activity);
        instrumentation.callActivityOnResume(host.activity);
        settle(asked);
        // The new check ran, yet with the update ignored it shows no dialog.
        assertEquals(null, updateDialog());
        assertEquals(APPUpdater.State.IDLE.INSTANCE, APPUpdater.state);
    }

    @Test
    public void equalVersionShowsNothing() throws Exception {
        // AppHost.ANDROID_ID is none of the listed devices, so its node is answered with the
        // installed version.
        start(AppHost.ANDROID_ID);
        assertEquals(null, updateDialog());
        assertEquals(APPUpdater.State.IDLE.INSTANCE, APPUpdater.state);
    }

    @Test
    public void wrongMd5ShowsNoDialogAndGoesBackToIdle() throws Exception {
        // The count taken before start proves the file was still fetched, so the md5 mismatch is
        // found only after the download.
        int downloads = StandIn.count("cdn.example", "/agent/agent-standin.apk");
        start(BAD_MD5_DEVICE);
        assertTrue(StandIn.count("cdn.example", "/agent/agent-standin.apk") > downloads);
        assertEquals(null, updateDialog());
        assertEquals(APPUpdater.State.IDLE.INSTANCE, APPUpdater.state);
    }

    @Test
    public void forcedVersionStopsTheNodeServiceFirst() throws Exception {
        start(FORCED_DEVICE);
        Dialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.ivClose).getVisibility());
        // The forced download's progress dialog stays, full.
        assertTrue(host.screen().toString(), host.screen().stream().anyMatch(l -> l.contains("tvProcess: 100%")));
        // The forced update has stopped the node before its dialog, leaving it IDLE.
        assertEquals(JarvisState.IDLE, Jarvis.getJarvisState());
        // The keep-alive started with the app has let go of the screen.
        assertFalse(shadowOf(host.app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)));
    }
}
