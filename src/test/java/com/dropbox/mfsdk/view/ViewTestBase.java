package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.floatview.FloatManager;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.GlobalConfig;
import stubs.PlatformServer;
import util.PrefsUtil;

/** The platform stand-in, fresh SDK statics, and a plain activity playing the game that hosts the SDK. */
@RunWith(RobolectricTestRunner.class)
public abstract class ViewTestBase {
    PlatformServer server;
    Activity game;
    final MFSdk sdk = MFSdk.getInstance();
    /** The game listener's calls: "S2:{...}", "F2:201:User cancel", "Q7:..". */
    final List<String> heard = new CopyOnWriteArrayList<>();
    final IMFListener listener = new IMFListener() {
        public void onSuccess(int what, String msg) { heard.add("S" + what + ":" + msg); }
        public void onFailed(int what, int code, String msg) { heard.add("F" + what + ":" + code + ":" + msg); }
        public void onQuit(int what, String msg) { heard.add("Q" + what + ":" + msg); }
        public void onPurchasesUpdate(Purchase p) { heard.add("P:" + p.getProducts().get(0)); }
    };

    @Before
    public void startServer() {
        server = PlatformServer.start(0);
        for (String f : new String[]{"mContext", "mHandler", "mProgressDialog", "mCancelListener", "mTaskHandler", "mFM", "mFloatViewService", "reviewInfo"}) {
            ReflectionHelpers.setStaticField(MF.class, f, null);
        }
        ReflectionHelpers.setStaticField(MF.class, "gameEntered", false);
        ReflectionHelpers.setStaticField(FloatManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ContentDialog.class, "instance", null);
        MF.mfContext = new GlobalConfig();
        MFActivity.loginState = 0;
        RemoteRequestUrl.setHOST(null);
        GlobalConfig.loggedIn = false;
        GlobalConfig.forceUpdate = true;
        GlobalConfig.username = GlobalConfig.uuid = "";
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "views-device");
        PrefsUtil.getInstance(game).put("HOST_CACHE", new ArrayList<>(Collections.singletonList(server.baseUrl())));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void init() throws Exception {
        sdk.MFInit(game, "1100", "local-app-key", listener);
        await(() -> heard.remove("S1:success"));
    }

    /** Visitor login, as the login page's visitor entry makes it. */
    void login() throws Exception {
        init();
        MF.Login3(game);
        await(() -> GlobalConfig.loggedIn);
        heard.clear();
    }

    MFActivity open(int v, String url) {
        Intent page = new Intent(game, MFActivity.class).putExtra("V", v).putExtra("R", url);
        return Robolectric.buildActivity(MFActivity.class, page).setup().get();
    }

    /** The page MFActivity shows now. */
    static View shown(Activity page) {
        return ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    String str(String name) {
        return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets answers already on their way arrive. */
    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 700;
        await(() -> System.currentTimeMillis() > end);
    }
}
