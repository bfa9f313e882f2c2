/*
 * Receives a fired job's content and id, or JOB_FAILED_CODE on failure.
 */
package com.ixnevio.push.callback;

public interface ScheduleJobCallBack {

    public static final int JOB_FAILED_CODE = -1;

    public void onRecieve(String content,int jobId);
}
