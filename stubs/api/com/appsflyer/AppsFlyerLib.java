// Stand-in for the AppsFlyer SDK (not served on Maven Central; a plain local stand-in):
// records each event in the public list events and prints it. There is no attribution service,
// so start reports every install as organic, on the main looper.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {

    /** Every event logged, in order, as "name values". */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private boolean debugLog;
    private String devKey;
    private AppsFlyerConversionListener conversionListener;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        System.out.println("AppsFlyer stand-in: started with key " + devKey);
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<>();
                data.put("af_status", "Organic");
                listener.onConversionDataSuccess(data);
            }
        });
    }

    public void setAndroidIdData(String androidId) {
        log("android id " + androidId);
    }

    public void setCustomerUserId(String id) {
        AppsFlyerProperties.getInstance().set(AppsFlyerProperties.APP_USER_ID, id);
        log("customer user id " + id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String entry = eventName + " " + (eventValues == null ? "{}" : eventValues);
        events.add(entry);
        System.out.println("AppsFlyer event: " + entry);
    }

    private void log(String message) {
        if (debugLog) {
            Log.d("AppsFlyer", message);
        }
    }
}
