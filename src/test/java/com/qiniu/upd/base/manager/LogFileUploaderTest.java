/*
 * Drives the server's log-upload task end to end through AppHost and counts the requests made with
 * StandIn.count. Each test waits for the node and advances the main looper by 30 s so that the
 * uplog query runs. It then waits on host.services until the uploads settle. Uploads are counted
 * on upload.example by path prefix. The node ID alone matches every upload from the node, and the
 * node ID followed by a file name matches the upload of that one file.
 */
package com.qiniu.upd.base.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qiniu.upd.host.AppHost;
import com.qiniu.upd.host.StandIn;
import com.qiniu.upd.sdk.Jarvis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The server's log-upload task: 30 s after the start the app asks service.example's nodetask/uplog for its
 * node; the stand-in data answer hasTask 1 for the node of {@link #ASKED_DEVICE} and 0 for any other.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LogFileUploaderTest {
    /** The device whose node the stand-in server asks for its logs. */
    static final String ASKED_DEVICE = "3c8e5a0f9b17d246";

    @Test
    public void aTaskUploadsEveryLogFile() throws Exception {
        AppHost host = new AppHost(ASKED_DEVICE);
        host.awaitNode();
        // A second log file, of an earlier day, goes up too.
        File dir = new File(LogFileUploader.INSTANCE.getLogDir());
        // The name follows the node ID, underscore and date pattern. As a second .txt file it
        // raises logs.length, so the wait below needs one more upload.
        Files.write(new File(dir, Jarvis.getNodeID() + "_2000-01-01.txt").toPath(), "earlier\n".getBytes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The directory is listed after the looper advance, so the listing holds the day's log as
        // well as the earlier file.
        String[] logs = dir.list((d, name) -> name.endsWith(".txt"));
        host.services.await(() -> uploads(Jarvis.getNodeID()) == logs.length);
        for (String name : logs) {
            // Each file must go up exactly once; its name is the assertion message.
            assertEquals(name, 1, uploads(Jarvis.getNodeID() + name));
        }
        host.stop();
    }

    @Test
    public void noTaskUploadsNothing() throws Exception {
        AppHost host = new AppHost();
        host.awaitNode();
        // These counts are baselines, because the app may already have asked or uploaded during
        // startup.
        int asked = count("service.example", "/nodetask/uplog");
        int uploaded = uploads(Jarvis.getNodeID());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        host.services.await(() -> count("service.example", "/nodetask/uplog") > asked);
        // The app's answer to it has a second to start uploads.
        long until = System.currentTimeMillis() + 1000;
        host.services.await(() -> System.currentTimeMillis() > until);
        assertEquals(uploaded, uploads(Jarvis.getNodeID()));
        host.stop();
    }

    private static int uploads(String keyPrefix) {
        return count("upload.example", "/" + keyPrefix);
    }

    /**
     * Checked exceptions from StandIn.count are rethrown as AssertionError, so the method can be
     * called from the lambdas passed to await.
     */
    private static int count(String hostName, String path) {
        try {
            return StandIn.count(hostName, path);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
