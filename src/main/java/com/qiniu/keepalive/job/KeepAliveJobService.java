package com.qiniu.keepalive.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.qiniu.keepalive.QKeepAliveManager;

/**
 * JobScheduler job under the fixed id 10. Scheduling again with the same id replaces the pending
 * job.
 */
public class KeepAliveJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        QKeepAliveManager.tryWakeUp(this, "KeepAliveJobService");
        // From N on the job is one-shot with a minimum latency, so each run schedules the next one
        // to form a chain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startJob(this);
        }
        // false tells the system the work finished synchronously.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        return false;
    }

    public static void startJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(10, new ComponentName(context.getPackageName(), KeepAliveJobService.class.getName())).setPersisted(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // 5 * 60 * 1000 = 300000 ms, five minutes. Periodic scheduling is used only below N.
            builder.setPeriodic(5 * 60 * 1000);
        } else {
            builder.setMinimumLatency(5 * 60 * 1000);
        }
        jobScheduler.schedule(builder.build());
    }

    public static void stop(Context context) {
        try {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) jobScheduler.cancel(10);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
