/*
 * Gives every SDK test a fresh server, reset SDK statics, a Robolectric host activity and a
 * listener that records calls as strings. startServer() nulls the MF, BillingManager, FloatManager
 * and ContentDialog singletons and resets the GlobalConfig flags and test-double lists. It then
 * seeds HOST_CACHE with the server's URL, so init always goes to it. Tests chain mfInit(),
 * initOk() and login(), each building on the previous one, and use await() and settle() to let
 * background answers and main-looper posts run.
 */
package com.dropbox.mfsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.floatview.FloatManager;
import com.dropbox.mfsdk.google.BillingManager;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.view.ContentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.GlobalConfig;
import stubs.PlatformServer;
import util.PrefsUtil;

/** Starts the platform stand-in, resets the SDK's statics and plays the game that hosts the SDK. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Fixed app id and key passed to MFInit; tests compare the cached init data against APP_ID.
     */
    protected static final String APP_ID = "1100", APP_KEY = "local-app-key";

    protected PlatformServer server;
    protected Activity activity;
    /**
     * One shared singleton across tests, which is why its statics are reset before each test.
     */
    protected final MFSdk sdk = MFSdk.getInstance();
    /** The game listener's calls: "S1:success", "F2:201:User cancel", "Q7:..", "P:productId". */
    protected final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Purchases given to onPurchasesUpdate, in arrival order, so tests can hand them back to
     * initiateExtInfo.
     */
    protected final List<Purchase> updates = new CopyOnWriteArrayList<>();
    protected final IMFListener listener = new IMFListener() {
        public void onSuccess(int what, String msg) { heard.add("S" + what + ":" + msg); }
        public void onFailed(int what, int code, String msg) { heard.add("F" + what + ":" + code + ":" + msg); }
        public void onQuit(int what, String msg) { heard.add("Q" + what + ":" + msg); }
        public void onPurchasesUpdate(Purchase p) { updates.add(p); heard.add("P:" + p.getProducts().get(0)); }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port for each test.
        server = PlatformServer.start(0);
        // These statics survive between tests in one JVM; nulling them keeps a previous test's
        // context, handlers and dialogs from leaking in.
        for (String f : new String[]{"mContext", "mHandler", "mProgressDialog", "mCancelListener", "mTaskHandler", "mFM", "mFloatViewService", "reviewInfo"}) {
            ReflectionHelpers.setStaticField(MF.class, f, null);
        }
        ReflectionHelpers.setStaticField(MF.class, "gameEntered", false);
        MF.mfContext = new GlobalConfig();
        ReflectionHelpers.setStaticField(BillingManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FloatManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ContentDialog.class, "instance", null);
        RemoteRequestUrl.setHOST(null);
        GlobalConfig.loggedIn = false;
        GlobalConfig.username = GlobalConfig.uuid = "";
        // forceUpdate starts true before each test, as the force-update tests expect.
        GlobalConfig.forceUpdate = true;
        GlobalConfig.optionalEvent = false;
        BillingClient.testPurchases.clear();
        BillingClient.consumedTokens.clear();
        AppsFlyerLib.events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the device a fixed ANDROID_ID for each test.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        hosts(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void hosts(String... urls) {
        // Replaces the whole cached host list that init tries; a fresh mutable list is stored.
        PrefsUtil.getInstance(activity).put("HOST_CACHE", new ArrayList<>(Arrays.asList(urls)));
    }

    protected void mfInit() {
        sdk.MFInit(activity, APP_ID, APP_KEY, listener);
    }

    protected void initOk() throws Exception {
        mfInit();
        await(() -> heard.contains("S1:success"));
        // Clearing heard leaves only the calls that follow for the test to check.
        heard.clear();
    }

    /** Visitor login, as LoginView2's visitor entry does it. */
    protected void login() throws Exception {
        initOk();
        MF.Login3(activity);
        await(() -> GlobalConfig.loggedIn);
        heard.clear();
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds with a "timed out" failure.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Main-looper posts are run before each check, since listener calls and dialogs only
            // happen there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Short sleep between checks so network threads can make progress.
            Thread.sleep(20);
        }
    }

    /** Lets answers already on their way arrive. */
    protected static void settle() throws Exception {
        // At least 700 ms pass, with the main looper idled on every pass.
        long end = System.currentTimeMillis() + 700;
        await(() -> System.currentTimeMillis() > end);
    }
}
