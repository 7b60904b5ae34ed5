/*
 * Starts the app through AppHost and, once the node reports, checks the screen lines for the
 * running status and the bind-device row. The expected text is built from the app's string
 * resources, so the test follows whatever R.string holds.
 */
package com.qiniu.upd.app;

import static org.junit.Assert.assertTrue;

import com.qiniu.upd.host.AppHost;
import com.qiniu.upd.module_worker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTest {
    @Test
    public void startedAppShowsTheRunningNodeAndTheBindRow() throws Exception {
        AppHost host = new AppHost();
        host.awaitNode();
        List<String> screen = host.screen();
        // The host is stopped before the asserts, so a failing check still leaves it stopped.
        host.stop();
        // Screen lines are label: text pairs, and the statusView line is indented by two spaces.
        assertTrue(screen.toString(), screen.contains("  statusView: " + host.app.getString(R.string.running)));
        assertTrue(screen.toString(), screen.stream().anyMatch(line ->
                line.contains("tvTitle: " + host.app.getString(R.string.bind_dev) + " | tvDesc: " + host.app.getString(R.string.bind_dev_tip))));
    }
}
