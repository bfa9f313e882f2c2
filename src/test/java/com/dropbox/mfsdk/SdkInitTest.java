/*
 * Drives MFInit against the local PlatformServer and checks what the game hears and what the SDK
 * keeps afterwards. Each test first shapes the server's config or the HOST_CACHE host list through
 * hosts(), then calls mfInit() and polls heard for the listener string. Success cases read the
 * "init" prefs entry, the cached host list and the GlobalConfig and RemoteRequestUrl statics.
 * Failure cases check the code and message packed into "F1:code:message".
 */
package com.dropbox.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dropbox.mfsdk.request.RemoteRequestUrl;

import org.junit.Test;

import java.util.Collections;

import app.model.GameConfig;
import app.model.GlobalConfig;
import util.PrefsUtil;

public class SdkInitTest extends SdkTestBase {

    @Test
    public void initStoresConfigAndHostsAndAppliesRemoteConfig() throws Exception {
        // Set before init so the init answer carries them; they must reappear as
        // GlobalConfig.csCtrl and GlobalConfig.extraValue.
        server.config.cs_ctrl = "1";
        server.config.dr_limit = "50";
        server.config.notice.content = "Maintenance at 3:00";
        mfInit();
        await(() -> heard.contains("S1:success"));

        GameConfig cached = (GameConfig) PrefsUtil.getInstance(activity).get("init");
        assertEquals(APP_ID, cached.app_id);
        // After a successful init the cached host list holds only the server's base URL.
        assertEquals(Collections.singletonList(server.baseUrl()), PrefsUtil.getInstance(activity).get("HOST_CACHE"));
        assertEquals("1", GlobalConfig.csCtrl);
        assertEquals("50", GlobalConfig.extraValue);
        assertEquals("Maintenance at 3:00", GlobalConfig.content);
        assertEquals(server.baseUrl(), RemoteRequestUrl.getHOST());
        assertEquals(server.config.customer, RemoteRequestUrl.customerUrl());
        assertEquals(server.config.gamehub_url, RemoteRequestUrl.gameHub());
    }

    @Test
    public void initFromTheHostThatAnswersWhenAnotherIsDown() throws Exception {
        // The first cached host points at loopback port 1, where nothing answers, so init has to
        // move on to the second host.
        hosts("http://127.0.0.1:1", server.baseUrl());
        mfInit();
        await(() -> heard.contains("S1:success"));
        // settle() lets any late answer arrive, so the exact-list check proves the failed host
        // added no second report.
        settle();
        assertEquals(server.baseUrl(), RemoteRequestUrl.getHOST());
        assertEquals(Collections.singletonList("S1:success"), heard);
    }

    @Test
    public void refusedInitReports203WithTheServerMessage() throws Exception {
        server.initStatus = "fail";
        server.initMessage = "App is closed";
        mfInit();
        await(() -> heard.contains("F1:203:App is closed"));
        assertEquals(null, PrefsUtil.getInstance(activity).get("init"));
    }

    @Test
    public void unreadableInitAnswerReports202() throws Exception {
        // The /page/x path answers with something that is not an init answer, which the SDK
        // reports as code 202.
        hosts(server.baseUrl() + "/page/x");
        mfInit();
        await(() -> heard.contains("F1:202:fail config!"));
    }

    @Test
    public void hostThatKeepsFailingIsRetriedThenReportsNetworkException() throws Exception {
        hosts("http://127.0.0.1:1");
        mfInit();
        await(() -> heard.contains("F1:0:network exception!"));
        settle();
        // Retries against the one bad host still end in a single report.
        assertEquals(1, heard.size());
        assertFalse(heard.contains("S1:success"));
        assertTrue(PrefsUtil.getInstance(activity).get("init") == null);

        // with two hosts down, every failing request starts a round: the game still hears one failure
        heard.clear();
        hosts("http://127.0.0.1:1", "http://127.0.0.1:2");
        mfInit();
        await(() -> !heard.isEmpty());
        settle();
        assertEquals(1, heard.size());
        // With two dead hosts the code may be 0 or 1, so the regex accepts either.
        assertTrue(heard.get(0), heard.get(0).matches("F1:[01]:network exception!"));
    }
}
