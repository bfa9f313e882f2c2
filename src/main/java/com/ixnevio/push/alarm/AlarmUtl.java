/*
 * Schedules one-shot wake-up alarms that broadcast an action carrying content and a job id, which
 * AlarmCallBackReciever receives. The single instance is created lazily, and creating it registers
 * that receiver on the stored context; onDestory unregisters it and drops the instance. The job id
 * is used as the PendingIntent request code, so each id has its own alarm, and scheduling an id
 * again replaces its earlier alarm.
 */
package com.ixnevio.push.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class AlarmUtl {

    private static final String TAG = "JobInfo_ixnevio";
    public static final String CONTENT_KEY = "content";
    public static final String JOB_ID_KEY = "job_id";
    public static final String YK_NOTIFICATION = "com.ixnevio.local.notification";
    private Context context;
    private static AlarmUtl utl;
    private AlarmCallBackReciever mReciever;

    private AlarmUtl(Context context) {
        this.context = context;
        // Alarms can only be delivered while this registration is in place on the stored context.
        initSDKCallbackReceiver();
    }

    private void initSDKCallbackReceiver() {
        mReciever = new AlarmCallBackReciever();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(YK_NOTIFICATION);
        // From Android 13 a runtime receiver must state whether it is exported; not exported keeps
        // other apps from sending it this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mReciever, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mReciever, myIntentFilter);
        }
    }

    private AlarmManager GetAlarmManager() {
        return (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Double-checked locking creates one instance; only the first caller's context is kept.
     */
    public static AlarmUtl GetAlarmUtl(Context context) {
        if (utl == null) {
            synchronized (AlarmUtl.class) {
                if (utl == null) {
                    utl = new AlarmUtl(context);
                }
            }
        }
        return utl;
    }

    public void ScheduleJob(final String content, final int seconds, final int jobId) {
        Log.d(TAG, "Scheduling job " + " content:" + content + "\n" + " seconds:"
                + seconds + "\n" + " jobId:" + jobId);
        // Clears any alarm already set for this id before the new one is set.
        CancelSameJob(jobId);
        Intent i = new Intent();
        i.setAction(YK_NOTIFICATION);
        i.putExtra(CONTENT_KEY, content);
        i.putExtra(JOB_ID_KEY, jobId);
        // FLAG_UPDATE_CURRENT puts the new extras into a matching PendingIntent, and
        // FLAG_IMMUTABLE is required by newer Android releases.
        PendingIntent notificationIntent = PendingIntent.getBroadcast(context, jobId,
                i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Multiplying by 1000L keeps the math in long; for example, 90 seconds gives now plus
        // 90000 ms.
        long firstime = System.currentTimeMillis() + seconds * 1000L;
        GetAlarmManager().set(AlarmManager.RTC_WAKEUP, firstime, notificationIntent);

    }


    /**
     * With FLAG_NO_CREATE, getBroadcast returns null when no PendingIntent matches this action and
     * request code, since extras are not part of the match.
     */
    public void CancelSameJob(int jobId) {
        AlarmManager am = GetAlarmManager();
        Intent i = new Intent();
        i.setAction(YK_NOTIFICATION);
        PendingIntent PITest = PendingIntent.getBroadcast(context, jobId,
                i, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        boolean isWorked = PITest != null;
        if (isWorked) {
            am.cancel(PITest);
            // Cancelling the PendingIntent itself makes a later FLAG_NO_CREATE lookup for this id
            // return null.
            PITest.cancel();
            Log.d(TAG, "created  cancel...");
        } else {
            Log.d(TAG, "not created....");
        }
    }

    /**
     * The next GetAlarmUtl makes a new instance, which registers its receiver again.
     */
    public void onDestory() {
        context.unregisterReceiver(mReciever);
        utl = null;
    }

}
