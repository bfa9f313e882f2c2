/*
 * Started service that logs in to the push server through PushNoticeClient and turns each pushed
 * message into a notification. onStartCommand with CMD=START creates the client, registers
 * loginHandler and messageHandler under their type numbers, and logs in. loginHandler sets the
 * static islogin flag; messageHandler shows each message and acknowledges it. onDestroy stops and
 * closes the client and resets islogin.
 */
package com.ixnevio.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixnevio.io.UDPByteBuffer;
import com.ixnevio.pushNotice.PushNoticeClient;
import com.ixnevio.udp.IMessageHandler;
import com.ixnevio.udp.UDPConnect;

import java.io.IOException;

/**
 * Keeps the user logged in to the push server and shows each pushed message as a notification.
 * Started with the extras serverIp, serverPort, userName, path_activity (the activity a tap opens)
 * and CMD=START.
 */
public class OnlineService extends Service {

    /** 服务器发来的消息类型 */
    private static final int TYPE_LOGIN = 1;
    /**
     * These numbers are the keys the handlers are registered under with setHandler.
     */
    private static final int TYPE_MESSAGE = 2;

    /**
     * Static so other code can read it; false until a login answer with 0 arrives, and false again
     * after onDestroy.
     */
    public static boolean islogin = false;

    private PushNoticeClient client;

    private String pathActivity;

    /**
     * login answer: number 0 = logged in
     */
    private IMessageHandler loginHandler = new IMessageHandler() {
        @Override
        public void read(UDPConnect connect, UDPByteBuffer buffer) throws IOException {
            // Any number other than 0 leaves the flag false.
            islogin = buffer.readUDPNumber() == 0;
            Log.d("udp", "login:" + islogin);
        }
    };

    /**
     * pushed message: long uid, text messageId, text content
     */
    private IMessageHandler messageHandler = new IMessageHandler() {
        @Override
        public void read(UDPConnect connect, UDPByteBuffer buffer) throws IOException {
            long uid = buffer.readUDPLong();
            String messageId = buffer.readUDPUTF();
            String content = buffer.readUDPUTF();
            // The notification is shown before the acknowledgement, and a failed acknowledgement
            // is only logged, so the message appears either way.
            showNotification(messageId, content);
            try {
                client.backMessage(messageId, uid);
            } catch (Exception e) {
                Log.e("udp", "backMessage failed", e);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart under START_STICKY may deliver a null intent; that case, like any other CMD,
        // skips setup entirely.
        if (intent != null && "START".equals(intent.getStringExtra("CMD"))) {
            pathActivity = intent.getStringExtra("path_activity");
            try {
                PushNoticeClient.init(intent.getStringExtra("serverIp"),
                        Integer.parseInt(intent.getStringExtra("serverPort")), intent.getStringExtra("userName"));
                client = PushNoticeClient.getIntence();
                client.setHandler(TYPE_LOGIN, loginHandler);
                client.setHandler(TYPE_MESSAGE, messageHandler);
                // The handlers are registered before login so the login answer finds its handler.
                client.login();
            } catch (Exception e) {
                Log.e("udp", "login failed", e);
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        islogin = false;
        if (client != null) {
            // The client's loop is stopped before its connection is closed.
            client.setRun(false);
            client.close();
        }
        super.onDestroy();
    }

    private void showNotification(String messageId, String content) {
        // The package name serves as the channel id, and the app_name string as both the channel
        // name and the notification title.
        String channelId = getPackageName();
        String title = getString(getResources().getIdentifier("app_name", "string", getPackageName()));
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android 8 on; creating one again with an existing id does not
            // make a duplicate.
            manager.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent();
        // pathActivity is the class name that arrived in path_activity, and setClassName targets
        // it inside this package.
        intent.setClassName(this, pathActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent;
        // FLAG_IMMUTABLE states the mutability that Android 12 requires.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(getResources().getIdentifier("push_icon", "drawable", getPackageName()))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // The id is derived from messageId, so a repeated message id replaces the earlier
        // notification instead of adding another.
        manager.notify(messageId.hashCode(), builder.build());
    }
}
