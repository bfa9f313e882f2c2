/*
 * JobScheduler runs this service when a job set by JobServiceHelper is due. It hands the job's
 * content and id to the static callback and finishes at once.
 */
package com.ixnevio.push.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixnevio.push.callback.ScheduleJobCallBack;

public class NotificationJobService extends JobService  {

    private static final String TAG = "JobInfo_ixnevio";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ScheduleJobCallBack callBack = JobServiceHelper.GetJobCallBack();
        if (callBack == null) {
            Log.d(TAG, "NotificationJobService  must set callback first..");
            // Returning false marks the job as done, so jobFinished is not needed.
            return false;
        }
        String content = params.getExtras().getString(JobServiceHelper.PUSH_CONTENT_KEY);
        // A job without content is reported with JOB_FAILED_CODE in place of its own id.
        if (TextUtils.isEmpty(content)) {
            callBack.onRecieve("content empty", ScheduleJobCallBack.JOB_FAILED_CODE);
            return false;
        }
        callBack.onRecieve(content, params.getJobId());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Passing false and returning false both ask JobScheduler not to retry the stopped job.
        jobFinished(params, false);
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
