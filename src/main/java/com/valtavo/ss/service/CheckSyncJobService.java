/*
 * Schedules, cancels and runs a single one-shot job with id 1001. Each run starts
 * SyncPayedMsgService and then schedules the next run, which gives a repeating chain.
 * scheduleCheckJob does nothing while a job with that id is still pending, so repeated calls do
 * not stack. The job is not persisted, so the chain does not survive a reboot until something
 * calls scheduleCheckJob again.
 */
package com.valtavo.ss.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import app.launcher.JsonUtils;
import app.ads.interstitial.mopub.ApiHelper;
import app.core.AppUtils;
import app.core.DelayedHandler;

import java.util.List;

public class CheckSyncJobService extends JobService {

    public static void scheduleCheckJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }

        // getPendingJob exists only from API 24, so older versions scan the full pending list for
        // the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobInfo jobInfo = jobScheduler.getPendingJob(1001);
            if (jobInfo != null) {
                // already scheduled
                return;
            }
        } else {
            List<JobInfo> jobInfoList = jobScheduler.getAllPendingJobs();
            for (JobInfo job : jobInfoList) {
                if (job.getId() == 1001) {
                    return;
                }
            }
        }
        long startTimeout = AppUtils.minutesToMillis(1);
        ComponentName componentName = new ComponentName(context, CheckSyncJobService.class);
        // The job may start one minute after scheduling and must run within ten seconds after
        // that. The override deadline lets it start even if the network constraint is not met.
        // Linear backoff with a one-minute base applies only when a run asks to be retried.
        JobInfo.Builder builder = new JobInfo.Builder(1001, componentName).setMinimumLatency(startTimeout)
                .setOverrideDeadline(startTimeout + 10_000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setPersisted(false)
                .setBackoffCriteria(AppUtils.getOneMinuteMillis(), JobInfo.BACKOFF_POLICY_LINEAR);

        // Scheduling failures are printed and reported instead of thrown, so callers are never
        // interrupted by them.
        try {
            jobScheduler.schedule(builder.build());
        } catch (Throwable fail) {
            fail.printStackTrace();
            ApiHelper.reportException(fail);
        }
    }

    public static void cancelCheckJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }
        try {
            jobScheduler.cancel(1001);
        } catch (Throwable throwable) {
            ApiHelper.reportException(throwable);
            throwable.printStackTrace();
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Starting the service is the whole job; this method returns at once and the service keeps
        // running on its own.
        JsonUtils.startServiceClass(this, SyncPayedMsgService.class);
        // reschedule to run next time, once this run has ended: while it runs it still counts as
        // the pending job, and scheduleCheckJob would skip it
        DelayedHandler.getInstance().post(() -> scheduleCheckJob(getApplicationContext()));
        jobFinished(params, false); // finish this job
        // indicate that job is done and there is no more work to do
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // the job is not rescheduled
        return false;
    }
}
