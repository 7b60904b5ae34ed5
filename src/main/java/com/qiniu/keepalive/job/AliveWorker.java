package com.qiniu.keepalive.job;

import android.content.Context;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.qiniu.droidutil.TVBoxUtil;
import com.qiniu.keepalive.QKeepAliveManager;

import java.util.concurrent.TimeUnit;

/**
 * Periodic WorkManager job that calls QKeepAliveManager.tryWakeUp. It is never scheduled on TV
 * builds.
 */
public class AliveWorker extends Worker {
    public AliveWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * 自定义 WorkerManager logLevel
     */
    public static void init(Context context) {
        Log.d("AliveWorker", "AliveWorker init");
        try {
            // WorkManager.initialize must run before any getInstance call, and it throws if
            // WorkManager is already initialized; that exception is swallowed. Job ids stay in
            // 1000 to 2000 so they cannot clash with id 10 used by KeepAliveJobService.
            WorkManager.initialize(context, new Configuration.Builder().setMinimumLoggingLevel(Log.INFO).setJobSchedulerJobIdRange(1000, 2000).build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void start(Context context) {
        if (TVBoxUtil.INSTANCE.isTvApp(context)){
            return ;
        }
        Log.d("AliveWorker", "AliveWorker start");
        AliveWorker.stop(context);
        try {
            // 15 minutes is the smallest period WorkManager accepts.
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(AliveWorker.class, 15, TimeUnit.MINUTES).addTag("AliveWorker").build();
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("AliveWorker", ExistingPeriodicWorkPolicy.REPLACE, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stop(Context context) {
        try {
            WorkManager.getInstance(context).cancelAllWorkByTag("AliveWorker");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public Result doWork() {
        try {
            QKeepAliveManager.tryWakeUp(getApplicationContext(), "AliveWorker");
            // 进行app需要完成的操作，该方法在非主线程执行,因此无需启用子线程
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always success, even when the wake-up threw, so the periodic schedule keeps running.
        return Result.success();
    }
}
