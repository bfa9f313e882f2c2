/*
 * Schedules delayed one-shot jobs that deliver a content string to one static ScheduleJobCallBack.
 * From Android 5.0 it uses JobScheduler with NotificationJobService, and below that it uses
 * AlarmUtl alarms. setCallBack must come before ScheduleJob, which throws otherwise.
 * NotificationJobService and AlarmCallBackReciever read the same static callback when a job fires.
 * Scheduling a job id first cancels any pending job with that id, and onDestory cancels pending
 * JobScheduler jobs and unregisters the alarm receiver.
 */
package com.ixnevio.push.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixnevio.push.alarm.AlarmUtl;
import com.ixnevio.push.callback.ScheduleJobCallBack;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class JobServiceHelper {

    private Context context;
    private static JobServiceHelper helper;
    /**
     * Static so that NotificationJobService and AlarmCallBackReciever can reach it without the
     * helper instance.
     */
    private static ScheduleJobCallBack mCallback;
    public static final String PUSH_CONTENT_KEY = "push_content";


    private static final String TAG = "JobInfo_ixnevio";

    private JobServiceHelper(Context context) {
        this.context = context;
    }

    /**
     * A null argument throws NullPointerException; once a callback is set, later calls keep the
     * first one.
     */
    public void setCallBack(ScheduleJobCallBack callback) {
        Objects.requireNonNull(callback, "设置ScheduleJobCallBack 参数不能为Null..");
        if (mCallback != null) {
            return;
        }
        mCallback = callback;
    }

    public static ScheduleJobCallBack GetJobCallBack() {
        return mCallback;
    }

    /**
     * Double-checked locking creates one instance; only the first caller's context is kept.
     */
    public static JobServiceHelper GetHelper(Context context) {
        if (helper == null) {
            synchronized (JobServiceHelper.class) {
                if (helper == null) {
                    helper = new JobServiceHelper(context);
                }
            }
        }
        return helper;
    }

    /**
     * The minimum latency and the override deadline are both the delay in ms, so the job runs at
     * that delay; for example, 30 seconds gives 30000 for both. toMillis on MILLISECONDS returns
     * its input unchanged.
     */
    private JobInfo createJobInfo(String content, int seconds, int jobId) {
        JobInfo.Builder builder = new JobInfo.Builder(jobId,
                new ComponentName(context.getApplicationContext(), NotificationJobService.class));
        builder.setMinimumLatency(TimeUnit.MILLISECONDS.toMillis(seconds * 1000L));
        builder.setOverrideDeadline(TimeUnit.MILLISECONDS.toMillis(seconds * 1000L));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresDeviceIdle(false);
        // Not persisted, so the job does not survive a reboot.
        builder.setPersisted(false);
        PersistableBundle bundle = new PersistableBundle();
        // Null or empty content leaves the key out, which NotificationJobService reports as
        // "content empty".
        if (!TextUtils.isEmpty(content)) {
            bundle.putString(PUSH_CONTENT_KEY, content);
        }
        builder.setExtras(bundle);
        return builder.build();
    }

    private void ScheduleJobWithJobService(String content, int seconds, int jobId) {
        CancelJobOfJobService(jobId);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = jobScheduler.schedule(createJobInfo(content, seconds, jobId));
        // A scheduling failure reaches the callback with JOB_FAILED_CODE in place of the job id.
        if (result != JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "job scheduler failed code:" + result);
            mCallback.onRecieve("job scheduler failed", ScheduleJobCallBack.JOB_FAILED_CODE);
        } else {
            Log.d(TAG, "job scheduler success code:" + result);
        }
    }


    private void ScheduleJobWithAlarm(String content, int seconds, int jobId) {
        AlarmUtl.GetAlarmUtl(context).ScheduleJob(content, seconds, jobId);
    }


    public void ScheduleJob(String content, int seconds, int jobId) {
        // Throws NullPointerException before anything is scheduled if setCallBack has not been
        // called.
        Objects.requireNonNull(mCallback, "must set callback first!");
        Log.d(TAG, "Scheduling job " + " content:" + content + "\n" + " seconds:"
                + seconds + "\n" + " jobId:" + jobId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "5.0以下使用Alarm");
            ScheduleJobWithAlarm(content, seconds, jobId);
        } else {
            Log.d(TAG, "5.0以上使用JobService");
            ScheduleJobWithJobService(content, seconds, jobId);
        }

    }

    public void CancelJob(int jobId) {
        Log.d(TAG, "cancelJob jobScheduler....  jobId:" + jobId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CancelJobOfJobService(jobId);
        } else {
            CancelJobOfAlarm(jobId);
        }
    }

    /**
     * cancel is called only when a pending job with this id exists; an empty pending list returns
     * early.
     */
    private void CancelJobOfJobService(int jobId) {
        Log.d(TAG, "CancelJobOfJobService....  ");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobInfoList = jobScheduler.getAllPendingJobs();
        if (jobInfoList.size() == 0) return;
        boolean cancelFlag = false;
        for (JobInfo info : jobInfoList) {
            if (info.getId() == jobId) {
                cancelFlag = true;
                break;
            }
        }
        if (!cancelFlag) {
            Log.d(TAG, "没有需要取消的job...");
            return;
        }
        Log.d(TAG, "取消的jobId=" + jobId);
        jobScheduler.cancel(jobId);
    }

    /**
     * Cancels each pending job by its id, one at a time.
     */
    private void CancelAllJobOfJobService(){
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobInfoList = jobScheduler.getAllPendingJobs();
        if (jobInfoList.size() == 0) return;
        for (JobInfo info : jobInfoList) {
            jobScheduler.cancel(info.getId());
        }
    }

    private void CancelJobOfAlarm(int jobId) {
        AlarmUtl.GetAlarmUtl(context).CancelSameJob(jobId);
    }

    public void cancelAllJob() {
        Log.d(TAG, "cancelAllJob jobScheduler....  ");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // cancelAll removes every job this app has scheduled with JobScheduler.
        jobScheduler.cancelAll();
    }

    public void finishJob(JobService jobService, JobParameters param) {
        Log.d(TAG, "finishJob....  ");
        // Passing false tells JobScheduler not to reschedule the job.
        jobService.jobFinished(param, false);
    }

    /**
     * GetAlarmUtl creates an instance, and so registers a receiver, if none exists before
     * onDestory unregisters it.
     */
    public void onDestory() {
        cancelAllJob();
        CancelAllJobOfJobService();
        AlarmUtl.GetAlarmUtl(context).onDestory();
    }
}
