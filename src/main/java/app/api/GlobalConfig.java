/*
 * Holds process-wide settings as static fields that the request and analytics code reads when it
 * builds parameters, plus per-instance app fields and a listener. The listener turns each SDK
 * callback into an Android Message and posts it to MF.mHandler, so results are delivered on that
 * handler's thread. Receivers tell the callback kinds apart by arg2.
 */
package app.api;

import android.os.Handler;
import android.os.Message;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.IMFListener;

public class GlobalConfig {
    //-------------Client Data--------------
    public static String uaid = "";
    /**
     * Sent as dv_id by the register, purchase notify, order and support-message requests, while
     * tryLogin and autoLogin compute the device id fresh.
     */
    public static String dvId = "";
    
    //-------------MFUser Data--------------
    public static boolean loggedIn = false;
    public static String username = "";
    
    //-------------Analytics Data---------------
    public static String uuid = "";
    public static String serverName = "unknown";
    public static String serverId = "";
    
    //-------------Config Data--------------
    public static String deviceModel = "unknown";
    public static String sdkVersion = "3.13.0";
    public static String country = "";
    public static boolean logEnabled = true;
    public static boolean debugMode = false;
    public static String platform = "0";
    public static String deviceType = "0";
    /**
     * When false, initXtj and the three analytics event methods in ServerApi return before
     * building any request.
     */
    public static boolean analyticsEnabled = true;
    
    //-------------Other Data--------------
    public static String channel = "";
    public static boolean testMode = false;
    public static boolean autoUpdate = true;
    public static boolean floatEnabled = true;
    
    public static int retryCount = 0;

    public static String fbAppId = "";
    public static String price = "";
    public static boolean forceUpdate = true;
    public static boolean hideNav = false;
    public static boolean singleActivity = false;
    public static boolean hideFloatButton = false;
    public static String role = "";
    public static boolean optionalEvent = false;
    public static int logoResId = 0;
    public static String playerName = "";
    public static boolean useLegacyFlags = false;

    public String appId;
    public String gameName;
    public String appKey;
    public String packageName;
    public String version;


    /**
     * All four callbacks encode the same way: what holds the task or PURCHASES_UPDATE, arg2 gives
     * the kind (0 success, -1 failure, 1 quit, 2 purchase update), obj holds the result, reason or
     * Purchase, and arg1 holds the code only on failure.
     */
    public IMFListener listener = new IMFListener() {
        @Override
        public void onSuccess(int task, String result) {
            Message msg = new Message();
            msg.what = task;
            msg.arg2 = 0;
            msg.obj = result;
            Handler handler = MF.mHandler;
            // With no handler set the message is dropped without notice, so results that arrive
            // before MF.mHandler is assigned are lost.
            if (handler != null) handler.sendMessage(msg);
        }
        
        @Override
        public void onFailed(int task, int code, String reason) {
            Message msg = new Message();
            msg.what = task;
            msg.arg1 = code;
            msg.arg2 = -1;
            msg.obj = reason;
            Handler handler = MF.mHandler;
            if (handler != null) handler.sendMessage(msg);
        }
        
        @Override
        public void onQuit(int task, String result) {
            Message msg = new Message();
            msg.what = task;
            msg.arg2 = 1;
            msg.obj = result;
            Handler handler = MF.mHandler;
            if (handler != null) handler.sendMessage(msg);
        }

        @Override
        public void onPurchasesUpdate(Purchase purchase) {
            Message msg = new Message();
            msg.what = IMFListener.PURCHASES_UPDATE;
            msg.arg2 = 2;
            msg.obj = purchase;
            Handler handler = MF.mHandler;
            if (handler != null) handler.sendMessage(msg);
        }
    };
}
