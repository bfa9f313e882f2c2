/*
 * Acts as the main entry point of a game SDK, built almost entirely on static state that all its
 * methods share: the host context, a global config, login flags and a stored login token. AppInit
 * sets up analytics, Firebase, Facebook and the HTTP client from the Application. MFInit stores
 * the game's credentials and listener, starts the float button and builds the handlers. Login uses
 * the stored token first and falls back to a login screen, while visitor login gets a token from
 * the device id. Purchases first ask the server for an order id and then hand off to Google Play.
 * After enterGame, a repeating handler message polls message badges and pending purchases every 30
 * seconds.
 */
package com.dropbox.mfsdk.base;

import app.api.GlobalConfig;
import app.api.ServerApi;
import app.analytics.AnalyticsReporter;
import app.model.AuthRequest;
import app.model.GameConfig;
import app.model.OrderChase;
import app.model.OrderInfo;
import app.model.UserInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import platform.PlatformType;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dropbox.mfsdk.entry.CountryInfo;
import com.dropbox.mfsdk.enums.ADSource;
import com.dropbox.mfsdk.enums.ADType;
import com.dropbox.mfsdk.enums.GroupType;
import com.dropbox.mfsdk.enums.MFHostType;
import com.dropbox.mfsdk.fcm.FcmPush;
import com.dropbox.mfsdk.floatview.FloatManager;
import com.dropbox.mfsdk.floatwindow.FloatViewService;
import com.dropbox.mfsdk.google.BillingManager;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.myinterface.IAutoLoginListener;
import com.dropbox.mfsdk.myinterface.ILoginCancelListener;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.IMFReportEventListener;
import com.dropbox.mfsdk.myinterface.OnCheckPackageListener;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.dropbox.mfsdk.myinterface.OnLocalCountryListener;
import com.dropbox.mfsdk.myinterface.ShareCallback;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.services.CheckPackageService;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.view.AssociatePhoneDialog;
import com.dropbox.mfsdk.view.ContentDialog;
import com.dropbox.mfsdk.view.EvaluationDialog;
import com.dropbox.mfsdk.view.FloatNoticeView;
import com.dropbox.mfsdk.view.LoadingDialog;
import com.dropbox.mfsdk.view.MFActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import init.ServerSelector;
import loader.AssetReader;
import response.JsonResponseCallback;
import response.ResponseCallback;

import util.AppInfo;
import util.AppInitUtil;
import util.ConfigUtil;
import util.JsonUtil;
import util.LogUtil;
import util.PathUtil;
import util.PermissionUtil;
import util.PrefsUtil;
import util.ResUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Abstract because subclasses supply the Samsung and OneStore purchase hooks, which enterGame and
 * the repeating poll call.
 */
public abstract class MF {
    public static final int GROUP_SIZE = 12;

    /**
     * Holds appId, appKey, package name and version once MFInit has run; its listener receives the
     * login, logout and pay results raised here.
     */
    public static GlobalConfig mfContext = new GlobalConfig();
    /**
     * Set by MFInit. mHandler, GooglePay and initiateExtInfo report through it, so those paths
     * need MFInit to have run first.
     */
    public static IMFListener imfListener;
    public static ILoginCancelListener mCancelListener;
    /**
     * Built in initHandlers; enterGame and onResume schedule the repeating poll on it.
     */
    public static TaskHandler mTaskHandler;
    /**
     * The message code of the repeating poll. Every send is preceded by removeMessages, so at most
     * one poll is pending at a time.
     */
    public static final int RED_POINT_HANDLE_WHAT = 1516;
    /**
     * Static, but assigned through this in MFInit and onCreate. LoginFail, hideNav, the poll and
     * evaluateByCore cast it to Activity, so it must be an Activity.
     */
    public static Context mContext;
    /**
     * Runs on the main looper and picks a branch by msg.arg2: 0 is success, -1 failure, 1 quit, 2
     * a purchase update.
     */
    public static Handler mHandler;
    /**
     * Replaced with a fresh dialog by OpenPayCenter and autoLogin, dismissed by the success and
     * failure branches of mHandler, and set to null by onDestroy.
     */
    public static LoadingDialog mProgressDialog;

    /**
     * Created anew for each Facebook share; shareResults passes activity results to it.
     */
    private CallbackManager callbackManager;

    /**
     * The callback from the most recent share call; shareResults reports to it.
     */
    private ShareCallback shareCallback;
    /**
     * Only enterGame sets this and nothing in the class clears it. Once it is true, each poll also
     * queries Google purchases and the OneStore hook.
     */
    private static boolean gameEntered = false;
    /**
     * These three codes go to OnOpenGameHubListener.onFailed in the order openGameHub checks init,
     * login and whether the hub is enabled.
     */
    public final static int NOT_INIT = 300;
    public final static int NOT_LOGGED = 301;
    public final static int UNOPENED = 302;

    /**
     * Filled in asynchronously after INIT succeeds while assessCtrl is "1". evaluateByCore uses it
     * for the in-app review and falls back to the store page while it is null.
     */
    private static ReviewInfo reviewInfo;

    public static final int CHANNEL_GOOGLE = 0;
    public static final int CHANNEL_PAY_CENTER = 1;
    public static final int CHANNEL_AMAZON = 2;
    public static final int CHANNEL_ONE_STORE = 3;
    public static final int CHANNEL_SAM_SUNG = 4;

    private static final String TAG = MF.class.getSimpleName();

    /**
     * Saved by startCheckPackageName and handed to the service once checkPackageConnection
     * connects.
     */
    private OnCheckPackageListener checkPackageListener;

    /**
     * Both stay 0 until setResId is called.
     */
    private int fbIconResId = 0, visitorIconResId = 0;

    /**
     * Set only in single-activity mode, where it replaces the bound float service.
     */
    public static FloatManager mFM;

    /**
     * Sends the token stored under "token" to the server. With no stored token it goes straight to
     * autoLoginListener.onError, which autoLogin uses to open the login page. On success, the user
     * map is re-signed and sent to the listener as a LOGIN success.
     */
    public static void AutoLogin(final Context context, final AuthRequest authRequest, final IAutoLoginListener autoLoginListener) {
        final String token = PrefsUtil.getInstance(context).getString("token");
        String fcmToken = PrefsUtil.getInstance(context).getString("fcm_token");
        if (token != null) {
            AnalyticsReporter.getInstance().reportSigninStart(context);
            ServerApi.autoLogin(token, fcmToken, new ResponseCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    try {
                        AnalyticsReporter.getInstance().reportSigninSuccess(context);
                        // The server's signature is removed first so that the new signature covers
                        // only the other fields and not itself.
                        Map<String, Object> resultMap = JsonUtil.toMap(userInfo);
                        resultMap.remove("signature");
                        resultMap.put("token", token);
                        // authRequest is non-null only when tryLogin has just registered or logged
                        // in a visitor. The autoLogin path passes null, so new becomes 0 and the
                        // other four fields become empty strings.
                        if (authRequest != null) {
                            resultMap.put("new", authRequest.new_);
                            resultMap.put("time", authRequest.time);
                            resultMap.put("ip", authRequest.ip);
                            resultMap.put("country_code", authRequest.country_code);
                            resultMap.put("country_name", authRequest.country_name);
                        } else {
                            resultMap.put("new", 0);
                            resultMap.put("time", "");
                            resultMap.put("ip", "");
                            resultMap.put("country_code", "");
                            resultMap.put("country_name", "");
                        }
                        // The signature covers every field added so far, the token included. Any
                        // field put into resultMap after this line is outside the signature.
                        String sign = Crypto.signParamsWithFixedKey(resultMap);
                        resultMap.put("signature", sign);
                        String loginResult = JSON.toJSONString(resultMap);
                        mfContext.listener.onSuccess(IMFListener.LOGIN, loginResult);
                    } catch (Exception e) {
                        // A failure in mapping or signing goes through onFailed with code -12. The
                        // listener then gets a LOGIN failure and autoLoginListener.onError runs,
                        // which from autoLogin opens the login page.
                        onFailed(-12, "signature fail" + e.toString());
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    LogUtil.error("AUTO_LOGIN_FAILED", code + ":" + msg);
                    // The LOGIN failure reaches the listener before onError. From autoLogin, the
                    // game therefore sees the failure and then the login page opens.
                    LoginFail(code, msg);
                    AnalyticsReporter.getInstance().reportSigninFail(context);
                    if (autoLoginListener != null) {
                        autoLoginListener.onError();
                    }
                }

                @Override
                public void onFailure(int what, int errorCode, String data, String message) {
                    LogUtil.error("AUTO_LOGIN_FAILED", errorCode + ":" + message);
                    LoginFail(errorCode, message);
                    if (autoLoginListener != null) {
                        autoLoginListener.onError();
                    }
                }

                @Override
                public void onVpnDisable(int code, UserInfo userInfo, String msg) {
                    try {
                        Map<String, Object> resultMap = JsonUtil.toMap(userInfo);
                        resultMap.remove("signature");
                        resultMap.put("token", token);
                        String sign = Crypto.signParamsWithFixedKey(resultMap);
                        resultMap.put("signature", sign);
                        String loginResult = JSON.toJSONString(resultMap);
                        handleLoginResult(loginResult);
                    } catch (Exception e) {
                        LogUtil.error("VPN_DISABLE", e.getMessage());
                    }
                    LoginFail(code, msg);
                    // Uses the init-time context rather than the caller's, so the dialog attaches
                    // to the Activity passed to MFInit.
                    showVpnDisableDialog(mContext, msg);
                }
            });
        } else {
            if (autoLoginListener != null) {
                autoLoginListener.onError();
            }
        }
    }

    /**
     * Marks the user logged in before calling showFloat, since showFloat does nothing unless
     * loggedIn is true and a token is stored. The username and uuid parsed here feed the pay
     * guards and the game hub and feedback URLs.
     */
    private static void handleLoginResult(String loginResult) {
        GlobalConfig.loggedIn = true;
        showFloat(mContext);
        Map result = JSON.parseObject(loginResult);
        GlobalConfig.username = (String) result.get("username");
        GlobalConfig.uuid = (String) result.get("uuid");
    }

    /**
     * Shows an update notice in the shared ContentDialog, full screen, centred, with 10-pixel side
     * padding. autoLogin calls this instead of logging in while an update is forced.
     */
    public static void ForceUpdate(Context context) {
        final ContentDialog dialog = ContentDialog.getInstance(context);
        dialog.showContent(new FloatNoticeView(mContext, dialog));
        Window window = dialog.getWindow();
        assert window != null;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setPadding(10, 0, 10, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /**
     * The listener hears the failure first. A null message only skips the toast, which is posted
     * to the UI thread and so needs mContext to be an Activity.
     */
    public static void LoginFail(int errorCode, String message) {
        mfContext.listener.onFailed(IMFListener.LOGIN, errorCode, message);

        if (message == null) return;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Visitor login: no stored token is needed, because the server issues one for the device id.
     */
    public static void Login3(Context context) {
        tryLogin(context);
    }

    /**
     * On success it saves the issued token and then runs AutoLogin with the AuthRequest. The LOGIN
     * result therefore carries the new flag, time, ip and country fields. A new_ value of 1 is
     * also reported as a registration.
     */
    private static void tryLogin(Context context) {
        try {
            AnalyticsReporter.getInstance().reportVisitorLoginStart(context);
            ServerApi.tryLogin(ConfigUtil.getDeviceId(context), new ResponseCallback<AuthRequest>() {
                @Override
                public void onFailed(int code, String msg) {
                    LogUtil.error("TRY_LOGIN_FAILED", code + ":" + msg);
                    LoginFail(code, msg);
                    AnalyticsReporter.getInstance().reportVisitorLoginFail(context);
                }

                @Override
                public void onFailure(int what, int errorCode, String data, String message) {
                    LogUtil.error("TRY_LOGIN_FAILED", errorCode + ":" + errorCode);
                    LoginFail(errorCode, message);
                }

                @Override
                public void onSuccess(AuthRequest authRequest) {
                    AnalyticsReporter.getInstance().reportVisitorLoginSuccess(context);
                    PrefsUtil.getInstance(context).put("token", "" + authRequest.token);
                    if (authRequest.new_ == 1) {
                        AnalyticsReporter.getInstance().reportRegistration(context);
                    }
                    // The empty onError is enough here, because AutoLogin has already reported the
                    // failure through LoginFail. Unlike autoLogin, no login page opens.
                    AutoLogin(context, authRequest, new IAutoLoginListener() {
                        @Override
                        public void onError() {

                        }
                    });
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request reach this catch; they are logged,
            // and the listener gets no LOGIN failure.
            LogUtil.error("TryLoginException", e.getMessage());
        }
    }

    /**
     * Keeps asking until the user grants or gives up. Each denial shows the configured message for
     * authNoticeKey; confirming repeats the whole request through the callback, and cancelling
     * reports onPermissionDenied. Permanent denial is handled inside requestPermissions.
     */
    static void requestPermissionsWithRationale(final Context context, final OnPermissionListener listener, final String authNoticeKey, final String[] permissions) {
        final String message = ConfigUtil.getConfig(context, authNoticeKey);
        requestPermissions(context, new OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                listener.onPermissionGranted();
            }

            @Override
            public void onPermissionDenied() {
                PermissionUtil.showDialog(context, message, "auth_re", "auth_quit", new PermissionUtil.PermissionDialogCallback() {
                    @Override
                    public void onConfirm() {
                        requestPermissionsWithRationale(context, listener, authNoticeKey, permissions);
                    }

                    @Override
                    public void onCancel() {
                        listener.onPermissionDenied();
                    }
                });
            }

            @Override
            public void onAlwaysDeniedAndCancel() {
                listener.onAlwaysDeniedAndCancel();
            }
        }, permissions);
    }

    /**
     * Exactly one of the three methods is called per request: granted, denied after the rationale
     * was declined, or permanently denied and the settings prompt cancelled.
     */
    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();

        void onAlwaysDeniedAndCancel();
    }

    /**
     * Called by enterGame before the first poll is scheduled.
     */
    public abstract void requestSamSungPurchases();

    /**
     * Called on every poll once gameEntered is true.
     */
    public abstract void loopRequestOneStorePurchases();

    public void ActiveApp(final Context context, String appId) {
        AnalyticsReporter.getInstance().reportActiveApp(context, appId);
    }

    /**
     * Must run from the Application before MFInit. The analytics block depends on
     * GlobalConfig.analyticsEnabled, so setStatistics or setTwCkeck only affect AppsFlyer,
     * Firebase Analytics and Facebook activation if called before this.
     */
    public void AppInit(final Application context, String moneyCode, String appsFlyerKey) {
        AppInitUtil.init(context);
        // The device id is read before the AppsFlyer block, which passes it to setAndroidIdData.
        GlobalConfig.dvId = ConfigUtil.getDeviceId(context);
        FirebaseApp.initializeApp(context);
        FacebookSdk.fullyInitialize();

        FcmPush.getToken(context);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        if (GlobalConfig.analyticsEnabled) {
            AppsFlyerLib.getInstance().setDebugLog(true);
            AppsFlyerLib.getInstance().init(appsFlyerKey, appsFlyerListener, context);
            AppsFlyerLib.getInstance().start(context);
            AppsFlyerLib.getInstance().setAndroidIdData(GlobalConfig.dvId);

            AnalyticsReporter.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            AppEventsLogger.activateApp(context);
        }

        AnalyticsReporter.getInstance().reportAppsflyerLoadFinish(context);

        // The Facebook app id comes from manifest meta-data, not from a parameter.
        GlobalConfig.fbAppId = ConfigUtil.getMetaData(context, "com.facebook.sdk.ApplicationId");
        LogUtil.error("fb_id:", GlobalConfig.fbAppId);
        // Goes into app.model.GlobalConfig, a different class from the imported
        // app.api.GlobalConfig used elsewhere in this method.
        app.model.GlobalConfig.moneyCode = moneyCode;
        // Every NoHttp request gets 10-second connect and read timeouts, no response cache or
        // cookie store, an SDKVersion header and up to 3 retries.
        NoHttp.initialize(InitializationConfig.newBuilder(context)
                // Global connection timeout.
                .connectionTimeout(10 * 1000)
                // Global operation timeout.
                .readTimeout(10 * 1000)
                .cacheStore(new DBCacheStore(context).setEnable(false))
                .cookieStore(new DBCookieStore(context).setEnable(false))
                .addHeader("SDKVersion", GlobalConfig.sdkVersion)
                .retry(3)
                .build());
    }

    /**
     * Called at the end of MFInit, after the listener and float button are set up.
     */
    private void initCore(Context context) {
        ServerSelector.startInit(context, true);
    }

    /**
     * Pays in two steps. The server first issues an order id bound to the uuid, product, token and
     * developer data. An OrderChase record keyed by product id is then saved as locked, and
     * GPBridgeActivity starts the Play purchase with the sku and order id. The context must be an
     * Activity.
     */
    public void GooglePay(final Context context, final String productId, final String price, final String developerAddition) {
        final String token = PrefsUtil.getInstance(context).getString("token");
        ServerApi.getGpOrder(GlobalConfig.uuid, productId, token, developerAddition, new ResponseCallback<OrderInfo>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.error("PAY_GET_ORDER", code + ":" + msg);
                imfListener.onFailed(IMFListener.PAY, code, msg);
            }

            @Override
            public void onFailure(int what, int errorCode, String data, String message) {
                LogUtil.error("PAY_GET_ORDER", errorCode + ":" + message);
                imfListener.onFailed(IMFListener.PAY, errorCode, message);
            }

            @Override
            public void onSuccess(OrderInfo orderInfo) {
                BillingManager billingManager = BillingManager.getOrCreate((Activity) context);
                // An empty or null developerAddition is stored as the fixed text "null or empty",
                // so the record never holds null.
                OrderChase orderChase = new OrderChase.OrderChaseBuilder()
                        .extInfo(developerAddition == null || developerAddition.isEmpty() ? "null or empty" : developerAddition)
                        .orderId(orderInfo.order_id)
                        .createTime(new java.util.Date().toString())
                        .uuid(GlobalConfig.uuid)
                        .channel("google")
                        .price(price)
                        .lock(true)
                        .build();
                billingManager.saveOrderInfo(productId, orderChase);
                LogUtil.info("WriteOrderExtInfo", orderChase.toString());

                Intent payIntent = new Intent(context, GPBridgeActivity.class);
                payIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                payIntent.putExtra("sku", productId);
                payIntent.putExtra("order_id", orderInfo.order_id);
                context.startActivity(payIntent);
            }
        });
    }

    /**
     * Call after AppInit and after setSingleActivity, since the float button branch reads that
     * flag. The loading dialog is created only once, so a second MFInit keeps the first one.
     * initHandlers runs last, and mHandler is null until then.
     */
    public void MFInit(Context context, String appId, String appKey, IMFListener listener) {
        LogUtil.info(TAG, context.hashCode() + "");
        this.mContext = context;
        mfContext.appId = appId;
        mfContext.appKey = appKey;
        mfContext.packageName = AppInfo.getPackageName(context);
        mfContext.version = AppInfo.getVersion(context);
        imfListener = listener;
        if (mProgressDialog == null) {
            mProgressDialog = LoadingDialog.create(mContext);
        }

        // The contents of the bundled payway.txt asset become the device type.
        GlobalConfig.deviceType = AssetReader.readAsset(mContext, "payway.txt");

        if (!GlobalConfig.singleActivity) {
            Intent startIntent = new Intent(mContext, FloatViewService.class);
            mContext.startService(startIntent);
            // Binding fills mFloatViewService once the connection reports back, so showFloat does
            // nothing for the service until then.
            mContext.bindService(startIntent, floatServiceConnection, Context.BIND_AUTO_CREATE);
            LogUtil.info(TAG, "start float button service");
        } else {
            mFM = FloatManager.getInstance();
            LogUtil.info(TAG, "build float button manager");
        }

        ServerApi.initXtj();
        initCore(context);

        initHandlers();
    }

    protected void initHandlers() {
        mTaskHandler = new TaskHandler(this);
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Success: the loading dialog is dismissed, the event-specific work below runs,
                // and then the listener gets the event with msg.obj as a String and hideNav is
                // applied again.
                if (msg.arg2 == 0) {
                    int event = msg.what;
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (event == IMFListener.INIT) {
                        LogUtil.debug("HandleMessage:", "INIT_SUCCESS");
                        // The ReviewInfo is fetched ahead of time so evaluateByCore can launch the
                        // in-app review at once. Any failure is only logged and leaves reviewInfo
                        // null, which makes evaluateByCore use the store page instead.
                        if (app.model.GlobalConfig.assessCtrl.equals("1")) {
                            try {
                                ReviewManager manager = ReviewManagerFactory.create(mContext);
                                Task<ReviewInfo> request = manager.requestReviewFlow();
                                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                                    @Override
                                    public void onComplete(Task<ReviewInfo> task) {
                                        try {
                                            reviewInfo = task.getResult();
                                        } catch (Exception e) {
                                            LogUtil.error("GoogleReview", e.getMessage());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                LogUtil.error("GoogleReview", e.getMessage());
                            }
                        }
                    }

                    if (event == IMFListener.LOGIN) {
                        LogUtil.debug("HandleMessage:", "LOGIN_SUCCESS");
                        String loginResult = (String) msg.obj;
                        handleLoginResult(loginResult);

                        // Until the game calls updateUserInfo itself, the server id is "0", the
                        // server name is the appId and the role is the username.
                        updateUserInfo("0", mfContext.appId, GlobalConfig.username, true);

                        String af_id = AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID);
                        // AppsFlyer and Facebook events are tied to the SDK uuid from this point.
                        AppsFlyerLib.getInstance().setCustomerUserId(GlobalConfig.uuid);

                        AppEventsLogger.setUserID(GlobalConfig.uuid);

                        AnalyticsReporter.getInstance().reportLogin();
                        // Under the hms theme, recording the agreement stops autoLogin from
                        // clearing the token and cookies on later launches.
                        if (app.model.GlobalConfig.theme.equals(PlatformType.hms.string())) {
                            PrefsUtil.getInstance(mContext).put("agreement", "agreement");
                        }
                    }

                    // After logout the uuid is empty, so OpenPayCenter, showEvaluationDialog and
                    // openGameHub refuse with their "login first" answers. Server info is reset to
                    // "unknown".
                    if (event == IMFListener.LOGOUT) {
                        LogUtil.debug("HandleMessage:", "LOGOUT_SUCCESS");
                        GlobalConfig.loggedIn = false;
                        updateUserInfo("unknown", "unknown", "unknown", false);
                        GlobalConfig.uuid = "";
                        hideFloat();
                    }

                    imfListener.onSuccess(event, (String) msg.obj);
                    hideNav(mContext);
                } else if (msg.arg2 == -1) {
                    int event = msg.what;
                    int errorCode = msg.arg1;
                    String reason = (String) msg.obj;
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    LogUtil.debug("HandleMessage:", "FAILURE" + event);
                    imfListener.onFailed(event, errorCode, reason);
                    hideNav(mContext);
                } else if (msg.arg2 == 1) {
                    int event = msg.what;
                    String reason = (String) msg.obj;
                    LogUtil.debug("HandleMessage:", "QUIT" + event);
                    imfListener.onQuit(event, reason);
                    Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
                } else if (msg.arg2 == 2) {
                    Purchase purchase = (Purchase) msg.obj;
                    LogUtil.debug("HandleMessage:", "PURCHASES_UPDATE" + purchase.getProducts().get(0));
                    imfListener.onPurchasesUpdate(purchase);
                }
            }
        };
    }

    /**
     * Refuses before init or without a uuid. Otherwise it records the price globally, shows a new
     * loading dialog and starts GooglePay with the developer data.
     */
    public void OpenPayCenter(Context context, String productId, String price, int channel, String developerAddition) {
        if (mContext == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(GlobalConfig.uuid)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }
        GlobalConfig.price = price;
        mProgressDialog = LoadingDialog.create(context);
        GooglePay(context, productId, price, developerAddition);
    }

    /**
     * Needs a GameConfig cached under "init" in prefs; without it the listener gets LOGIN failure
     * -2. MFActivity picks its screen from the V extra, and the other openers here pass 102, 1021,
     * 105 and 109.
     */
    private static void openLoginPage(Context context) {
        GameConfig gameConfig = (GameConfig) PrefsUtil.getInstance(context).get("init");
        if (gameConfig == null) {
            mfContext.listener.onFailed(IMFListener.LOGIN, -2, "Init first please");
            return;
        }
        Intent intent = new Intent(context, MFActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("V", 101);
        context.startActivity(intent);
    }

    public void Login(Context context) {
        autoLogin(context);
    }

    /**
     * Checks run in order: init, forced update, hms agreement. For example, on a first hms launch
     * the agreement is null, so the token is removed. AutoLogin then finds no token, calls onError
     * and opens the login page.
     */
    public static void autoLogin(Context context) {
        AnalyticsReporter.getInstance().reportOpenSdkLogin(context);
        if (mContext == null) {
            mfContext.listener.onFailed(IMFListener.LOGIN, -2, "Init first please");
            return;
        }
        // Needs both non-empty update content and the forceUpdate flag; either alone lets login go
        // ahead.
        if (!app.model.GlobalConfig.content.equals("") && GlobalConfig.forceUpdate) {
            ForceUpdate(context);
            return;
        }
        if (app.model.GlobalConfig.theme.equals(PlatformType.hms.string())
                && PrefsUtil.getInstance(context).getString("agreement") == null) {
            PrefsUtil.getInstance(context).remove("token");
            Log.e("TAG", "remove cookie");
            // The sync manager is created before CookieManager is used.
            CookieSyncManager.createInstance(mContext);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }
        mProgressDialog = LoadingDialog.create(context);
        AutoLogin(context, null, new IAutoLoginListener() {
            @Override
            public void onError() {
                openLoginPage(context);
            }
        });
    }

    public void Logout(Context context) {
        signOff(context);
    }

    /**
     * Logout clears the token first, so later showFloat calls stay hidden. It also clears WebView
     * cookies and signs out of Firebase. The result goes through mHandler as event 4.
     */
    public static void signOff(Context context) {
        if (mContext == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        PrefsUtil.getInstance(context).remove("token");
        hideFloat();
        Log.e("TAG", "remove cookie");
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        FirebaseAuth.getInstance().signOut();
        mfContext.listener.onSuccess(IMFListener.LOGOUT, "success");
    }

    public void adStartEvent(ADSource source, ADType type) {
        ServerApi.adStart(source, type);
    }

    public void adCompleteEvent(ADSource source, ADType type) {
        ServerApi.adComplete(source, type);
    }

    /**
     * Does nothing unless setIsNeedHideNav(true) was called. From API 19, sticky immersive mode
     * hides the bars again after a swipe shows them. Any exception, including a non-Activity
     * context failing the cast, is swallowed.
     */
    public static void hideNav(Context context) {
        if (!GlobalConfig.hideNav) return;
        int uiOptions;
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the poll. Each poll fetches message counts, updates the badges, checks for a ban,
     * queries purchases after enterGame and schedules the next poll.
     */
    private final class TaskHandler extends Handler {
        WeakReference<MF> mfRef;

        TaskHandler(MF mf) {
            mfRef = new WeakReference<>(mf);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RED_POINT_HANDLE_WHAT) {
                ServerApi.csMsgNew(new JsonResponseCallback<String>() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            JSONObject object = JSON.parseObject(body).getJSONObject("data");
                            // getInteger gives an Integer. A missing count fails on unboxing, the
                            // catch logs it, and the banned check is skipped for that poll.
                            int total = object.getInteger("total");
                            int msgCs = object.getInteger("msg_cs");
                            int msgHub = object.getInteger("msg_hub");
                            String banned = object.getString("banned");
                            // Single-activity mode shows three separate badges, while the service
                            // shows one dot driven only by total.
                            if (GlobalConfig.singleActivity) {
                                FloatManager.getInstance().updateBadges(total != 0, msgCs != 0, msgHub != 0);
                            } else {
                                MF mf = mfRef.get();
                                if (mFloatViewService != null) {
                                    mFloatViewService.showDot(total != 0);
                                }
                            }
                            // A banned value of "Y" makes the listener get onQuit with BANNED.
                            if (banned != null && banned.equals("Y")) {
                                imfListener.onQuit(IMFListener.BANNED, "Account be banned");
                            }
                        } catch (Exception e) {
                            LogUtil.error("CsMsgException", e.getMessage());
                        }
                    }
                });

                if (gameEntered) {
                    // Reattaching purchaseListener on each poll makes BillingManager results reach
                    // the listener even if another listener was set in between.
                    BillingManager.getOrCreate((Activity) mContext)
                            .setListener(purchaseListener).queryPurchases();
                    MF.this.loopRequestOneStorePurchases();
                }
                // The next poll comes 30 seconds after this one. enterGame starts the cycle after
                // 1 second, onResume after 60.
                mTaskHandler.removeMessages(RED_POINT_HANDLE_WHAT);
                mTaskHandler.sendEmptyMessageDelayed(RED_POINT_HANDLE_WHAT, 30000);
            }
        }
    }

    /**
     * A non-cancelable dialog leaves the user two ways out: the customer service page, or a
     * VPN_USING quit sent to the listener.
     */
    private static void showVpnDisableDialog(final Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ResUtil.getString(context, "auth_notice"));
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(ResUtil.getString(context, "service_center"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openFeedback(context);
            }
        });

        builder.setNegativeButton(ResUtil.getString(context, "auth_quit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mfContext.listener.onQuit(IMFListener.VPN_USING, "VPN Disable");
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Starts the poll cycle 1 second later. The flag is set within this same call, long before the
     * delayed message runs, so even the first poll queries purchases.
     */
    public void enterGame(Context context) {
        requestSamSungPurchases();
        mTaskHandler.sendEmptyMessageDelayed(RED_POINT_HANDLE_WHAT, 1000);
        gameEntered = true;
    }

    /**
     * Passes empty developer data, which becomes "null or empty" when no saved record exists.
     */
    public void initiateExtInfo(Activity activity, Purchase purchase) {
        initiateExtInfo(activity, purchase, "");
    }

    /**
     * Finishes a purchase using the order record saved for its first product. With no record, a
     * new one is built with price "0.00" and no order id. A record that belongs to another uuid is
     * left alone. Without an order id, the server issues one before the purchase is handled;
     * otherwise the saved id is used.
     */
    public void initiateExtInfo(Activity activity, Purchase purchase, String developerAddition) {
        OrderChase orderChase = BillingManager.getOrCreate(activity).getOrderInfo(purchase.getProducts().get(0));
        if (orderChase == null) {
            orderChase = new OrderChase.OrderChaseBuilder()
                    .extInfo(developerAddition == null || developerAddition.isEmpty() ? "null or empty" : developerAddition)
                    .createTime(new java.util.Date().toString())
                    .uuid(GlobalConfig.uuid)
                    .channel("google")
                    .price("0.00")
                    .lock(true)
                    .build();
            LogUtil.error("ReadOrderChase", "Order info no chase, create new one");
        } else {
            LogUtil.error("ReadOrderChase", orderChase.toString());
        }
        // A purchase made under another account stays unhandled while this uuid is logged in.
        if (!orderChase.getUuid().equals(GlobalConfig.uuid)) {
            LogUtil.error("ChaseOrder", "Different user");
            return;
        }
        if (orderChase.getOrderId() == null || orderChase.getOrderId().isEmpty()) {
            String token = PrefsUtil.getInstance(activity).getString("token");
            // Copied into an effectively final variable so the anonymous callback can use it.
            OrderChase finalOrderChase = orderChase;
            ServerApi.getGpOrder(GlobalConfig.uuid, purchase.getProducts().get(0), token, orderChase.getExtInfo(), new ResponseCallback<OrderInfo>() {
                @Override
                public void onFailed(int code, String msg) {
                    LogUtil.error("PAY_GET_ORDER", code + ":" + msg);
                    imfListener.onFailed(IMFListener.PAY, code, msg);
                    // The record is saved unlocked and still without an order id, so a later call
                    // asks the server again.
                    BillingManager.getOrCreate(activity).saveOrderInfo(purchase.getProducts().get(0), finalOrderChase.setLock(false));
                }

                @Override
                public void onFailure(int what, int errorCode, String data, String message) {
                    LogUtil.error("PAY_GET_ORDER", errorCode + ":" + message);
                    imfListener.onFailed(IMFListener.PAY, errorCode, message);
                }

                @Override
                public void onSuccess(OrderInfo orderInfo) {
                    // The order time and id are saved, and the record unlocked, before
                    // handlePurchase runs with the new id.
                    BillingManager.getOrCreate(activity)
                            .saveOrderInfo(purchase.getProducts().get(0),
                                    finalOrderChase
                                            .setOrderTime(new java.util.Date().toString())
                                            .setOrderId(orderInfo.order_id)
                                            .setLock(false));
                    LogUtil.info("WriteOrderId", finalOrderChase.toString());
                    BillingManager.getOrCreate(activity).handlePurchase(purchase, orderInfo.order_id);
                }
            });
        } else {
            BillingManager.getOrCreate(activity).handlePurchase(purchase, orderChase.getOrderId());
            LogUtil.info("OldOrder", orderChase.toString());
        }
    }

    /**
     * Asks the server for the device's country and passes the result or the failure message to the
     * listener.
     */
    public void getLocalCountry(final OnLocalCountryListener listener) {
        ServerApi.localCountry(new JsonResponseCallback<CountryInfo>() {
            @Override
            public void onFailed(int code, String msg) {
                super.onFailed(code, msg);
                listener.onFailure(msg);
            }

            @Override
            public void onSuccess(CountryInfo countryInfo) {
                listener.onSuccess(countryInfo);
            }
        });
    }

    public String getSdkVersionName() {
        return GlobalConfig.sdkVersion;
    }

    /**
     * Maps each in-app product id to its formatted one-time price. The context must be an
     * Activity. When the query succeeds with an empty list, neither callback runs.
     */
    public void getManageSkuPriceInfo(Context activity, final ArrayList<String> skuList, final OnSkuPriceInfoCallback callback) {
        BillingManager.getOrCreate((Activity) activity).queryProductDetails(BillingClient.ProductType.INAPP, skuList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Map<String, String> skuPriceMap = new HashMap<>();
                    if (!list.isEmpty()) {
                        for (ProductDetails skuDetails : list) {
                            // requireNonNull throws if a product has no one-time offer, for
                            // example a subscription id placed in this list.
                            skuPriceMap.put(skuDetails.getProductId(), Objects.requireNonNull
                                    (skuDetails.getOneTimePurchaseOfferDetails()).getFormattedPrice());
                        }
                        callback.onSuccess(skuPriceMap);
                    }
                } else {
                    callback.onField(new Throwable(billingResult.getDebugMessage()));
                }
            }
        });
    }

    /**
     * Same as the in-app version but for subscriptions; the context must be an Activity, and an
     * empty successful result calls neither callback.
     */
    public void getSubscriptSkuPriceInfo(Context activity, final ArrayList<String> skuList, final OnSkuPriceInfoCallback callback) {
        BillingManager.getOrCreate((Activity) activity).queryProductDetails(BillingClient.ProductType.SUBS, skuList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Map<String, String> skuPriceMap = new HashMap<>();
                    if (!list.isEmpty()) {
                        for (ProductDetails skuDetails : list) {
                            // A subscription's price is the first pricing phase of its first offer.
                            skuPriceMap.put(skuDetails.getProductId(), skuDetails.getSubscriptionOfferDetails().get(0)
                                    .getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                        }
                        callback.onSuccess(skuPriceMap);
                    }
                } else {
                    callback.onField(new Throwable(billingResult.getDebugMessage()));
                }
            }
        });
    }

    /**
     * onField is the failure path and carries the billing debug message.
     */
    public interface OnSkuPriceInfoCallback {
        void onSuccess(Map<String, String> map);

        void onField(Throwable throwable);
    }

    /**
     * Only logs AppsFlyer conversion and attribution data; nothing here is stored or forwarded.
     */
    private final AppsFlyerConversionListener appsFlyerListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            for (String attrName : conversionData.keySet()) {
                LogUtil.debug("AF_LOG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            LogUtil.error("AF_LOG", "error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {
            for (String attrName : conversionData.keySet()) {
                LogUtil.debug("AF_LOG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            LogUtil.error("AF_LOG", "error onAttributionFailure : " + errorMessage);
        }
    };

    /**
     * The host Activity must pass its permission results here, or the callbacks of
     * requestPermissions never run.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Uses request code 1002. A permanent denial shows a dialog whose confirm button opens this
     * app's system settings page, also under 1002. Cancelling reports onAlwaysDeniedAndCancel. The
     * context must be an Activity.
     */
    public static void requestPermissions(Context context, OnPermissionListener listener, String... permissions) {
        Activity activity = (Activity) context;
        PermissionUtil.requestPermissions(context, 1002, permissions, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                listener.onPermissionGranted();
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions, boolean hasPermanentlyDenied) {
                if (hasPermanentlyDenied) {
                    String message = ConfigUtil.getConfig(context, "auth_notice_setting_msg");
                    PermissionUtil.showDialog(context, message, "auth_re", "auth_quit", new PermissionUtil.PermissionDialogCallback() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivityForResult(intent, 1002);
                        }

                        @Override
                        public void onCancel() {
                            listener.onAlwaysDeniedAndCancel();
                        }
                    });
                } else {
                    listener.onPermissionDenied();
                }
            }
        });
    }

    /**
     * Shows the noticeKey explanation with only a confirm button before the first request. Below
     * API 23, permissions are granted at install, so the listener hears granted at once. The empty
     * onCancel means the listener gets no call if that dialog is cancelled.
     */
    public static void requestPermissionsWithDialog(Context context, OnPermissionListener listener, String noticeKey, String authNoticeKey, String... permissions) {
        // Explain first only when something is still missing on a runtime-permission system
        if (PermissionUtil.getDeniedPermissions(context, permissions).length > 0 && Build.VERSION.SDK_INT >= 23) {
            PermissionUtil.showDialog(context, ConfigUtil.getConfig(context, noticeKey), "auth_ok", null, new PermissionUtil.PermissionDialogCallback() {
                @Override
                public void onConfirm() {
                    requestPermissionsWithRationale(context, listener, authNoticeKey, permissions);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            listener.onPermissionGranted();
        }
    }

    /**
     * Passes the stored listener to the service once the binding connects.
     */
    private ServiceConnection checkPackageConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CheckPackageService checkService = ((CheckPackageService.LocalBinder) service).getService();
            checkService.setListener(checkPackageListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.error("CheckPackageNameService", "ConnectionFailure");
        }
    };

    /**
     * The listener is stored before binding so that onServiceConnected can hand it over.
     */
    public void startCheckPackageName(Context context, OnCheckPackageListener listener) {
        this.checkPackageListener = listener;
        Intent service = new Intent(context, CheckPackageService.class);
        context.bindService(service, checkPackageConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Passes BillingManager results to the listener. The poll and onResume install it.
     */
    private BillingManager.BillingCallback purchaseListener = new BillingManager.BillingCallback() {

        @Override
        public void onVerifySuccess(String transactionJson) {
            mfContext.listener.onSuccess(IMFListener.PAY, transactionJson);
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            for (Purchase purchase : purchases) {
                mfContext.listener.onPurchasesUpdate(purchase);
            }
        }

        @Override
        public void onError(int code, String message) {
            mfContext.listener.onFailed(IMFListener.PAY, code, message);
        }

        @Override
        public void onConsumeFinished(String token, int result, String message) {
            // The consume result is only logged; the listener does not hear it.
            if (result == BillingClient.BillingResponseCode.OK) {
                LogUtil.info(TAG, "ConsumeSuccess:" + message);
            } else {
                LogUtil.info(TAG, "ConsumeFailure:" + result + "::" + message);
            }
        }
    };

    /**
     * Keeps the static service reference only while the binding is live, so showFloat and
     * hideFloat skip the service after a disconnect.
     */
    private final ServiceConnection floatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FloatViewService.FloatBinder binder = (FloatViewService.FloatBinder) service;
            mFloatViewService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mFloatViewService = null;
            LogUtil.error("FloatViewService", "--------------disconnect");
        }
    };

    public static FloatViewService mFloatViewService;

    /**
     * Shows nothing when the button is configured hidden, no token is stored, or the user is not
     * logged in. Both the service and the manager are shown when they are set.
     */
    public static void showFloat(Context context) {
        if (GlobalConfig.hideFloatButton) return;
        String token = PrefsUtil.getInstance(context).getString("token");
        if (token == null) return;
        if (mFloatViewService != null && GlobalConfig.loggedIn) {
            LogUtil.error("float", "show");
            mFloatViewService.showFloat();
        }
        if (mFM != null && GlobalConfig.loggedIn) {
            mFM.show(context);
        }
    }

    public static void hideFloat() {
        if (mFloatViewService != null) {
            mFloatViewService.hideFloat();
        }
        if (mFM != null) {
            mFM.hide();
        }
    }

    /**
     * Only the single-activity manager is checked, so service mode always answers false.
     */
    public static boolean isFloatShowing() {
        if (mFM != null) {
            return mFM.isShowing();
        }
        return false;
    }

    /**
     * Replaces the init-time context that the toasts, dialogs and Activity casts use.
     */
    public void onCreate(Context context) {
        this.mContext = context;
    }

    public void setLoginCancelListener(ILoginCancelListener listener) {
        this.mCancelListener = listener;
    }

    public void setDebugLog(boolean enabled) {
        Logger.setDebug(enabled);
        Logger.setTag("MFSDK");
        LogUtil.setDebug(enabled);
        FacebookSdk.setIsDebugEnabled(enabled);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
    }

    public void setIMFReportEventListener(IMFReportEventListener listener) {
        AnalyticsReporter.getInstance().setListener(listener);
    }

    public void setOptionalEvent(boolean value) {
        GlobalConfig.optionalEvent = value;
    }

    /**
     * The steps share one try block, so the first call that throws skips all the rest.
     * unbindService throws IllegalArgumentException for a connection that was never bound (the
     * float service in single-activity mode, the package check before startCheckPackageName), so
     * each unbind catches that on its own.
     */
    public void onDestroy(Context context) {
        // Clearing the dialog lets a later MFInit create one for the new context.
        mProgressDialog = null;
        try {
            Intent floatIntent = new Intent(context, FloatViewService.class);
            context.stopService(floatIntent);
            try {
                context.unbindService(floatServiceConnection);
            } catch (IllegalArgumentException notBound) {
            }
            Intent checkIntent = new Intent(context, CheckPackageService.class);
            context.stopService(checkIntent);
            try {
                context.unbindService(checkPackageConnection);
            } catch (IllegalArgumentException notBound) {
            }
            if (BillingManager.getInstance() != null) {
                BillingManager.getInstance().destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the poll along with hiding the button. Purchase queries stop as well until onResume.
     */
    public void onPause(Context context) {
        hideFloat();
        if (mTaskHandler != null) {
            mTaskHandler.removeMessages(RED_POINT_HANDLE_WHAT);
        }
    }

    /**
     * Restarts the poll only for a logged-in user, after 60 seconds, and puts purchaseListener
     * back on an existing BillingManager.
     */
    public void onResume(Context context) {
        showFloat(context);
        if (mTaskHandler != null && GlobalConfig.loggedIn) {
            mTaskHandler.removeMessages(RED_POINT_HANDLE_WHAT);
            mTaskHandler.sendEmptyMessageDelayed(RED_POINT_HANDLE_WHAT, 60000);
        }
        if (BillingManager.getInstance() != null) {
            BillingManager.getInstance().setListener(purchaseListener);
        }
    }

    /**
     * Passes the key literal written here to the three-argument AppInit.
     */
    public void AppInit(Application context, String moneyCode) {
        String appsFlyerKey = "YOUR_APPSFLYER_DEV_KEY";
        AppInit(context, moneyCode, appsFlyerKey);
    }

    /**
     * Skipped while analytics is disabled, whereas optionalEvent below reports without that check.
     */
    public void LogEvent(final Context context, String eventName) {
        if (!GlobalConfig.analyticsEnabled) return;
        AnalyticsReporter.getInstance().reportCustomEvent(context, eventName);
    }

    public void optionalEvent(final Context context, String eventName) {
        AnalyticsReporter.getInstance().reportEvent(context, eventName);
    }

    public void tutorialCompletionEvent(final Context context) {
        AnalyticsReporter.getInstance().reportTutorialCompletion(context);
    }

    /**
     * These values are used by openFeedback and openGameHub. The server is told "1" for a
     * logged-in entry and "0" otherwise.
     */
    public void updateUserInfo(String serverId, String serverName, String role, boolean loggedIn) {
        GlobalConfig.serverId = serverId;
        GlobalConfig.serverName = serverName;
        GlobalConfig.role = role;
        ServerApi.entered(loggedIn ? "1" : "0");
    }

    /**
     * Needs a customer service URL, or a warning toast is shown. With csCtrl "0" the page gets the
     * app id and token; any other value sends the app name, server, role, uid and username
     * instead.
     */
    public static void openFeedback(final Context context) {
        if (!RemoteRequestUrl.customerUrl().isEmpty()) {
            String token = PrefsUtil.getInstance(mContext).getString("token");
            Intent intent = new Intent(context, MFActivity.class);

            if ("0".equals(app.model.GlobalConfig.csCtrl)) {
                intent.putExtra("V", 102);
                intent.putExtra("R", RemoteRequestUrl.customerUrl() + "?app_id=" + mfContext.appId + "&token=" + token + "&device_type=0");
            } else {
                intent.putExtra("V", 1021);
                intent.putExtra("R", RemoteRequestUrl.customerUrl()
                        + "?app_id=" + mfContext.appId
                        + "&app_name=" + AppInfo.getAppName(context)
                        + "&sname=" + GlobalConfig.serverName
                        + "&role=" + GlobalConfig.role
                        + "&uid=" + GlobalConfig.uuid
                        + "&username=" + GlobalConfig.username);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } else {
            Toast.makeText(mContext, ResUtil.getString(context, "warn_notice"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the configured Facebook page URL inside MFActivity, or shows the warning toast when
     * none is configured.
     */
    public void openFs(final Context context) {
        if (!RemoteRequestUrl.FB_Page.equals("")) {
            Intent intent = new Intent(context, MFActivity.class);
            intent.putExtra("V", 102);
            intent.putExtra("R", RemoteRequestUrl.FB_Page);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } else {
            Toast.makeText(mContext, ResUtil.getString(context, "warn_notice"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refuses before init or login. When assessCtrl is "0" the listener gets onUnopened and no
     * dialog appears.
     */
    public void showEvaluationDialog(Context context, String title, String content, String tag, String hint, final OnEvaluationDialogClickListener listener) {
        if (mContext == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(GlobalConfig.uuid)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (app.model.GlobalConfig.assessCtrl.equals("0")) {
            listener.onUnopened();
            return;
        }
        EvaluationDialog dialog = new EvaluationDialog(context, title, content, tag, hint, listener);
        dialog.show();
    }

    /**
     * Opens the user centre with the token and app id, or shows a warning toast when no URL is
     * set.
     */
    public void openUserCenter(final Context context) {
        if (!RemoteRequestUrl.User_Center.equals("")) {
            String token = PrefsUtil.getInstance(mContext).getString("token");
            Intent intent = new Intent(context, MFActivity.class);
            intent.putExtra("V", 102);
            intent.putExtra("R", RemoteRequestUrl.User_Center + "?token=" + token + "&device_type=0&app_id=" + mfContext.appId);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } else {
            Toast.makeText(mContext, ResUtil.getString(context, "warn_notice"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches the in-app review with the prefetched ReviewInfo on mContext, not on the given
     * context. Without it, the store page opens for this app.
     */
    public static void evaluateByCore(Context context) {
        if (reviewInfo != null) {
            ReviewManager manager = ReviewManagerFactory.create(mContext);
            Task<Void> flow = manager.launchReviewFlow((Activity) mContext, reviewInfo);
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    LogUtil.info("Evaluate", "complete");
                }
            });
        } else {
            evaluateByStore(context, "");
        }
    }

    /**
     * Does nothing when assessCtrl is "0". An empty package name means this app. The Play Store
     * app is tried first; if starting it throws, the browser store page is opened instead.
     */
    public static void evaluateByStore(Context context, String packageName) {
        if (app.model.GlobalConfig.assessCtrl.equals("0")) return;
        try {
            if (packageName == null || packageName.isEmpty()) {
                packageName = context.getPackageName();
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.error("OPEN MARKET", e.getMessage());
            if (packageName == null || packageName.isEmpty()) {
                packageName = context.getPackageName();
            }
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Deprecated
    public void setChessClass(boolean value) {
        RemoteRequestUrl.setChessClass(value);
    }

    /**
     * Passing true also turns analytics off, while false leaves the analytics setting unchanged.
     */
    @Deprecated
    public void setTwCkeck(boolean value) {
        RemoteRequestUrl.setTwCheck(value);
        if (value) {
            GlobalConfig.analyticsEnabled = false;
        }
    }

    /**
     * Checks init, then token and uuid, then gamehubShow being "1", failing with 300, 301 or 302
     * in that order. onSuccess fires as soon as the Activity is started.
     */
    public static void openGameHub(Activity activity, final OnOpenGameHubListener listener) {
        if (mContext == null) {
            listener.onFailed(NOT_INIT, "Please init first!");
            return;
        }
        if (PrefsUtil.getInstance(activity).getString("token") == null || TextUtils.isEmpty(GlobalConfig.uuid)) {
            listener.onFailed(NOT_LOGGED, "Please login first!");
            return;
        }
        if (!app.model.GlobalConfig.gamehubShow.equals("1")) {
            listener.onFailed(UNOPENED, ResUtil.getString(activity, "warn_notice"));
            return;
        }
        Intent intent = new Intent(activity, MFActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("V", 105);
        intent.putExtra("R", RemoteRequestUrl.gameHub()
                + "?app_id=" + mfContext.appId
                + "&app_name=" + AppInfo.getAppName(activity)
                + "&sname=" + GlobalConfig.serverName
                + "&role=" + GlobalConfig.role
                + "&uid=" + GlobalConfig.uuid
                + "&username=" + GlobalConfig.username);
        activity.startActivity(intent);
        listener.onSuccess();
    }

    @Deprecated
    public void setKoLocal(boolean value) {
        RemoteRequestUrl.setKoLocal(value);
    }

    /**
     * Accepts only URLs that start with "http", which covers https. A null URL fails at the
     * isEmpty call.
     */
    public void showWebView(Activity activity, String url) {
        if (url.isEmpty()) {
            LogUtil.error("OPEN_WEB", "Url cannot be empty");
            return;
        }
        if (!url.startsWith("http")) {
            LogUtil.error("OPEN_WEB", "Illegal format url");
            return;
        }
        Intent intent = new Intent(activity, MFActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("V", 109);
        intent.putExtra("R", url);
        activity.startActivity(intent);
    }

    public void setResId(int fbResId, int visitorResId) {
        fbIconResId = fbResId;
        visitorIconResId = visitorResId;
    }

    public int getFbIconResId() {
        return fbIconResId;
    }

    public int getVisitorIconResId() {
        return visitorIconResId;
    }

    /**
     * Read by AppInit and LogEvent, so it must be set before AppInit to affect SDK setup.
     */
    public void setStatistics(boolean value) {
        GlobalConfig.analyticsEnabled = value;
    }

    public void setEnv(MFHostType hostType) {
        RemoteRequestUrl.setHostType(hostType);
    }

    public void setLogo(int resId) {
        GlobalConfig.logoResId = resId;
    }

    public void shareImageToFacebook(Activity activity, Uri uri, ShareCallback callback) {
        this.shareCallback = callback;
        try {
            // If the bitmap cannot be read, the callback hears the failure.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
            shareImageToFacebook(activity, bitmap, callback);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e.getMessage());
        }
    }

    /**
     * The host Activity must pass onActivityResult to shareResults, because the CallbackManager
     * created here only reports to the callback through that route.
     */
    public void shareImageToFacebook(Activity activity, Bitmap bitmap, ShareCallback callback) {
        this.shareCallback = callback;
        callbackManager = CallbackManager.Factory.create();
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);


        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure(error.getMessage());
            }
        });
    }

    /**
     * The resolved file path goes into a LINE share link under request code 2001. shareResults
     * treats any result for that code as success.
     */
    public void shareImageToLine(Activity activity, Uri uri, ShareCallback callback) {
        this.shareCallback = callback;
        String path = "";
        if (Build.VERSION.SDK_INT >= 19) {
            path = PathUtil.getPath(activity, uri);
        } else {
            path = PathUtil.getPath(activity, uri, null, null);
        }
        Uri sendUri = Uri.parse("https://line.me/R/share?image=" + path);
        Intent intent = new Intent(Intent.ACTION_VIEW, sendUri);
        activity.startActivityForResult(intent, 2001);
    }

    public void shareTextToLine(Activity activity, String text, ShareCallback callback) {
        this.shareCallback = callback;
        String formatText = null;
        try {
            // UTF-8 is always supported on Java platforms, so the catch below is not reached in
            // practice.
            formatText = java.net.URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Uri sendUri = Uri.parse("https://line.me/R/share?text=" + formatText);
        Intent intent = new Intent(Intent.ACTION_VIEW, sendUri);
        activity.startActivityForResult(intent, 2001);
    }

    /**
     * Request code 2001, used for LINE, counts as success whatever the result code. Any other
     * result goes to the Facebook CallbackManager from the last Facebook share.
     */
    public void shareResults(int requestCode, int resultCode, Intent data) {
        if (shareCallback == null) {
            LogUtil.error("SHARE", "ShareCallback is null");
            return;
        }

        if (requestCode == 2001) {
            shareCallback.onSuccess();
            return;
        }

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setIsNeedHideFloatButton(boolean value) {
        GlobalConfig.hideFloatButton = value;
    }

    public void setIsNeedHideNav(boolean value) {
        GlobalConfig.hideNav = value;
    }

    /**
     * Must be set before MFInit, which chooses between the float service and the float manager.
     */
    public void setSingleActivity(boolean value) {
        GlobalConfig.singleActivity = value;
    }

    @Deprecated
    public void setDebug(boolean value) {
        RemoteRequestUrl.setDebug(value);
    }

    /**
     * Logged-in means a non-empty username. The CustomDialog style is looked up by name in the
     * app's own resources.
     */
    public void showAssociatePhoneDialog(Context context, AssociatePhoneDialog.OnAssociatePhoneListener listener) {
        if (GlobalConfig.username.isEmpty()) {
            if (listener != null) {
                listener.onFailed("Please login first.");
            }
            return;
        }
        AssociatePhoneDialog dialog = new AssociatePhoneDialog(context, context.getResources()
                .getIdentifier("CustomDialog", "style", context.getPackageName()), listener);
        dialog.show();
    }

    public interface OnOpenGameHubListener {
        void onSuccess();

        void onFailed(int code, String message);
    }

    public void showFaceBookPage(final String url) {
    }

    public void openGroupPage(Context context, GroupType groupType) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        switch (groupType) {
            case discord:
                intent.setData(Uri.parse(ConfigUtil.getMetaData(context, "com.discord.PAGE_URL")));
                break;
            case facebook:
                List<String> packages = new ArrayList<>(1);
                packages.add("com.facebook.katana");
                String fbPageId = ConfigUtil.getMetaData(context, "com.facebook.PAGE_ID");
                if (ConfigUtil.isAppInstalled(context, packages) && fbPageId != null) {
                    intent.setData(Uri.parse("fb://page/" + fbPageId));
                } else {
                    intent.setData(Uri.parse(ConfigUtil.getMetaData(context, "com.facebook.PAGE_URL")));
                }
                break;
            default:
                break;
        }
        context.startActivity(intent);
    }
}
