/*
 * Static helpers for notifications: posting one titled with the app name, testing whether the app
 * process is in the foreground, and testing whether the user allows notifications.
 * SendNotification uses the same channel id (the package name) and notification id 1 as
 * NotifBroadCast, so notifications from either class replace each other. IsTopActivity decides by
 * process importance instead of task order. AreNotificationsEnabled uses the public API from
 * Android N and reflection on AppOpsManager for KitKat to M, and returns true whenever it cannot
 * tell.
 */
package com.ixnevio.notification;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixnevio.gamecenter.utl.ResourceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class NotificationUtl {
    public static final String PATH_ACTIVITY = "com.ixnevio.gamecenter.GameCenterActivity";

    /**
     * Content comes from StrContect; the title is always the app name from the "app_name" string
     * resource, and the post always uses notification id 1.
     */
    public static void SendNotification(Context Ctx,String StrContect,int id)
    {
        Log.d("JobInfo", "NotificationUtl sendNotification........................");
        Intent intent = new Intent();
        String packageNameTest = Ctx.getPackageName();
        intent.setComponent(new ComponentName(packageNameTest,PATH_ACTIVITY));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with the same intent each time reuses one PendingIntent for all calls.
        PendingIntent contentIntent=PendingIntent.getActivity(Ctx,0,intent,PendingIntent.FLAG_IMMUTABLE);
        // API 26+ needs a channel; creating one with an existing id keeps the user's channel
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = Ctx.getPackageName();
            CharSequence name = Ctx.getResources().getString(ResourceUtils.getStringId(Ctx,"app_name"));
            String description = "game notfication";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.setBypassDnd(true);
            mChannel.enableVibration(true);
            mChannel.enableLights(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager mNotificationManager = (NotificationManager) Ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(Ctx, channelId)
                    .setSmallIcon(ResourceUtils.getDrawableId(Ctx,"push_icon"))
                    .setLargeIcon(BitmapFactory.decodeResource(Ctx.getResources(),
                            ResourceUtils.getDrawableId(Ctx,"push_icon2")))
                    .setContentTitle(Ctx.getString(ResourceUtils.getStringId(Ctx,"app_name")))
                    .setContentText(StrContect)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .build();
            // Id 1 replaces any notification this app already shows under that id.
            mNotificationManager.notify(1, notification);
        }
        else
        {
            // Below API 26 there are no channels, so the vibration pattern (off 100, on 200, off
            // 300, on 400 ms) is set on the notification itself.
            NotificationCompat.Builder builder=new NotificationCompat.Builder(Ctx)
                    .setSmallIcon(ResourceUtils.getDrawableId(Ctx,"push_icon"))
                    .setLargeIcon(BitmapFactory.decodeResource(Ctx.getResources(),
                            ResourceUtils.getDrawableId(Ctx,"push_icon2")))
                    .setContentTitle(Ctx.getString(ResourceUtils.getStringId(Ctx,"app_name")))
                    .setContentText(StrContect)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{100, 200, 300, 400})
                    .setContentIntent(contentIntent);
            Notification notification=builder.build();
            NotificationManager notificationManager=(NotificationManager)Ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1,notification);
        }

        Log.d("JobInfo", "NotificationUtl sendNotification ");
    }

    /**
     * True only when a process named exactly as the package has IMPORTANCE_FOREGROUND; a secondary
     * process such as "pkg:remote" never matches.
     */
    public static boolean IsTopActivity(Context Ctx)
    {
        ActivityManager am = (ActivityManager)Ctx.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = Ctx.getApplicationContext().getPackageName();
        // Can return null, handled below as not in front.
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Log.d("JobInfo", "--" + packageName + "-------------top activity package-----------"+ appProcess.processName);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the check is impossible, so callers should read false as a definite
     * "disabled".
     */
    public static boolean AreNotificationsEnabled(Context Ctx) {
        NotificationManager notificationManager = (NotificationManager)Ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the manager answers directly.
            return notificationManager.areNotificationsEnabled();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager mAppOps = (AppOpsManager)Ctx.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = Ctx.getApplicationInfo();
                String pkg = Ctx.getApplicationContext().getPackageName();
                int uid = appInfo.uid;
                try {
                    // checkOpNoThrow and OP_POST_NOTIFICATION are not public, so both are looked
                    // up by reflection.
                    Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                    // The field is static, so the object passed to get is ignored.
                    int value = (Integer)opPostNotificationValue.get(Integer.class);
                    // Any mode other than MODE_ALLOWED counts as disabled.
                    return (Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
                } catch (Exception e) {
                    // Any reflection failure, such as a missing method or field, counts as
                    // enabled.
                    return true;
                }
            } else {
                // Before KitKat there is no app-op check, so notifications are assumed enabled.
                return true;
            }
        }
    }
}
