/*
 * Robolectric tests of local notifications scheduled through JobServiceHelper, as JobScheduler
 * jobs run by NotificationJobService, and through AlarmUtl, as AlarmManager alarms delivered by
 * broadcast. setUp clears their static singletons and callback, then registers a callback that
 * logs each report as "content|jobId" and posts a notification unless the id is JOB_FAILED_CODE.
 * Jobs are run by calling onStartJob directly with the pending job's extras. Alarms are run by
 * firing them and then running the main looper so the broadcast is delivered.
 */
package com.ixnevio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixnevio.notification.NotificationUtl;
import com.ixnevio.notification.SharePreferenceUtl;
import com.ixnevio.push.alarm.AlarmUtl;
import com.ixnevio.push.callback.ScheduleJobCallBack;
import com.ixnevio.push.job.JobServiceHelper;
import com.ixnevio.push.job.NotificationJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * Each entry is "content|jobId"; failures appear with id -1.
     */
    private final List<String> calls = new ArrayList<>();
    private Application app;
    private NotificationManager nm;
    private JobScheduler scheduler;
    private JobServiceHelper helper;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The helper and its callback are static, so without this reset a callback from an earlier
        // test would still receive reports.
        ReflectionHelpers.setStaticField(JobServiceHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(JobServiceHelper.class, "mCallback", null);
        ReflectionHelpers.setStaticField(AlarmUtl.class, "utl", null);
        helper = JobServiceHelper.GetHelper(app);
        // as a game does: post what comes due
        helper.setCallBack((content, jobId) -> {
            calls.add(content + "|" + jobId);
            if (jobId != ScheduleJobCallBack.JOB_FAILED_CODE) {
                NotificationUtl.SendNotification(app, content, jobId);
            }
        });
    }

    private String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void runJob(int jobId) {
        // getPendingJob gives null for an id that was never scheduled, so a job must be scheduled
        // first. onStartJob is called directly rather than waiting for the scheduler.
        JobInfo job = scheduler.getPendingJob(jobId);
        Robolectric.setupService(NotificationJobService.class).onStartJob(new JobParameters(null, null, jobId,
                job.getExtras(), null, null, 0, false, false, false, null, null, null));
    }

    @Test
    public void scheduledJobCallsBackWithContentAndIdWhenDueAndIsPosted() {
        // The delay is given in seconds, so 60 becomes a minimum latency of 60000 ms.
        helper.ScheduleJob("體力已回滿", 60, 7);
        JobInfo job = scheduler.getPendingJob(7);
        assertEquals(60000, job.getMinLatencyMillis());
        assertEquals(NotificationJobService.class.getName(), job.getService().getClassName());
        runJob(7);
        assertEquals(Collections.singletonList("體力已回滿|7"), calls);
        assertEquals("體力已回滿", text(shadowOf(nm).getAllNotifications().get(0)));
        // The posted notification's tap intent must be immutable.
        assertTrue(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).isImmutable());
    }

    @Test
    public void alarmCallsBackWithContentAndIdWhenDue() {
        long before = System.currentTimeMillis();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        AlarmUtl.GetAlarmUtl(app).ScheduleJob("建築完成", 60, 3);
        PendingIntent first = shadowOf(am).peekNextScheduledAlarm().operation;
        // Scheduling the same id 3 again cancels the first PendingIntent and leaves a 5-second
        // alarm. Its trigger time lies between before+5000 and now+5000 ms.
        AlarmUtl.GetAlarmUtl(app).ScheduleJob("建築完成", 5, 3);
        assertTrue(shadowOf(first).isCanceled());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertTrue(shadowOf(alarm.operation).isImmutable());
        assertTrue(alarm.getTriggerAtMs() >= before + 5000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 5000);
        // The alarm's broadcast is delivered only once the main looper runs.
        shadowOf(am).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("建築完成|3"), calls);

        // destroyed, twice as a game may do: a later alarm still reaches a receiver
        helper.onDestory();
        helper.onDestory();
        // Id 4 is a new alarm set after the helper is torn down, and calls must gain it after id
        // 3.
        AlarmUtl.GetAlarmUtl(app).ScheduleJob("建築完成", 5, 4);
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("建築完成|3", "建築完成|4"), calls);
    }

    @Test
    public void emptyContentNoJobIdOrRefusedJobReportMinusOne() {
        // This test covers three failures in turn: empty content, a broadcast with content but no
        // job id, and a job the scheduler refuses. Each reports -1 and none posts a notification.
        helper.ScheduleJob("", 1, 8);
        runJob(8);
        AlarmUtl.GetAlarmUtl(app);
        app.sendBroadcast(new Intent(AlarmUtl.YK_NOTIFICATION).putExtra(AlarmUtl.CONTENT_KEY, "x"));
        shadowOf(Looper.getMainLooper()).idle();
        // failOnJob makes the shadow scheduler reject id 9, so ScheduleJob itself reports the
        // failure without any job running.
        shadowOf(scheduler).failOnJob(9);
        helper.ScheduleJob("x", 1, 9);
        assertEquals(Arrays.asList("content empty|-1", "jobid = -1 |-1", "job scheduler failed|-1"), calls);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void cancelJobAndCancelAllJobRemovePendingJobs() {
        helper.ScheduleJob("a", 60, 1);
        helper.ScheduleJob("b", 60, 2);
        helper.ScheduleJob("c", 60, 3);
        // Cancelling id 2 leaves jobs 1 and 3, and cancelAllJob then clears those too.
        helper.CancelJob(2);
        assertNull(scheduler.getPendingJob(2));
        assertEquals(2, scheduler.getAllPendingJobs().size());
        helper.cancelAllJob();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void alarmBroadcastBecomesNotificationAndDropsItsEntryUnlessAppInFront() {
        String title = app.getString(com.ixnevio.gamecenter.R.string.app_name);
        Intent alarm = new Intent("com.ixnevio.notification").putExtra("title", title).putExtra("content", "每日登入獎勵");
        // The stored entry is keyed by the app name, the same title the alarm carries.
        SharePreferenceUtl.putValue(app, title, "每日登入獎勵");

        // A boot broadcast leaves the stored entry as it was.
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("每日登入獎勵", SharePreferenceUtl.getStringValue(app, title));
        // With GameCenterActivity as the top task, the alarm posts no notification.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(app, "com.ixnevio.gamecenter.GameCenterActivity");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(front));
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // With no task in front, the notification is posted and opens GameCenterActivity through
        // an immutable intent. The stored entry is then emptied to "".
        shadowOf(am).setTasks(Collections.emptyList());
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("每日登入獎勵", text(n));
        assertEquals("com.ixnevio.gamecenter.GameCenterActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        assertEquals("", SharePreferenceUtl.getStringValue(app, title));
    }
}
