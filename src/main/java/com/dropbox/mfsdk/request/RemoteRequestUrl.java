/*
 * Turns the current host into the platform server's endpoint URLs, resolving the host again on
 * every call so a host change applies to the next request. It also keeps static switches and page
 * URLs that the setters and other code write and read. setHostType and setHOST change what getHOST
 * returns.
 */
package com.dropbox.mfsdk.request;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.enums.MFHostType;

import util.PrefsUtil;

import java.util.List;

/**
 * The platform server's endpoints and pages, all under one host. The host is the one the init
 * answer came from (ServerSelector sets it); before that, the first host of the cached host list
 * ("HOST_CACHE"), and without one, the host of the environment set by MF.setEnv.
 */
public class RemoteRequestUrl {
    public static boolean IsDebug = false;
    public static boolean IsChessClass = false;
    public static boolean IsTwCheck = false;
    public static boolean IsKoLocal = false;
    public static boolean IsUsEu = false;

    /**
     * Page URLs that the init answer sets; empty means the page is not offered.
     */
    public static String FB_Page = "";
    public static String Customer = "";
    public static String User_Center = "";
    public static String gameHubUrl = "";

    private static MFHostType hostType = MFHostType.release;
    /**
     * Null means no host has been set, so getHOST falls back on every call and reads the
     * preference cache each time.
     */
    private static String HOST;

    public static void setHostType(MFHostType type) {
        hostType = type;
        // Clearing the set host makes the next getHOST resolve again; a non-empty HOST_CACHE list
        // still comes before the new environment's host.
        HOST = null;
    }

    public static void setHOST(String host) {
        HOST = host;
    }

    public static String getHOST() {
        if (HOST != null) {
            return HOST;
        }
        if (MF.mContext != null) {
            // The stored value is cast unchecked to a list of strings, and only its first element
            // is used.
            List<String> cachedHostList = (List<String>) PrefsUtil.getInstance(MF.mContext).get("HOST_CACHE");
            if (cachedHostList != null && !cachedHostList.isEmpty()) {
                return cachedHostList.get(0);
            }
        }
        // Reached when no host was set and there is either no context or no non-empty cached list.
        return hostType.host();
    }

    public static void setDebug(boolean value) {
        IsDebug = value;
    }

    public static void setChessClass(boolean value) {
        IsChessClass = value;
    }

    public static void setTwCheck(boolean value) {
        IsTwCheck = value;
    }

    public static void setKoLocal(boolean value) {
        IsKoLocal = value;
    }

    public static String Register() {
        return getHOST() + "/rest/v2/register";
    }

    public static String ForgotPassword() {
        return getHOST() + "/rest/v2/forgot_password";
    }

    public static String GoogleLogin() {
        return getHOST() + "/rest/v2/google_login";
    }

    public static String playGameLogin() {
        return getHOST() + "/rest/v2/play_game_login";
    }

    public static String TryLogin() {
        return getHOST() + "/rest/v2/try_login";
    }

    public static String Login() {
        return getHOST() + "/rest/v2/login";
    }

    public static String Agreement() {
        return getHOST() + "/rest/v2/agreement";
    }

    public static String AutoLogin() {
        return getHOST() + "/rest/v2/auto_login";
    }

    public static String GPGPNotify() {
        return getHOST() + "/rest/v2/gp_notify";
    }

    public static String FbLogin() {
        return getHOST() + "/rest/v2/fb_login";
    }

    public static String JSGG() {
        return getHOST() + "/rest/v2/jsgg";
    }

    public static String CsMsgNew() {
        return getHOST() + "/rest/v2/cs_msg_new";
    }

    public static String localCountry() {
        return getHOST() + "/rest/v2/local_country";
    }

    public static String GetGPOrder() {
        return getHOST() + "/rest/v2/gp_order";
    }

    public static String Log() {
        return getHOST() + "/rest/v2/log";
    }

    public static String XTJ_Init() {
        return getHOST() + "/rest/v2/xtj/init";
    }

    public static String XTJ_Event() {
        return getHOST() + "/rest/v2/xtj/event";
    }

    public static String sendCode() {
        return getHOST() + "/rest/v2/send_code";
    }

    public static String associatePhone() {
        return getHOST() + "/rest/v2/associate_phone";
    }

    public static String plugin() {
        return getHOST() + "/rest/v2/plugin";
    }

    public static String customerUrl() {
        // A null Customer comes back as an empty string, which callers read as the page not being
        // offered.
        return Customer == null ? "" : Customer;
    }

    public static String gameHub() {
        return gameHubUrl.isEmpty() ? getHOST() + "/page/gamehub" : gameHubUrl;
    }
}
