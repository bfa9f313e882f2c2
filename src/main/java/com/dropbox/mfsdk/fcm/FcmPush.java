/*
 * Asks Firebase Messaging for the device's push token without blocking. When the task completes,
 * it stores the token in the shared preferences under "fcm_token".
 */
package com.dropbox.mfsdk.fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import util.LogUtil;
import util.PrefsUtil;

/**
 * Fetches the push token and keeps it as "fcm_token", which autoLogin sends to the server.
 */
public class FcmPush {

    public static void getToken(final Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed task or a null token is only logged, so any token stored earlier stays
                // in place.
                if (!task.isSuccessful() || task.getResult() == null) {
                    LogUtil.error("FcmPush", "Fetching FCM token failed: " + task.getException());
                    return;
                }
                PrefsUtil.getInstance(context).put("fcm_token", task.getResult());
            }
        });
    }
}
