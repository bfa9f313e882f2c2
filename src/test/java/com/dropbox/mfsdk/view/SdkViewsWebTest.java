/*
 * Robolectric tests of the web pages the SDK opens in MFActivity: feedback and user centre, the
 * game hub, arbitrary URLs through showWebView, and the pay page with its JavaScript bridge. Pages
 * are launched by SDK calls on the game activity. started and startedForUser take the started
 * intent, check its V and R extras, and build the activity so its view can be inspected. Pay pages
 * are instead built directly with extras V, R and P, and their bridge methods are invoked by
 * reflection to see what each starts, finishes or reports in heard.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.request.RemoteRequestUrl;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.api.GlobalConfig;
import app.view.FloatWebView;
import util.PrefsUtil;

public class SdkViewsWebTest extends ViewTestBase {

    /** The MFActivity the game was asked to start, as the system starts it. */
    private MFActivity started(int v, String url) {
        // Consumes the next started intent, so calls must follow the order in which the SDK
        // started activities.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(v, next.getIntExtra("V", 0));
        assertEquals(url, next.getStringExtra("R"));
        return Robolectric.buildActivity(MFActivity.class, next).setup().get();
    }

    /** The page opened with the server, role and user (1021, 105): its URL ends with the user. */
    private MFActivity startedForUser(int v, String url) {
        // Peeks rather than consumes, because started takes the same intent next. Only the prefix
        // up to app_name and the fixed tail of sname, role, uid and username are checked.
        Intent next = shadowOf(game).peekNextStartedActivity();
        String r = next.getStringExtra("R");
        assertTrue(r, r.startsWith(url + "?app_id=1100&app_name=") && r.endsWith("&sname=1100&role=" + GlobalConfig.username
                + "&uid=" + GlobalConfig.uuid + "&username=" + GlobalConfig.username));
        return started(v, r);
    }

    private static WebView web(MFActivity page) {
        return (WebView) ((ViewGroup) shown(page)).getChildAt(0);
    }

    /**
     * Builds a pay page with 103, the gamehub URL and the sku in extra P, and checks that the URL
     * is loaded unchanged.
     */
    private MFActivity payPage(String sku) {
        Intent intent = new Intent(game, MFActivity.class).putExtra("V", 103).putExtra("R", server.baseUrl() + "/page/gamehub").putExtra("P", sku);
        MFActivity pay = Robolectric.buildActivity(MFActivity.class, intent).setup().get();
        assertEquals(server.baseUrl() + "/page/gamehub", shadowOf(web(pay)).getLastLoadedUrl());
        return pay;
    }

    /** Calls the page's JavaScript bridge as the page's script does. */
    private static MFActivity call(MFActivity pay, String method, String arg) throws Exception {
        Object bridge = shadowOf(web(pay)).getJavascriptInterface("Morefun");
        bridge.getClass().getMethod(method, String.class).invoke(bridge, arg);
        return pay;
    }

    @Test
    public void feedbackAndUserCentrePagesLoadWithTheUserAndClose() throws Exception {
        login();
        String token = PrefsUtil.getInstance(game).getString("token");
        // By default, feedback opens 102 with the token URL in a FloatWebView whose inner web view
        // loads that same URL. mf_close finishes the page.
        MF.openFeedback(game);
        MFActivity page = started(102, RemoteRequestUrl.customerUrl() + "?app_id=1100&token=" + token + "&device_type=0");
        FloatWebView view = (FloatWebView) shown(page);
        assertEquals(RemoteRequestUrl.customerUrl() + "?app_id=1100&token=" + token + "&device_type=0",
                shadowOf((WebView) view.findViewById(id("web"))).getLastLoadedUrl());
        view.findViewById(id("mf_close")).performClick();
        assertTrue(page.isFinishing());

        // With csCtrl set to "1", feedback opens 1021 with the user-specific URL instead.
        app.model.GlobalConfig.csCtrl = "1";
        MF.openFeedback(game);
        startedForUser(1021, RemoteRequestUrl.customerUrl());
        sdk.openUserCenter(game);
        started(102, RemoteRequestUrl.User_Center + "?token=" + token + "&device_type=0&app_id=1100");
    }

    @Test
    public void gameHubAndWebViewRefuseUntilTheyMayOpen() throws Exception {
        List<String> hub = new ArrayList<>();
        MF.OnOpenGameHubListener hubListener = new MF.OnOpenGameHubListener() {
            public void onSuccess() { hub.add("ok"); }
            public void onFailed(int code, String message) { hub.add(code + ":" + message); }
        };
        // Four attempts give four results in order: NOT_INIT before init, NOT_LOGGED before login,
        // UNOPENED with no activity while gamehubShow is "0", and success once it is "1".
        MF.openGameHub(game, hubListener);
        initOk();
        MF.openGameHub(game, hubListener);
        MF.Login3(game);
        await(() -> GlobalConfig.loggedIn);
        app.model.GlobalConfig.gamehubShow = "0";
        MF.openGameHub(game, hubListener);
        assertNull(shadowOf(game).getNextStartedActivity());
        app.model.GlobalConfig.gamehubShow = "1";
        MF.openGameHub(game, hubListener);
        assertEquals(List.of(MF.NOT_INIT + ":Please init first!", MF.NOT_LOGGED + ":Please login first!",
                MF.UNOPENED + ":" + str("warn_notice"), "ok"), hub);
        // Only the successful attempt started an activity: 105 with the user-specific hub URL.
        MFActivity page = startedForUser(105, RemoteRequestUrl.gameHub());
        assertTrue(shown(page) instanceof WebPageView);
        shown(page).findViewById(id("back")).performClick();
        assertTrue(page.isFinishing());

        // An empty URL and an ftp URL start nothing. A server page opens 109 and is loaded
        // unchanged.
        sdk.showWebView(game, "");
        sdk.showWebView(game, "ftp://127.0.0.1/file");
        assertNull(shadowOf(game).getNextStartedActivity());
        sdk.showWebView(game, server.baseUrl() + "/page/facebook");
        page = started(109, server.baseUrl() + "/page/facebook");
        assertEquals(server.baseUrl() + "/page/facebook", shadowOf(web(page)).getLastLoadedUrl());
    }

    @Test
    public void webPayPageBridgeClosesFailsOrHandsThePurchaseOn() throws Exception {
        login();
        // onClose finishes the page and reports S3:success, and onPayError reports F3:356:failed.
        // The await waits for both entries before their order is compared.
        assertTrue(call(payPage("gem_60"), "onClose", "").isFinishing());
        call(payPage("gem_60"), "onPayError", "");
        await(() -> heard.size() == 2);
        assertEquals(List.of("S3:success", "F3:356:failed"), heard);

        // onCallGooglePay starts GPBridgeActivity with the page's sku and the bridge argument as
        // extraData, then finishes the pay page.
        MFActivity pay = call(payPage("gem_300"), "onCallGooglePay", "extra-1");
        Intent gp = shadowOf(pay).getNextStartedActivity();
        assertEquals(GPBridgeActivity.class.getName(), gp.getComponent().getClassName());
        assertEquals("gem_300", gp.getStringExtra("sku"));
        assertEquals("extra-1", gp.getStringExtra("extraData"));
        assertTrue(pay.isFinishing());

        // onActivateBrowser starts an ACTION_VIEW intent whose data is the given URL.
        Intent browser = shadowOf(call(payPage("gem_60"), "onActivateBrowser", "https://127.0.0.1/pay")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://127.0.0.1/pay", browser.getDataString());

        heard.clear();
        // A page opened with 104 reports through heard only on back, as F3:208:fail, and then
        // finishes.
        Intent intent = new Intent(game, MFActivity.class).putExtra("V", 104).putExtra("R", server.baseUrl() + "/page/gamehub");
        MFActivity page = Robolectric.buildActivity(MFActivity.class, intent).setup().get();
        // a link back into the page without a message leaves it open
        page.onNewIntent(new Intent().setData(Uri.parse("mfpay://back")));
        assertFalse(page.isFinishing());
        shown(page).findViewById(id("back")).performClick();
        await(() -> !heard.isEmpty());
        assertEquals("F3:208:fail", heard.get(0));
        assertTrue(page.isFinishing());
    }
}
