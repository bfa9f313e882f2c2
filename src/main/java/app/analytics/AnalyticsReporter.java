/*
 * Sends app events to three analytics SDKs (Facebook AppEventsLogger, AppsFlyer and Firebase
 * Analytics) through one shared singleton. Most of the named report methods pass a fixed event
 * name to reportEvent. That method is gated by app.api.GlobalConfig.optionalEvent and also
 * notifies an optional listener, while the registration, login, funnel and purchase methods check
 * analyticsEnabled instead. Several one-time events store a flag in PrefsUtil before logging, so
 * they fire at most once while that flag persists. Purchases are de-duplicated by order ID and
 * then added to a running lifetime-value total in SharedPreferences, which can trigger a threshold
 * event.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.model.GameConfig;
import app.model.GlobalConfig;

import com.appsflyer.AppsFlyerLib;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.IMFReportEventListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import util.LogUtil;
import util.PrefsUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsReporter {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AnalyticsReporter instance = new AnalyticsReporter();
    /**
     * Assigned from outside this class; every Firebase call dereferences it, so it must be set
     * before any report method gets past its enable check.
     */
    public static FirebaseAnalytics firebaseAnalytics;
    /**
     * Receives the event name only after reportEvent has sent it to all three SDKs; null means no
     * callback.
     */
    private IMFReportEventListener listener;

    public void reportSigninFail(Context context) {
        reportEvent(context, "mfsdk_sigin_fail");
    }

    public void reportSigninStart(Context context) {
        reportEvent(context, "mfsdk_sigin_start");
    }

    public void reportSigninSuccess(Context context) {
        reportEvent(context, "mfsdk_sigin_success");
    }

    public void reportSignupFail(Context context) {
        reportEvent(context, "mfsdk_signup_fail");
    }

    public void reportSignupStart(Context context) {
        reportEvent(context, "mfsdk_signup_start");
    }

    public void reportSignupSuccess(Context context) {
        reportEvent(context, "mfsdk_signup_success");
    }

    public synchronized void reportRegistration(Context context) {
        // When analyticsEnabled is false, all three registration events are skipped.
        if (!app.api.GlobalConfig.analyticsEnabled) return;

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_registration_method", "all");
        eventValue.put("af_customer_user_id", "");
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", eventValue);

        AppEventsLogger logger = AppEventsLogger.newLogger(context, app.api.GlobalConfig.fbAppId);
        logger.logEvent("fb_mobile_complete_registration");

        firebaseAnalytics.logEvent("sign_up", null);
    }

    /**
     * Logs to Facebook and AppsFlyer only, and checks neither enable flag.
     */
    public synchronized void reportTutorialCompletion(Context context) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context, app.api.GlobalConfig.fbAppId);
        logger.logEvent("fb_mobile_tutorial_completion");

        AppsFlyerLib.getInstance().logEvent(context, "af_tutorial_completion", null);
    }

    public void reportVisitorLoginFail(Context context) {
        reportEvent(context, "visitor_login_fail");
    }

    public void reportVisitorLoginStart(Context context) {
        reportEvent(context, "visitor_login_start");
    }

    public void reportVisitorLoginSuccess(Context context) {
        reportEvent(context, "visitor_login_success");
    }

    public void setListener(IMFReportEventListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized so that the flag read and flag write cannot interleave between two calls on
     * this instance, which would log the event twice.
     */
    public synchronized void reportClickSdkRegist(Context context)
    {
        if (!app.api.GlobalConfig.analyticsEnabled) return;

        // A non-null stored value means the event was already sent; the flag is written before the
        // SDK calls, so an exception in them still leaves it marked.
        if(PrefsUtil.getInstance(context).getString("ClickSdkRegist")!=null)
        {
            return;
        }
        else
        {
            PrefsUtil.getInstance(context).put("ClickSdkRegist","1");
        }

        Map<String, Object> eventValue = new HashMap<>();
        // The SDK calls use MF.mContext; the passed context is used only for the flag lookup.
        AppsFlyerLib.getInstance().logEvent(MF.mContext, "ClickSdkRegist", eventValue);
        AppEventsLogger logger = AppEventsLogger.newLogger(MF.mContext);
        logger.logEvent("ClickSdkRegist");
        firebaseAnalytics.logEvent("ClickSdkRegist", null);
    }

    public synchronized void reportEvent(Context context, String event) {
        // Gated by optionalEvent rather than analyticsEnabled, so these simple funnel events can
        // be switched off separately.
        if (!app.api.GlobalConfig.optionalEvent) return;

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(event);

        AppsFlyerLib.getInstance().logEvent(context, event, null);

        firebaseAnalytics.logEvent(event, null);

        // Runs last, on the calling thread, while this instance's lock is still held.
        if (listener != null) listener.onEvent(event);
    }

    public void reportFacebookAuthFail(Context context) {
        reportEvent(context, "facebook_auth_fail");
    }

    public void reportFacebookAuthStart(Context context) {
        reportEvent(context, "facebook_auth_start");
    }

    public void reportFacebookAuthSuccess(Context context) {
        reportEvent(context, "facebook_auth_success");
    }

    public void reportFacebookLoginFail(Context context) {
        reportEvent(context, "facebook_login_fail");
    }

    public void reportFacebookLoginSuccess(Context context) {
        reportEvent(context, "facebook_login_success");
    }

    public void reportGoogleAuthFail(Context context) {
        reportEvent(context, "google_auth_fail");
    }

    public void reportGoogleAuthStart(Context context) {
        reportEvent(context, "google_auth_start");
    }

    public void reportGoogleAuthSuccess(Context context) {
        reportEvent(context, "google_auth_success");
    }

    public void reportGoogleLoginFail(Context context) {
        reportEvent(context, "google_login_fail");
    }

    public void reportGoogleLoginSuccess(Context context) {
        reportEvent(context, "google_login_success");
    }

    public void reportInitFail(Context context) {
        reportEvent(context, "mfsdk_init_fail");
    }

    public void reportInitStart(Context context) {
        reportEvent(context, "mfsdk_init_start");
    }

    public void reportInitSuccess(Context context) {
        reportEvent(context, "mfsdk_init_success");
    }

    public void reportClick(Context context) {
        reportEvent(context, "mfsdk_click");
    }


    public void reportLoginFail(Context context) {
        reportEvent(context, "mfsdk_login_fail");
    }

    public void reportLoginStart(Context context) {
        reportEvent(context, "mfsdk_login_start");
    }

    public void reportLoginSuccess(Context context) {
        reportEvent(context, "mfsdk_login_success");
    }

    /**
     * Same once-only pattern as reportClickSdkRegist, keyed by its own OpenSdkLogin flag.
     */
    public synchronized void reportOpenSdkLogin(Context context)
    {
        if (!app.api.GlobalConfig.analyticsEnabled) return;

        if(PrefsUtil.getInstance(context).getString("OpenSdkLogin")!=null)
        {
            return;
        }
        else
        {
            PrefsUtil.getInstance(context).put("OpenSdkLogin","1");
        }

        Map<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().logEvent(MF.mContext, "OpenSdkLogin", eventValue);
        AppEventsLogger logger = AppEventsLogger.newLogger(MF.mContext);
        logger.logEvent("OpenSdkLogin");
        firebaseAnalytics.logEvent("OpenSdkLogin", null);
    }

    /**
     * Same once-only pattern, keyed by the OpenSdkLoginFinish flag.
     */
    public synchronized void reportOpenSdkLoginFinish(Context context)
    {
        if (!app.api.GlobalConfig.analyticsEnabled) return;

        if(PrefsUtil.getInstance(context).getString("OpenSdkLoginFinish")!=null)
        {
            return;
        }
        else
        {
            PrefsUtil.getInstance(context).put("OpenSdkLoginFinish","1");
        }

        Map<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().logEvent(MF.mContext, "OpenSdkLoginFinish", eventValue);
        AppEventsLogger logger = AppEventsLogger.newLogger(MF.mContext);
        logger.logEvent("OpenSdkLoginFinish");
        firebaseAnalytics.logEvent("OpenSdkLoginFinish", null);
    }

    public void reportPlayGameAuthFail(Context context) {
        reportEvent(context, "play_game_auth_fail");
    }

    public void reportPlayGameAuthStart(Context context) {
        reportEvent(context, "play_game_auth_start");
    }

    public void reportPlayGameAuthSuccess(Context context) {
        reportEvent(context, "play_game_auth_success");
    }

    public void reportPlayGameLoginFail(Context context) {
        reportEvent(context, "play_game_login_fail");
    }

    public void reportPlayGameLoginSuccess(Context context) {
        reportEvent(context, "play_game_login_success");
    }

    public static AnalyticsReporter getInstance() {
        return instance;
    }

    public synchronized void reportActiveApp(Context context, String appId) {
        if (!app.api.GlobalConfig.analyticsEnabled) return;

        if(PrefsUtil.getInstance(context).getString("ActiveApp")!=null)
        {
            return;
        }
        else
        {
            PrefsUtil.getInstance(context).put("ActiveApp","1");
        }
    }

    /**
     * Reports a purchase once per orderId: an ID already in the stored PayEvent list returns at
     * once, otherwise the ID is appended and saved before any event is sent. Revenue then goes to
     * AppsFlyer as af_purchase, to Facebook through logPurchase and to Firebase as pay, and last
     * into the lifetime-value total.
     */
    public synchronized void reportPurchase(Context context, String orderId,double cost)
    {
        if (!app.api.GlobalConfig.analyticsEnabled) return;

        // The stored object is cast to PayEventList; null means no order has been recorded yet.
        ArrayList<String> payEventListOld = (PayEventList<String>)PrefsUtil.getInstance(context).get("PayEvent");

        // Each order is reported only once
        if((payEventListOld!=null)&&(payEventListOld.contains(orderId)))
            return;

        else if((payEventListOld!=null)&&(!payEventListOld.contains(orderId)))
        {
            // The same list object is appended to and saved again, so the new ID persists.
            payEventListOld.add(orderId);
            PrefsUtil.getInstance(context).put("PayEvent",payEventListOld);
        }
        else
        {
            PayEventList<String> payEventList=new PayEventList<String>();
            payEventList.add(orderId);
            PrefsUtil.getInstance(context).put("PayEvent",payEventList);
        }
        Map<String, Object> eventValue = new HashMap<>();
        // The AppsFlyer map and the Firebase bundle carry the same cost and currency code, both
        // read from app.model.GlobalConfig rather than app.api.GlobalConfig.
        eventValue.put("af_revenue", cost);
        eventValue.put("af_content_type", "category_a");
        eventValue.put("af_content_id", "product_id");
        eventValue.put("af_currency",GlobalConfig.moneyCode);

        Bundle bundle = new Bundle();
        bundle.putDouble("value", cost);
        bundle.putString("currency", GlobalConfig.moneyCode);

        // The cached GameConfig stored under init marks sandbox builds. When its sandbox_version
        // equals the running MF version, SandboxPay is logged to all three SDKs in addition to the
        // normal purchase events below, not instead of them.
        GameConfig gameConfig = (GameConfig)PrefsUtil.getInstance(context).get("init");
        if (gameConfig != null) {
            if (gameConfig.sandbox_version.equals(MF.mfContext.version)) {
                AppEventsLogger logger = AppEventsLogger.newLogger(MF.mContext, app.api.GlobalConfig.fbAppId);
                logger.logEvent("SandboxPay", cost);
                AppsFlyerLib.getInstance().logEvent(MF.mContext, "SandboxPay", eventValue);
                firebaseAnalytics.logEvent("SandboxPay", bundle);
            }
        }

        AppsFlyerLib.getInstance().logEvent(MF.mContext, "af_purchase", eventValue);
        AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(MF.mContext, app.api.GlobalConfig.fbAppId);
        // Currency.getInstance throws IllegalArgumentException unless moneyCode is an ISO 4217
        // code; that would stop the Firebase and LTV steps, although the order ID is already
        // saved.
        appEventsLogger.logPurchase(BigDecimal.valueOf(cost), Currency.getInstance(GlobalConfig.moneyCode));
        firebaseAnalytics.logEvent("pay", bundle);

        reportLtv(cost);
    }

    /**
     * Takes no context and logs through MF.mContext; this Facebook logger is created without an
     * explicit app ID.
     */
    public synchronized void reportLogin() {
        if (!app.api.GlobalConfig.analyticsEnabled) return;

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("AP_LOGIN", "af_login");
        eventValue.put("af_customer_user_id", "");
        AppsFlyerLib.getInstance().logEvent(MF.mContext, "af_login", eventValue);
        AppEventsLogger logger = AppEventsLogger.newLogger(MF.mContext);
        logger.logEvent("Login");
        firebaseAnalytics.logEvent("login", null);
    }

    /**
     * Logs any name to all three SDKs without an enable-flag check or a listener callback; a null
     * context or null name is ignored.
     */
    public void reportCustomEvent(Context context,String eventName){
        if (context == null || eventName == null) return;

        AppEventsLogger logger = AppEventsLogger.newLogger(context,app.api.GlobalConfig.fbAppId);
        logger.logEvent(eventName);

        AppsFlyerLib.getInstance().logEvent(context, eventName, null);

        firebaseAnalytics.logEvent(eventName,null);
    }

    /**
     * Adds this purchase to a running total stored as a decimal string, then checks the threshold.
     * A null or empty extraValue turns the feature off, and nothing is accumulated.
     * BigDecimal.valueOf goes through Double.toString, so a cost of 0.1 adds exactly 0.1 rather
     * than its binary expansion.
     */
    private void reportLtv(double amount)
    {
        String thresholdStr = GlobalConfig.extraValue;
        if (thresholdStr == null || thresholdStr.isEmpty()) {
            LogUtil.d("purchase_sev", "No LTV threshold");
            return;
        }

        SharedPreferences prefs = MF.mContext.getSharedPreferences("mf_iap_ltv_chase", Context.MODE_PRIVATE);

        BigDecimal reportVal = BigDecimal.valueOf(amount);
        // A missing key starts the total at 0.0.
        BigDecimal totalLtv = new BigDecimal(prefs.getString("mf_iap_ltv_value", "0.0"));
        BigDecimal afterPurchaseLtv = totalLtv.add(reportVal);

        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // total for the next call.
        prefs
            .edit()
            .putString("mf_iap_ltv_value", afterPurchaseLtv.toString())
            .apply();

        /* Handle threshold */
        reportLtvThreshold(totalLtv, afterPurchaseLtv, reportVal);
    }

    /**
     * Fires purchase_sev once the total is at or above the threshold. With extraValue 10: a total
     * of 8 plus a purchase of 5 gives 13, crossing the threshold now, so 13 is sent. A later
     * purchase of 3 takes the total from 13 to 16 and sends 3. A first purchase of 2 leaves the
     * total at 2 and sends nothing.
     */
    private void reportLtvThreshold(BigDecimal currentLtv, BigDecimal afterPurchaseLtv, BigDecimal purchaseVal) {
        // extraValue must parse as a decimal; otherwise this constructor throws
        // NumberFormatException after the new total has already been saved.
        BigDecimal threshold = new BigDecimal(GlobalConfig.extraValue);

        /* Threshold not reached */
        if (afterPurchaseLtv.compareTo(threshold) < 0) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("currency", GlobalConfig.moneyCode);
        /* Threshold reached with this purchase, report total LTV */
        if (currentLtv.compareTo(threshold) < 0) {
            bundle.putDouble("value", afterPurchaseLtv.doubleValue());
        }
        /* Already past threshold, so report actual purchase value */
        else {
            bundle.putDouble("value", purchaseVal.doubleValue());
        }
        firebaseAnalytics.logEvent("purchase_sev", bundle);
    }

    public void reportAppsflyerLoadFinish(Context context) {
        reportEvent(context, "appsflyer_load_finish");
    }
}
