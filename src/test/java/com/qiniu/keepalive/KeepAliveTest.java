/*
 * Robolectric tests of the keep-alive layer on a hosted app. The first test checks that app start
 * schedules job 10 and an AliveWorker, and that QKeepAliveManager.stop cancels both but leaves
 * other WorkManager work alone. The second stops the node and then drives wake-ups through the job
 * service under different config switches. It ends with two back-to-back AliveWorker wake-ups,
 * after which the worker is no longer queued.
 */
package com.qiniu.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.qiniu.keepalive.job.KeepAliveJobService;
import com.qiniu.upd.base.manager.AppConfigManager;
import com.qiniu.upd.base.model.KeepAliveConfig;
import com.qiniu.upd.base.manager.WakeUpService;
import com.qiniu.upd.host.AppHost;
import com.qiniu.upd.sdk.Jarvis;
import com.qiniu.upd.sdk.JarvisState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class KeepAliveTest {
    /**
     * True when any work tagged "AliveWorker" is waiting. get blocks on the ListenableFuture for
     * the result.
     */
    private static boolean aliveWorkerQueued(AppHost host) throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(host.app).getWorkInfosByTag("AliveWorker").get();
        return work.stream().anyMatch(w -> w.getState() == WorkInfo.State.ENQUEUED);
    }

    /** Work of the app that is not the keep-alive's. */
    public static class OtherWork extends Worker {
        public OtherWork(Context context, WorkerParameters params) {
            super(context, params);
        }

        @Override
        public Result doWork() {
            return Result.success();
        }
    }

    @Test
    public void appStartSchedulesTheJobsAndStopCancelsThem() throws Exception {
        AppHost host = new AppHost();
        host.awaitNode();
        JobScheduler jobs = host.app.getSystemService(JobScheduler.class);
        // Job id 10 is the one the keep-alive schedules on start; its pending entry proves
        // scheduling happened.
        assertNotNull(jobs.getPendingJob(10));
        assertTrue(aliveWorkerQueued(host));
        // The one-hour delay keeps this unrelated work ENQUEUED, so its state after stop shows
        // whether stop cancels only the keep-alive's own work.
        OneTimeWorkRequest other = new OneTimeWorkRequest.Builder(OtherWork.class).setInitialDelay(1, TimeUnit.HOURS).build();
        WorkManager.getInstance(host.app).enqueue(other);

        QKeepAliveManager.stop(host.app);
        assertNull(jobs.getPendingJob(10));
        assertTrue(!aliveWorkerQueued(host));
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(host.app).getWorkInfoById(other.getId()).get().getState());
        host.stop();
    }

    @Test
    public void wakeUpStartsTheStoppedNodeUnlessItsSwitchIsOff() throws Exception {
        AppHost host = new AppHost();
        host.awaitNode();
        host.services.add(WakeUpService.class);
        Jarvis.stop(host.app);
        // drive lets the added WakeUpService and the stop run, so the node is IDLE before any
        // wake-up is tried.
        host.services.drive();
        // The config object is shared by the whole process, which is why the finally block
        // restores both switches for later tests.
        KeepAliveConfig config = AppConfigManager.INSTANCE.getKeepAliveConfig();
        KeepAliveJobService job = Robolectric.setupService(KeepAliveJobService.class);
        try {
            config.setEnableJobService(false);
            // With the job-service switch off, the job must not restart the node; the null
            // JobParameters is accepted by onStartJob here.
            job.onStartJob(null);
            host.services.drive();
            assertEquals(JarvisState.IDLE, Jarvis.getJarvisState());

            config.setEnableJobService(true);
            // The one-pixel activity's switch is not the job's.
            config.setEnablePixelActivity(false);
            job.onStartJob(null);
            // With that switch back on, the job starts the node even though the pixel activity is
            // disabled. await waits until the state reaches RUNNING.
            host.services.await(() -> Jarvis.getJarvisState() == JarvisState.RUNNING);

            // Two AliveWorker wake-ups within a second: something is wrong with WorkManager, the worker stops.
            assertTrue(aliveWorkerQueued(host));
            // Two wake-ups with the AliveWorker reason in quick succession must leave no
            // AliveWorker enqueued once the queued work has run.
            QKeepAliveManager.tryWakeUp(host.app, "AliveWorker");
            QKeepAliveManager.tryWakeUp(host.app, "AliveWorker");
            host.services.drive();
            assertTrue(!aliveWorkerQueued(host));
        } finally {
            config.setEnableJobService(true);
            config.setEnablePixelActivity(true);
            host.stop();
        }
    }
}
