/*
 * Keeps the app in the foreground while screen capture is set up. Each start command posts a
 * low-importance notification titled with the app label and promotes the service with notification
 * id 1. It then runs a one-shot callback taken from a static field, so that callback runs only
 * after the service is in the foreground.
 */
package com.ixnevio.gamecenter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * 录屏时的前台服务：自 Android 10 起，只有 mediaProjection 类型的前台服务在运行时才能取得
 * MediaProjection。进入前台后执行 onForeground (BaseMainActivity 的录屏)。
 */
public class RecordService extends Service {

    /**
     * Package-visible hook that onStartCommand reads and clears; null means nothing extra runs.
     */
    static Runnable onForeground;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String channelId = getPackageName();
        CharSequence title = getApplicationInfo().loadLabel(getPackageManager());
        // From Android 8 on, the channel must exist before the notification is posted; the package
        // name serves as its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, builder.build());
        }
        // The field is cleared before the callback runs, so a repeated start command, or one
        // issued from inside the callback, does not run it a second time.
        if (onForeground != null) {
            Runnable run = onForeground;
            onForeground = null;
            run.run();
        }
        // The system does not recreate the service after killing it, so the callback never reruns
        // without a fresh start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }
}
