/*
 * Turns scheduled messages into system notifications that open the game activity. onReceive
 * handles the custom action "com.ixnevio.notification": it posts a notification through
 * sendNotification unless this package owns the top task, then removes the preference entry keyed
 * by the title extra. setAlarmTime reads every entry of the shared "com.ixnevio" preferences file
 * as epoch-millisecond key and message value, and hands each to putAlarmM, which posts at once for
 * past times or sets a daily RTC_WAKEUP alarm that broadcasts the same custom action back. The
 * file is cleared only after all entries have been handled.
 */
package com.ixnevio.notification;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixnevio.gamecenter.utl.ResourceUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotifBroadCast extends BroadcastReceiver {
    public static final String PATH_ACTIVITY = "com.ixnevio.gamecenter.GameCenterActivity";
    /**
     * Request code for each alarm PendingIntent, raised after every use so two alarms never share
     * a code and the later one cannot replace the earlier; being static, it restarts at 1 in each
     * new process.
     */
    private static int alarmRequestCode = 1;
    /**
     * Fixed title shown on every notification posted here; sendNotification displays this instead
     * of its title argument.
     */
    String ContentTitle = "稟報主公！";

    @Override
    public void onReceive(final Context context, Intent intent) {
        System.out.println("onReceive");
        String action = intent.getAction();

        // The boot action only logs; no alarms are set on this path.
        if(action.equals("android.intent.action.BOOT_COMPLETED")){
            System.out.println("NotifBroadCast ACTION_BOOT_COMPLETED");
        }else if (action.equals("com.ixnevio.notification")){
            System.out.println("NotifBroadCast onReceive:" + intent.getStringExtra("title")+ ":" + intent.getStringExtra("content"));
            // Returning here skips removeKey as well, so the preference entry survives while the
            // app is in front.
            if (isTopActivity(context)){
                System.out.println("NotifBroadCast isTopActivity exit");
                return;
            }
            sendNotification(context, intent.getStringExtra("title"),intent.getStringExtra("content"));
            // Removes the entry whose key equals the title extra, which putAlarmM sets to the app
            // name.
            SharePreferenceUtl.removeKey(context, intent.getStringExtra("title"));
        }
    }

    /**
     * 设置定时
     *
     * */
    private void setAlarmTime(Context context) {
        // Every entry in the file is taken as an alarm: the key must parse as a long, since
        // Long.valueOf throws on anything else. For example, key "5000" with value "hello" gives
        // time 5000 ms, long past, so putAlarmM posts "hello" immediately.
        Map<String, String> map = SharePreferenceUtl.getKeyValues(context);
        System.out.println("NotifBroadCast map:"+map);
        for(String key: map.keySet()){
            System.out.println("key:"+key);
            System.out.println("content:" + map.get(key));
            putAlarmM(context, map.get(key), Long.valueOf(key));
        }
        System.out.println("NotifBroadCast clear");
        // Runs after the loop so each entry is scheduled before it is lost; it wipes the whole
        // file, including entries that were never alarms.
        SharePreferenceUtl.clear(context);
    }

    /**
     * Builds a tap intent for the game activity in this package, then posts under a channel named
     * after the app on API 26+ or through NotificationCompat below it.
     */
    private void sendNotification(Context context,String title, String contect) {
        System.out.println("sendNotification........................");
        Intent intent = new Intent();
        String packageNameTest = context.getPackageName();
        intent.setComponent(new ComponentName(packageNameTest, PATH_ACTIVITY));
        // These flags bring an existing activity instance to the front instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with an identical intent yields the same PendingIntent on every call.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // From API 26 a notification needs a channel; the package name serves as channel id, and
        // repeated creation with that id reuses the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = context.getPackageName();
            CharSequence name = context.getResources().getString(ResourceUtils.getStringId(context, "app_name"));
            String description = "game notfication";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.setBypassDnd(true);
            mChannel.enableVibration(true);
            mChannel.enableLights(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(context, id)
                    .setSmallIcon(ResourceUtils.getDrawableId(context,"push_icon"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            ResourceUtils.getDrawableId(context,"push_icon2")))
                    .setContentTitle(ContentTitle)
                    .setContentText(contect)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .build();
            // Fixed id 1, so each new notification replaces the one still showing.
            mNotificationManager.notify(1, notification);

        } else {

//构建一个通知
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(ResourceUtils.getDrawableId(context,"push_icon"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            ResourceUtils.getDrawableId(context,"push_icon2")))
                    .setContentTitle(ContentTitle)
                    .setContentText(contect)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{100, 200, 300, 400})
                    .setContentIntent(contentIntent);
            // Without channels, vibration is set per notification; the pattern alternates off and
            // on times in milliseconds: wait 100, vibrate 200, wait 300, vibrate 400.
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, notification);
        }

        System.out.println("zhagnfausd");
    }

    /**
     * Chooses by comparing time with the current clock: a strictly past time posts now; a time
     * equal to or after now schedules an alarm, and one set at exactly now fires almost at once.
     */
    private void putAlarmM(Context context,String content,long time){
        System.out.println("NotifBroadCast putAlarmM:"+content+" "+time);
        if (System.currentTimeMillis()>time){
            //获取系统当前时间
            //比较时间
            System.out.println("System.currentTimeMillis() > time");
            System.out.println("R.string.ixnevio_app_name:"+context.getString(ResourceUtils.getStringId(context,"app_name")));
            sendNotification(context,context.getString(ResourceUtils.getStringId(context,"app_name")),content);
        }else{
            System.out.println("AlarmManager am = (AlarmManager) context");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            // Same action onReceive checks; the intent names no component, so it reaches receivers
            // registered for that action.
            intent.setAction("com.ixnevio.notification");
            // Title extra is the app name, the key onReceive later passes to removeKey.
            intent.putExtra("title",context.getString(ResourceUtils.getStringId(context,"app_name")));
            intent.putExtra("content",content);
            // FLAG_IMMUTABLE keeps the extras fixed once the PendingIntent is created.
            PendingIntent pi = PendingIntent.getBroadcast(context, alarmRequestCode, intent, PendingIntent.FLAG_IMMUTABLE);
            // Incremented only after the PendingIntent exists, so the next alarm gets a fresh
            // code.
            alarmRequestCode++;
            System.out.println("am.set(AlarmManager.RTC_WAKEUP, time, pi);");
            // Repeats once a day. RTC_WAKEUP wakes the device at that wall-clock time.
            am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pi);
        }
    }

    /**
     * 判断是否在前台运行
     *
     * */
    protected static boolean isTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationInfo().packageName;
        // Asks for at most one task, the most recent; on newer Android versions only the caller's
        // own tasks are returned.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        // An empty list means no task could be checked, reported as not in front.
        if (list.size() > 0) {
            System.out.println("--" + packageName + "-------------包名-----------"+list.get(0).topActivity.getPackageName());
            if (packageName.equals(list.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

}
