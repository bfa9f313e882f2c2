/*
 * Drives the SDK end to end under Robolectric against the inherited local PlatformServer: each
 * test sets server-side state, calls the sdk, advances the main looper or awaits a condition, then
 * checks what reached listeners, the AppsFlyerLib and FirebaseAnalytics event lists, stored
 * preferences and the server's recorded events. Polling, event routing, purchase reporting,
 * country lookup, package checks and group pages each get one test.
 */
package com.dropbox.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.CountryInfo;
import com.dropbox.mfsdk.enums.ADSource;
import com.dropbox.mfsdk.enums.ADType;
import com.dropbox.mfsdk.enums.GroupType;
import com.dropbox.mfsdk.floatview.FloatManager;
import com.dropbox.mfsdk.myinterface.OnCheckPackageListener;
import com.dropbox.mfsdk.myinterface.OnLocalCountryListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.services.CheckPackageService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import app.analytics.AnalyticsReporter;
import app.api.GlobalConfig;
import stubs.PlatformServer;
import util.PrefsUtil;

public class SdkFeaturesTest extends SdkTestBase {

    /**
     * Listeners append to this list while the test thread polls it in await, so a thread-safe list
     * is used.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();

    /**
     * Reads FloatManager's private dotShown field by reflection; true while the badge dot is
     * shown.
     */
    private boolean dot() {
        return ReflectionHelpers.getField(FloatManager.getInstance(), "dotShown");
    }

    /**
     * Polling counts as running while the static mTaskHandler holds a pending
     * RED_POINT_HANDLE_WHAT message.
     */
    private boolean polling() {
        Handler poll = ReflectionHelpers.getStaticField(MF.class, "mTaskHandler");
        return poll.hasMessages(MF.RED_POINT_HANDLE_WHAT);
    }

    /**
     * Recorded server events with the given "event" name, each turned into its "data" object's
     * JSON text so assertions can search it with contains.
     */
    private List<String> serverEvents(String name) {
        return server.events.stream().filter(e -> name.equals(e.getString("event")))
                .map(e -> e.getJSONObject("data").toJSONString()).collect(Collectors.toList());
    }

    @Test
    public void pollSetsTheBadgeReportsBanAndFollowsPauseAndResume() throws Exception {
        login();
        PlatformServer.Account me = server.accounts.get(GlobalConfig.username);
        // A nonzero msgCs on the server account is what the first poll after enterGame must turn
        // into a shown dot.
        me.msgCs = 2;
        sdk.enterGame(activity);
        // One second of looper time lets the first poll run; await then waits for its answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(this::dot);

        me.msgCs = 0;
        me.banned = true;
        // Thirty seconds of looper time let later polls see msgCs back at 0 and the ban, which
        // must clear the dot and be reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> heard.contains("Q7:Account be banned"));
        assertFalse(dot());

        // Pausing must remove the pending poll message and resuming must post it again.
        sdk.onPause(activity);
        assertFalse(polling());
        sdk.onResume(activity);
        assertTrue(polling());
    }

    @Test
    public void eventsGoToTheAnalyticsServicesTheServerAndTheReportListener() throws Exception {
        sdk.setIMFReportEventListener(got::add);
        sdk.setOptionalEvent(false);
        // With optional events switched off, nothing may reach the report listener.
        sdk.optionalEvent(activity, "level_5");
        assertTrue(got.isEmpty());
        sdk.setOptionalEvent(true);
        login();
        // Once events are on, init, visitor login and sign-in each reach the listener.
        assertTrue(got.containsAll(Arrays.asList("mfsdk_init_success", "visitor_login_success", "mfsdk_sigin_success")));
        sdk.optionalEvent(activity, "level_5");
        sdk.LogEvent(activity, "boss_down");
        sdk.tutorialCompletionEvent(activity);
        assertTrue(AppsFlyerLib.events.stream().anyMatch(e -> e.startsWith("af_tutorial_completion")));
        assertTrue(AppsFlyerLib.events.stream().anyMatch(e -> e.startsWith("level_5")));
        assertTrue(FirebaseAnalytics.events.stream().anyMatch(e -> e.startsWith("boss_down")));
        // The last name heard is level_5, so the later LogEvent and tutorial calls added nothing
        // to the listener after it.
        assertEquals("level_5", got.get(got.size() - 1));
        assertEquals("1", PrefsUtil.getInstance(activity).getString("ActiveApp"));

        // The "entered" event reaches the server asynchronously, hence the await; its data must
        // carry serv_new "1".
        await(() -> serverEvents("entered").size() == 1);
        assertTrue(serverEvents("entered").get(0).contains("\"serv_new\":\"1\""));
        // The stored token is taken before the second init so the test can show re-init keeps it.
        String token = PrefsUtil.getInstance(activity).getString("xtj_token");
        sdk.adStartEvent(ADSource.values()[0], ADType.values()[0]);
        sdk.adCompleteEvent(ADSource.values()[0], ADType.values()[0]);
        await(() -> serverEvents("ad_complete").size() == 1);
        // ad_type in the ad_start data is the enum's cn() text, not its name.
        assertTrue(serverEvents("ad_start").get(0).contains("\"ad_type\":\"" + ADType.values()[0].cn() + "\""));
        mfInit();
        settle();
        assertEquals(token, PrefsUtil.getInstance(activity).getString("xtj_token"));
    }

    @Test
    public void purchaseIsReportedOncePerOrderWithTheLtvThresholdEvent() throws Exception {
        // dr_limit is set before init so the config the reporter reads carries it.
        server.config.dr_limit = "5";
        initOk();
        AnalyticsReporter reporter = AnalyticsReporter.getInstance();
        reporter.reportPurchase(activity, "GP1", 4.99);
        reporter.reportPurchase(activity, "GP2", 1.0);
        reporter.reportPurchase(activity, "GP2", 1.0);
        reporter.reportPurchase(activity, "GP3", 2.0);
        // GP1, GP2 and GP3 give three af_purchase events; the repeated GP2 order is not reported
        // again.
        assertEquals(3, AppsFlyerLib.events.stream().filter(e -> e.startsWith("af_purchase")).count());
        List<String> ltv = FirebaseAnalytics.events.stream().filter(e -> e.startsWith("purchase_sev")).collect(Collectors.toList());
        assertEquals(2, ltv.size());
        // Expected values: 4.99 + 1.0 = 5.99 for the first purchase_sev, then 2.0 for the second,
        // after GP3.
        assertTrue(ltv.get(0), ltv.get(0).contains("value=5.99"));
        assertTrue(ltv.get(1), ltv.get(1).contains("value=2.0"));
    }

    @Test
    public void localCountryComesFromTheServerOrFails() throws Exception {
        initOk();
        OnLocalCountryListener listener = new OnLocalCountryListener() {
            public void onSuccess(CountryInfo info) { got.add(info.country_code + "/" + info.country_name); }
            public void onFailure(String message) { got.add("failure:" + message); }
        };
        sdk.getLocalCountry(listener);
        await(() -> got.size() == 1);
        // Pointing the host at port 1 on localhost makes the request fail, so the listener gets a
        // failure with a null message.
        RemoteRequestUrl.setHOST("http://127.0.0.1:1");
        sdk.getLocalCountry(listener);
        await(() -> got.size() == 2);
        assertEquals(Arrays.asList(server.countryCode + "/" + server.countryName, "failure:null"), got);
    }

    @Test
    public void packageCheckReportsWhichListedPackagesAreInstalled() throws Exception {
        initOk();
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Installs LINE in the shadow package manager so the check has one listed package to find.
        shadowOf(activity.getPackageManager()).installPackage(line);
        // Binds CheckPackageService directly, so bindService reaches the real service under
        // Robolectric.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, CheckPackageService.class),
                Robolectric.setupService(CheckPackageService.class).onBind(null));
        List<List<String>> found = new ArrayList<>();
        sdk.startCheckPackageName(activity, new OnCheckPackageListener() {
            public void onSuccess(List<String> installed) { found.add(installed); }
            public void onFailure(String message) { got.add(message); }
        });
        await(() -> !found.isEmpty());
        assertEquals(Arrays.asList("jp.naver.line.android"), found.get(0));

        // With the server stopped, the check must fail with "network exception!" and never call
        // onSuccess a second time.
        server.stop();
        sdk.startCheckPackageName(activity, new OnCheckPackageListener() {
            public void onSuccess(List<String> installed) { found.add(installed); }
            public void onFailure(String message) { got.add(message); }
        });
        await(() -> !got.isEmpty());
        assertEquals("network exception!", got.get(0));
        assertEquals(1, found.size());
        // A fresh server replaces the stopped one in the shared field.
        server = PlatformServer.start(0);
    }

    @Test
    public void groupPageOpensDiscordAndFacebookInTheAppOnlyWhenInstalled() {
        // Without the apps installed, group pages open as web addresses on the local server.
        sdk.openGroupPage(activity, GroupType.discord);
        assertEquals("http://127.0.0.1:18080/page/discord", shadowOf(activity).getNextStartedActivity().getDataString());
        sdk.openGroupPage(activity, GroupType.facebook);
        assertEquals("http://127.0.0.1:18080/page/facebook", shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        sdk.openGroupPage(activity, GroupType.facebook);
        assertEquals("fb://page/local-page", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
