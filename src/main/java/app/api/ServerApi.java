/*
 * Builds and queues the SDK's HTTP calls: account creation and the login variants, password
 * recovery, agreement text, Google Play purchase reporting, support messages, phone binding,
 * plugin lookup and analytics events. Most POST methods fill a parameter map, sign it with
 * Crypto.signParams, add the result as signature, and hand a NoHttp request to the RequestManager
 * singleton with a numeric tag and a response listener that wraps the caller's callback. The
 * analytics events depend on initXtj having stored an xtj_token in preferences earlier, and they
 * read GlobalConfig statics at call time, so those values must be set before the call.
 */
package app.api;

import android.content.Context;

import app.model.AuthRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.enums.ADSource;
import com.dropbox.mfsdk.enums.ADType;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.Crypto;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;

import request.RequestManager;

import response.JsonResponseCallback;
import response.JsonResponseListener;
import response.ProgressResponseListener;
import response.ResponseCallback;
import response.StringResponseListener;

import util.ConfigUtil;
import util.LogUtil;
import util.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ServerApi {
    //================ Remote Method Area ==========================
    public static void register(String account, String password, String repassword, String email, String deviceId, final ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", MF.mfContext.appId);
        params.put("account", account);
        params.put("password", password);
        params.put("confirm_password", repassword);
        params.put("email", email);
        params.put("device_id", deviceId);
        params.put("uaid", GlobalConfig.uaid);
        params.put("dv_id", GlobalConfig.dvId);
        // Signs over every field put so far. signature is added afterwards, so it is not part of
        // its own input, and any field added after this line is sent unsigned.
        String signed = Crypto.signParams(params);
        params.put("signature", signed);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.Register(), RequestMethod.POST);
        request.add(params);
        // The request is queued, not sent synchronously, and the result reaches callback through
        // JsonResponseListener; the leading number is the tag RequestManager receives with the
        // request.
        RequestManager.getInstance().addRequest(3, request, new JsonResponseListener(callback));
    }
    
    /**
     * Only the email is signed and posted; unlike the other account calls, no app id or device
     * fields are included.
     */
    public static void forgotPassword(String email, final ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        String signed = Crypto.signParams(params);
        params.put("signature", signed);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.ForgotPassword(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(3, request, new JsonResponseListener(callback));
    }

    /**
     * device_type is fixed to "0" here instead of being taken from GlobalConfig.deviceType, which
     * getGpOrder uses. This method shares request tag 70 with fbLogin and jsgg.
     */
    public static void googleLogin(String account, String email, String name, final ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("device_type", "0");
        params.put("email", email);
        params.put("name", name);
        params.put("app_id", MF.mfContext.appId);
        params.put("uaid", GlobalConfig.uaid);
        String signed = Crypto.signParams(params);
        params.put("signature", signed);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.GoogleLogin(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(70, request, new JsonResponseListener(callback));
    }

    /**
     * Sends the same parameter set as googleLogin but with empty email and name, a different
     * endpoint, tag 4, and a callback typed to AuthRequest.
     */
    public static void playGameLogin(String account, final ResponseCallback<AuthRequest> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("device_type", "0");
        params.put("email", "");
        params.put("name", "");
        params.put("app_id", MF.mfContext.appId);
        params.put("uaid", GlobalConfig.uaid);
        String signed = Crypto.signParams(params);
        params.put("signature", signed);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.playGameLogin(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(4, request, new JsonResponseListener(callback));
    }

    /**
     * Sends both the caller's deviceId and a dv_id computed now by ConfigUtil.getDeviceId, so the
     * two can differ; unlike register, it does not read GlobalConfig.dvId.
     */
    public static void tryLogin(String deviceId, final ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", MF.mfContext.appId);
        params.put("device_id", deviceId);
        params.put("uaid", GlobalConfig.uaid);
        params.put("dv_id", ConfigUtil.getDeviceId(MF.mContext));
        String signed = Crypto.signParams(params);
        params.put("signature", signed);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.TryLogin(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(7, request, new JsonResponseListener(callback));
    }

    /**
     * Signs only app_id, account and password; a password login sends no device or uaid fields.
     */
    public static void login(String account, String password, final ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", MF.mfContext.appId);
        params.put("account", account);
        params.put("password", password);
        String signed = Crypto.signParams(params);
        params.put("signature", signed);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.Login(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(5, request, new JsonResponseListener(callback));
    }

    /**
     * Unsigned GET with type and app_id in the query string. StringResponseListener passes the
     * body to the callback as text rather than as parsed JSON.
     */
    public static void agreement(String type, final ResponseCallback callback) {
        String url = RemoteRequestUrl.Agreement() + "?type=" + type + "&app_id=" + MF.mfContext.appId;
        Request<String> request = NoHttp.createStringRequest(url);
        RequestManager.getInstance().addRequest(99, request, new StringResponseListener(callback));
    }
    
    public static void autoLogin(String token, String fcm, final ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("dv_id", ConfigUtil.getDeviceId(MF.mContext));
        params.put("uaid", GlobalConfig.uaid);
        // vpn_status is "1" when ConfigUtil reports a VPN and "0" otherwise, and it is part of the
        // signed set.
        params.put("vpn_status", ConfigUtil.isVpnEnabled() ? "1" : "0");
        String signed = Crypto.signParams(params);
        params.put("signature", signed);
        // fcm_token is added only when it is non-null and non-empty, and only after signing, so
        // the signature is the same whether or not a token is sent. Moving this block above
        // signParams would change what is signed.
        if (fcm != null && !fcm.isEmpty()) {
            params.put("fcm_token", fcm);
            LogUtil.debug("MFSDK", "fcm=====|" + fcm);
        }
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.AutoLogin(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(6, request, new JsonResponseListener(callback));
    }
    
    /**
     * Reports a Google Play purchase. The app key from MF.mfContext is sent as field s alongside
     * the purchase JSON and its signatures, and all of these go into the signature.
     */
    public static void gpgpNotify(String originalJson, String signatures, String order_id, final ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("originalJson", originalJson);
        params.put("signatures", signatures);
        params.put("order_id", order_id);
        params.put("s", MF.mfContext.appKey);
        params.put("app_id", MF.mfContext.appId);
        params.put("dv_id", GlobalConfig.dvId);
        String sign = Crypto.signParams(params);
        params.put("signature", sign);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.GPGPNotify(), RequestMethod.POST);
        request.add(params);
        // ProgressResponseListener wraps the callback here, as in the purchase log and analytics
        // calls, instead of the JSON listener that the login calls use.
        RequestManager.getInstance().addRequest(9, request, new ProgressResponseListener(callback));
    }
    
    public static void fbLogin(String account, String email, String name, final ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("device_type", "0");
        params.put("email", email);
        params.put("name", name);
        params.put("app_id", MF.mfContext.appId);
        params.put("uaid", GlobalConfig.uaid);
        String signed = Crypto.signParams(params);
        params.put("signature", signed);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.FbLogin(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(70, request, new JsonResponseListener(callback));
    }

    /**
     * Posts only account and app_id, signed, under tag 70.
     */
    public static void jsgg(String account, final ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("app_id", MF.mfContext.appId);
        String signed = Crypto.signParams(params);
        params.put("signature", signed);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.JSGG(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(70, request, new JsonResponseListener(callback));
    }
    
    /**
     * Unsigned GET whose query carries app_id, the current GlobalConfig.username and dvId, so it
     * reflects whatever is set at call time; an empty username is sent as an empty value.
     */
    public static void csMsgNew(final JsonResponseCallback callback) {
        String url = RemoteRequestUrl.CsMsgNew() + "?app_id=" + MF.mfContext.appId
                + "&username=" + GlobalConfig.username + "&dv_id=" + GlobalConfig.dvId;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        RequestManager.getInstance().addRequest(9, request, new ProgressResponseListener(callback));
    }

    /**
     * Takes no parameters; the raw response text goes to the callback through
     * StringResponseListener.
     */
    public static void localCountry(final JsonResponseCallback callback) {
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.localCountry(), RequestMethod.GET);
        RequestManager.getInstance().addRequest(12, request, new StringResponseListener(callback));
    }

    /**
     * Requests a Google Play order for productId. device_type comes from GlobalConfig.deviceType
     * here, and extInfo is passed through and signed with the other fields.
     */
    public static void getGpOrder(String uuid, String productId, String token, String extInfo, final ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("product_id", productId);
        params.put("device_type", GlobalConfig.deviceType);
        params.put("dv_id", GlobalConfig.dvId);
        params.put("app_id", MF.mfContext.appId);
        params.put("token", token);
        params.put("extInfo", extInfo);
        String signature = Crypto.signParams(params);
        params.put("signature", signature);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.GetGPOrder(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(10, request, new JsonResponseListener(callback));
    }
    
    /**
     * Reports a purchase error with its original JSON, signatures, order id, details and time,
     * signed, under tag 11.
     */
    public static void log(String originalJson, String signatures, String orderId, long occuredTime, String errorDetail, final ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("originalJson", originalJson);
        params.put("signatures", signatures);
        params.put("order_id", orderId);
        params.put("error_detail", errorDetail);
        // occuredTime is taken as epoch milliseconds and formatted in the device's default time
        // zone, using 24-hour HH.
        params.put("occured_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(occuredTime)));
        params.put("app_id", MF.mfContext.appId);
        String sign = Crypto.signParams(params);
        params.put("signature", sign);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.Log(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(11, request, new ProgressResponseListener(callback));
    }
    
    /**
     * Registers this install with the analytics service once and stores the returned token under
     * xtj_token. It does nothing when analytics is off or a token is already stored.
     */
    public static void initXtj() {
        if (!GlobalConfig.analyticsEnabled) return;
        // a stored token means init already succeeded
        if (PrefsUtil.getInstance(MF.mContext).getString("xtj_token") != null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", MF.mfContext.appId);
        params.put("device_type", "0");
        params.put("device_id", ConfigUtil.getDeviceId(MF.mContext));
        // platform is set by the first RemoteRequestUrl flag that is true, checked in this order,
        // with "2" when none is set. Reordering the checks changes the result whenever more than
        // one flag is true.
        if (RemoteRequestUrl.IsChessClass) params.put("platform", "3");
        else if (RemoteRequestUrl.IsUsEu) params.put("platform", "6");
        else if (RemoteRequestUrl.IsDebug) params.put("platform", "-1");
        else if (RemoteRequestUrl.IsKoLocal) params.put("platform", "5");
        else params.put("platform", "2");
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.XTJ_Init(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(112, request, new ProgressResponseListener(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.debug("event", result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    // Only messageCode 1200 stores a token. Any other code, a missing data object
                    // or an unparsable body ends in the empty catch and stores nothing, so the
                    // next initXtj call tries again.
                    if (jsonObject.getIntValue("messageCode") == 1200) {
                        String token = jsonObject.getJSONObject("data").getString("token");
                        PrefsUtil.getInstance(MF.mContext).put("xtj_token", token);
                    }
                } catch (Exception ignored) {
                
                }
            }
        }));
    }
    
    /**
     * Sends an "entered" event whose data field is the JSON text of the user and server fields
     * from GlobalConfig plus newServer. The token is read from preferences at call time, so events
     * sent before initXtj succeeds carry whatever PrefsUtil returns for a missing key.
     */
    public static void entered(String newServer) {
        if (!GlobalConfig.analyticsEnabled) return;
        Map<String, Object> data = new HashMap<>();
        data.put("username", GlobalConfig.username);
        data.put("server_id", GlobalConfig.serverId);
        data.put("server_name", GlobalConfig.serverName);
        data.put("serv_new", newServer);
        data.put("uuid", GlobalConfig.uuid);
        String token = PrefsUtil.getInstance(MF.mContext).getString("xtj_token");
        Map<String, Object> postData = new HashMap<>();
        postData.put("event", "entered");
        postData.put("data", JSON.toJSONString(data));
        postData.put("token", token);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.XTJ_Event(), RequestMethod.POST);
        request.add(postData);
        RequestManager.getInstance().addRequest(113, request, new ProgressResponseListener(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.debug("Analytics", "Sync Enter Event Success:" + result);
            }
        }));
    }
    
    /**
     * Builds the same payload as entered, without serv_new, plus the ad source and type from their
     * cn() values, and sends it under the event name ad_start.
     */
    public static void adStart(ADSource source, ADType type) {
        if (!GlobalConfig.analyticsEnabled) return;
        Map<String, Object> data = new HashMap<>();
        data.put("username", GlobalConfig.username);
        data.put("server_id", GlobalConfig.serverId);
        data.put("server_name", GlobalConfig.serverName);
        data.put("uuid", GlobalConfig.uuid);
        data.put("ad_source", source.cn());
        data.put("ad_type", type.cn());
        String token = PrefsUtil.getInstance(MF.mContext).getString("xtj_token");
        Map<String, Object> postData = new HashMap<>();
        postData.put("event", "ad_start");
        postData.put("data", JSON.toJSONString(data));
        postData.put("token", token);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.XTJ_Event(), RequestMethod.POST);
        request.add(postData);
        RequestManager.getInstance().addRequest(113, request, new ProgressResponseListener(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.debug("Analytics", "Sync Ad Start Event Success:" + result);
            }
        }));
    }
    /**
     * Identical to adStart except for the event name ad_complete and the log text.
     */
    public static void adComplete(ADSource source, ADType type) {
        if (!GlobalConfig.analyticsEnabled) return;
        Map<String, Object> data = new HashMap<>();
        data.put("username", GlobalConfig.username);
        data.put("server_id", GlobalConfig.serverId);
        data.put("server_name", GlobalConfig.serverName);
        data.put("uuid", GlobalConfig.uuid);
        data.put("ad_source", source.cn());
        data.put("ad_type", type.cn());
        String token = PrefsUtil.getInstance(MF.mContext).getString("xtj_token");
        Map<String, Object> postData = new HashMap<>();
        postData.put("event", "ad_complete");
        postData.put("data", JSON.toJSONString(data));
        postData.put("token", token);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.XTJ_Event(), RequestMethod.POST);
        request.add(postData);
        RequestManager.getInstance().addRequest(113, request, new ProgressResponseListener(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.debug("Analytics", "Sync Ad Complete Event Success:" + result);
            }
        }));
    }

    /**
     * Unlike the other calls, it reads the login token from preferences under "token" rather than
     * xtj_token, using the given context, and it takes a ready JsonResponseListener instead of a
     * callback.
     */
    public static void sendCode(Context context, String dialcode, String phone, final JsonResponseListener listener) {
        String token = PrefsUtil.getInstance(context).getString("token");
        Map<String, Object> params = new HashMap<>();
        params.put("dialcode", dialcode);
        params.put("phone", phone);
        params.put("username", GlobalConfig.username);
        params.put("token", token);
        String signed = Crypto.signParams(params);
        params.put("signature", signed);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.sendCode(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(14, request, listener);
    }
    /**
     * Posts the code with the same stored "token" preference, signed. No phone number is sent
     * here, so only code and token identify the request.
     */
    public static void associatePhone(Context context, String code, JsonResponseListener listener) {
        String token = PrefsUtil.getInstance(context).getString("token");
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("token", token);
        String signed = Crypto.signParams(params);
        params.put("signature", signed);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.associatePhone(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(15, request, listener);
    }

    /**
     * Unsigned GET with only app_id, which passes the caller's raw NoHttp OnResponseListener
     * straight to RequestManager and shares tag 99 with agreement.
     */
    public static void plugin(final OnResponseListener listener) {
        String url = RemoteRequestUrl.plugin() + "?app_id=" + MF.mfContext.appId;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        RequestManager.getInstance().addRequest(99, request, listener);
    }


}
