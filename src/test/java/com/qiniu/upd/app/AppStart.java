/*
 * With LazyApplication on, Robolectric creates the Application only when it is first asked for,
 * and AppHost starts the app itself. The test waits for the node to report, prints every screen
 * line, prints only the log lines of any tag that mention statPlugin or plugin.start, and then
 * stops the host. It prints and asserts nothing, so its use is reading the output.
 */
package com.qiniu.upd.app;

import com.qiniu.upd.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (README): the stand-in server, the app from its manifest with its Application class, its
 * launcher activity; it lets the app run until the node service reports, then prints what the screen shows
 * and the log lines of the plug-in's start. Run alone: its name is not in the test suite's pattern.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        // Blocks until the node service reports, so the screen and the logs show a running node.
        host.awaitNode();
        System.out.println("==== screen");
        host.screen().forEach(System.out::println);
        System.out.println("==== log: plug-in start");
        // All captured lines are scanned, whatever their tag; only the plug-in start lines are
        // printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("statPlugin") || item.msg.contains("plugin.start")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        host.stop();
    }
}
