// Stand-in for the Facebook SDK (a plain local stand-in for its services):
// prints each app event.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Prints each event and logs it under APP_EVENTS when enabled; unlike the real logger, it sends
 * nothing to Facebook.
 */
public class AppEventsLogger {

    private static String userId;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        record("activate_app");
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public void logEvent(String eventName) {
        record(eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        record(eventName + " " + valueToSum);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        record("purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }

    private static void record(String event) {
        String entry = userId == null ? event : event + " (user " + userId + ")";
        System.out.println("Facebook app event: " + entry);
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.d("AppEventsLogger", entry);
        }
    }
}
