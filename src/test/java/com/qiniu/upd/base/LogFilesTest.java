/*
 * Tests the log screen reached from WorkerActivity and the dialog it opens for a log file. Before
 * each test, the app starts through AppHost and ivGoViewLog is clicked four times, which starts
 * ViewLogActivity. The test builds that activity from the started intent and finds the run's
 * single .txt log, named after the node id, under jarvis_log. The tests then open the file's
 * LogFileOperateDialog and check three things: the Open and Share intents, the upload to
 * upload.example with its key and token policy, and the toast shown when an upload fails.
 */
package com.qiniu.upd.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qiniu.upd.host.AppHost;
import com.qiniu.upd.host.StandIn;
import com.qiniu.upd.sdk.Jarvis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import standin.StandInServer;

/** The log screen, from four taps on WorkerActivity's log icon, and its file dialog's Open, Share and Upload. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LogFilesTest {
    private AppHost host;
    private ViewLogActivity screen;
    /** The log file the run wrote (LogImpl through LogUtils): the node id and the day. */
    private File log;

    @Before
    public void openLogScreen() throws Exception {
        host = new AppHost();
        host.awaitNode();
        // Clicked four times in a row, after which the next started activity must be
        // ViewLogActivity.
        View icon = host.activity.findViewById(com.qiniu.upd.module_worker.R.id.ivGoViewLog);
        for (int i = 0; i < 4; i++) {
            icon.performClick();
        }
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ViewLogActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent, so the screen gets the same extras the app passed.
        screen = Robolectric.buildActivity(ViewLogActivity.class, started).setup().get();
        // Names that start with the node id and an underscore and end in .txt; exactly one means
        // the run wrote a single log file.
        File[] files = new File(host.app.getExternalFilesDir("q-external-files-path"), "jarvis_log")
                .listFiles((dir, name) -> name.startsWith(Jarvis.getNodeID() + "_") && name.endsWith(".txt"));
        assertEquals(1, files.length);
        log = files[0];
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void screenListsTheRunsLogFileAndTheAppVersion() {
        assertTrue(((TextView) screen.findViewById(R.id.tvDebugInfo)).getText().toString().contains("versionName:1.0.0"));
        assertNotNull(findButton());
    }

    @Test
    public void openAndShareStartTheirIntentsWithTheFilesContentUri() throws Exception {
        View dialog = openDialog();
        dialog.findViewById(R.id.btnOpen).performClick();
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The read grant lets the receiving app open the content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The content URI's authority is the app's QFileProvider, and its path runs through
        // q_external_files and jarvis_log to the file.
        assertEquals("content://com.qiniu.upd.app.QFileProvider/q_external_files/jarvis_log/" + log.getName(),
                open.getData().toString());

        dialog.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share wraps a SEND intent whose EXTRA_STREAM is the same content URI as Open's.
        assertEquals(open.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A device with no app that views text: opening starts nothing, and the app goes on.
        shadowOf(host.app).checkActivities(true);
        shadowOf(host.app).clearNextStartedActivities();
        dialog.findViewById(R.id.btnOpen).performClick();
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void uploadPutsTheFileOnTheLogStoreUnderNodeIdAndName() throws Exception {
        // The upload key is the node id joined directly to the file name, with no separator.
        String key = Jarvis.getNodeID() + log.getName();
        openDialog().findViewById(R.id.btnUpLoad).performClick();
        // The upload is asynchronous, so the test waits through host.services until a request for
        // the key has arrived.
        host.services.await(() -> !received(key).isEmpty());
        StandInServer.Request put = received(key).get(0);
        assertArrayEquals(Files.readAllBytes(log.toPath()), put.body);
        // The Authorization header is split on colons; its third part, decoded as URL-safe Base64,
        // is the upload policy JSON.
        String[] token = put.headers.get("Authorization").get(0).split(":");
        String policy = new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8);
        // The policy's scope names upd-sdk-log and exactly this key.
        assertTrue(policy, policy.contains("\"scope\":\"upd-sdk-log:" + key + "\""));
    }

    @Test
    public void failedUploadToastsItsMessage() throws Exception {
        View dialog = openDialog();
        // The file is deleted after the dialog opens, so the upload fails and its toast names the
        // file.
        assertTrue(log.delete());
        dialog.findViewById(R.id.btnUpLoad).performClick();
        host.services.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(log.getName()));
    }

    private Button findButton() {
        android.view.ViewGroup list = screen.findViewById(R.id.llContent);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The buttons in llContent carry file names, and the one matching the run's log
            // exactly is taken.
            if (list.getChildAt(i) instanceof Button && ((Button) list.getChildAt(i)).getText().toString().equals(log.getName())) {
                return (Button) list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the log file's button: its LogFileOperateDialog's view. */
    private View openDialog() {
        findButton().performClick();
        // drive runs after the click, so the dialog fragment is added before the fragments are
        // searched.
        host.services.drive();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ViewLogActivity.LogFileOperateDialog) {
                return f.requireView();
            }
        }
        throw new AssertionError("no LogFileOperateDialog");
    }

    private List<StandInServer.Request> received(String key) {
        try {
            // StandIn's checked exception is wrapped as an AssertionError, so callers, including
            // await's lambda, need no throws clause.
            return StandIn.get().received("upload.example", "/" + key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
