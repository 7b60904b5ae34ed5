/*
 * Follows, step by step on Robolectric's paused main looper, the restart sequence that a reboot
 * command from the plug-in sets off. A :UPDService process with pid 4242 is registered so that its
 * kill can be seen, and pending job 10 in the JobScheduler shows whether keep-alive is on. step
 * advances the looper by the given seconds and then lets host.services run whatever was posted.
 * Each assertion therefore sees the state after that much simulated time. The steps add up to the
 * sequence's delays, so a change to those delays means changing these steps.
 */
package com.qiniu.upd.base.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.qiniu.upd.host.AppHost;
import com.qiniu.upd.sdk.Jarvis;
import com.qiniu.upd.sdk.JarvisState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SafelyRestartManagerTest {
    @Test
    public void rebootMessageFromThePluginRunsTheRestartSequence() throws Exception {
        AppHost host = new AppHost();
        host.awaitNode();
        host.services.add(WakeUpService.class);
        // The name is the package name plus :UPDService. 4242 is only a pid to check later with
        // ShadowProcess.wasKilled.
        ActivityManager.RunningAppProcessInfo upd = new ActivityManager.RunningAppProcessInfo(host.app.getPackageName() + ":UPDService", 4242, null);
        shadowOf(host.app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(upd));
        JobScheduler jobs = host.app.getSystemService(JobScheduler.class);
        // Activities launched during startup are cleared, so the launcher intent read at the end
        // comes from the restart.
        shadowOf(host.app).clearNextStartedActivities();

        // A mock task makes the plug-in send what the server would: reboot the app.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(Jarvis.class, "statusHolder"), "mockTask",
                ClassParameter.from(String.class, "{\"cmd\": \"cmd_notify_app_reboot\"}"));
        // The point where job 10 disappears is taken as time zero for the steps below.
        host.services.await(() -> jobs.getPendingJob(10) == null);   // keep-alive stopped
        // One second after keep-alive stops, the node is IDLE. Five more seconds and pid 4242 has
        // been killed. Two more and the node runs again, and after another two keep-alive has
        // scheduled job 10 again.
        step(host, 1);
        assertEquals(JarvisState.IDLE, Jarvis.getJarvisState());
        step(host, 5);
        assertTrue(ShadowProcess.wasKilled(4242));
        step(host, 2);
        host.services.await(() -> Jarvis.getJarvisState() == JarvisState.RUNNING);
        step(host, 2);
        assertNotNull(jobs.getPendingJob(10));
        step(host, 15);   // restartAppCall brings the task to the front first (up to about 11 s)
        // restartAppCall: the launcher again, a wake-up, and this process ends.
        Intent launched = shadowOf(host.app).getNextStartedActivity();
        assertEquals(host.activity.getClass().getName(), launched.getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("WakeUpService").stream().anyMatch(l -> l.msg.endsWith("fromID rebootApp")));
        // The kill is only recorded by the shadow, so the test keeps running on to host.stop.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        host.stop();
    }

    /**
     * The looper advance releases the delayed steps, and the drive that follows runs what those
     * steps posted to the services; the order matters.
     */
    private static void step(AppHost host, int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        host.services.drive();
    }
}
