/*
 * Receives the alarm broadcast set by AlarmUtl and passes its content and job id to the callback
 * held by JobServiceHelper. If no callback is set, nothing happens; a missing intent, action or
 * job id is reported with JOB_FAILED_CODE.
 */
package com.ixnevio.push.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixnevio.push.callback.ScheduleJobCallBack;
import com.ixnevio.push.job.JobServiceHelper;

public class AlarmCallBackReciever extends BroadcastReceiver {

    private static final String TAG = "JobInfo_ixnevio";

    @Override
    public void onReceive(Context context, Intent intent) {
        ScheduleJobCallBack callBack = JobServiceHelper.GetJobCallBack();
        if (callBack == null) {
            return;
        }
        if (intent == null || intent.getAction() == null) {
            callBack.onRecieve("intent == null||action==null", ScheduleJobCallBack.JOB_FAILED_CODE);
            return;
        }
        // Broadcasts with any other action are ignored without calling the callback.
        if (TextUtils.equals(intent.getAction(), AlarmUtl.YK_NOTIFICATION)) {
            String content = intent.getStringExtra(AlarmUtl.CONTENT_KEY);
            // The extra defaults to JOB_FAILED_CODE, so an intent without a job id is reported as
            // a failure instead of being passed on.
            int jobId = intent.getIntExtra(AlarmUtl.JOB_ID_KEY, ScheduleJobCallBack.JOB_FAILED_CODE);
            if (jobId == ScheduleJobCallBack.JOB_FAILED_CODE) {
                Log.d(TAG, "jobId = -1  return ");
                callBack.onRecieve("jobid = -1 ", jobId);
                return;
            }
            callBack.onRecieve(content, jobId);
            Log.d(TAG, "AlarmCallBackReciever success finish.. ");
        }

    }
}
