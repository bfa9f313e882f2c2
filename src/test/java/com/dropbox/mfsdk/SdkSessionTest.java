/*
 * Covers login, logout, the cancel path and the force-update notice. Login either uses a stored
 * token (the success carries a signed result) or opens MFActivity with V=101, which
 * loginPageOpened() detects. The force-update notice is driven by the server notice config and the
 * app.model.GlobalConfig.force flag. While force is "on", clicking the notice button keeps
 * GlobalConfig.forceUpdate set and blocks the login page. Several tests change the static
 * GlobalConfig fields directly to stage a restart or a second screen.
 */
package com.dropbox.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.google.BillingManager;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.view.MFActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.GlobalConfig;
import util.PrefsUtil;

public class SdkSessionTest extends SdkTestBase {

    private boolean loginPageOpened() {
        // Only peeks, so the start stays queued for later checks.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(MFActivity.class.getName())
                && next.getIntExtra("V", 0) == 101;
    }

    @Test
    public void storedTokenLogsInWithASignedResult() throws Exception {
        login();
        String token = PrefsUtil.getInstance(activity).getString("token");
        // The session statics are cleared but the stored token stays, so Login must log in from
        // the token alone.
        GlobalConfig.loggedIn = false;
        GlobalConfig.username = GlobalConfig.uuid = "";

        sdk.Login(activity);
        await(() -> !heard.isEmpty());
        assertTrue(heard.get(0), heard.get(0).startsWith("S2:"));
        JSONObject result = JSON.parseObject(heard.get(0).substring(3));
        assertEquals(token, result.getString("token"));
        assertEquals(server.findByToken(token).username, result.getString("username"));
        assertEquals(server.findByToken(token).uuid, result.getString("uuid"));
        // The result is signed over all its other fields: removing "signature" and re-signing the
        // rest with signParamsWithFixedKey must give the same value.
        Map<String, Object> signed = new HashMap<>(result);
        Object signature = signed.remove("signature");
        assertEquals(Crypto.signParamsWithFixedKey(signed), signature);
        assertTrue(GlobalConfig.loggedIn);
        assertEquals(result.getString("username"), GlobalConfig.username);
        assertEquals(result.getString("uuid"), GlobalConfig.uuid);
        assertFalse(loginPageOpened());
    }

    @Test
    public void noTokenOpensTheLoginPage() throws Exception {
        initOk();
        sdk.Login(activity);
        assertTrue(loginPageOpened());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void refusedTokenFailsThenOpensTheLoginPage() throws Exception {
        initOk();
        // A token the server never issued is refused with 10301, and the login page opens after
        // that.
        PrefsUtil.getInstance(activity).put("token", "not-issued");
        sdk.Login(activity);
        await(this::loginPageOpened);
        assertEquals("F2:10301:Login expired, please login again", heard.get(0));
        assertFalse(GlobalConfig.loggedIn);
    }

    @Test
    public void logoutClearsTokenHidesFloatAndTellsTheListener() throws Exception {
        login();
        assertTrue(MF.isFloatShowing());
        sdk.Logout(activity);
        await(() -> heard.contains("S4:success"));
        assertNull(PrefsUtil.getInstance(activity).getString("token"));
        assertFalse(GlobalConfig.loggedIn);
        assertEquals("", GlobalConfig.uuid);
        assertFalse(MF.isFloatShowing());
        // onResume after logout must not bring the float back.
        sdk.onResume(activity);
        assertFalse(MF.isFloatShowing());
        sdk.OpenPayCenter(activity, "gem_60", "0.99", MF.CHANNEL_GOOGLE, "");
        assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnTheFirstLoginScreenCancelsOrGoesToTheCancelListener() throws Exception {
        initOk();
        // V=101 is the same extra that loginPageOpened() checks.
        Intent page = new Intent(activity, MFActivity.class).putExtra("V", 101);
        MFActivity first = Robolectric.buildActivity(MFActivity.class, page).setup().get();
        first.onBackPressed();
        await(() -> heard.contains("F2:201:User cancel"));
        assertTrue(first.isFinishing());

        Activity[] cancelled = new Activity[1];
        // With a cancel listener set, back is handed to it with the activity; the page stays open
        // and nothing new is heard.
        sdk.setLoginCancelListener(a -> cancelled[0] = a);
        MFActivity second = Robolectric.buildActivity(MFActivity.class, page).setup().get();
        second.onBackPressed();
        settle();
        assertEquals(second, cancelled[0]);
        assertFalse(second.isFinishing());
        assertEquals(1, heard.size());
    }

    @Test
    public void forceUpdateNoticeBlocksLoginUntilForceOff() throws Exception {
        server.config.notice.content = "A new version is out";
        server.config.notice.force = "on";
        initOk();
        sdk.onDestroy(activity); // a restart: the old screen goes after the new one's init
        sdk.Login(activity);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertFalse(loginPageOpened());
        // With force "on", clicking the notice button hides it but leaves forceUpdate set, and no
        // login page opens.
        notice.findViewById(activity.getResources().getIdentifier("notice_suer", "id", activity.getPackageName())).performClick();
        assertFalse(notice.isShowing());
        assertTrue(GlobalConfig.forceUpdate);
        assertFalse(loginPageOpened());

        // The force flag is switched off locally; the next Login shows the notice again, and the
        // click clears forceUpdate and opens the login page.
        app.model.GlobalConfig.force = "off";
        sdk.Login(activity);
        assertTrue(notice.isShowing());
        notice.findViewById(activity.getResources().getIdentifier("notice_suer", "id", activity.getPackageName())).performClick();
        assertFalse(GlobalConfig.forceUpdate);
        assertTrue(loginPageOpened());

        // forced again on a later screen, the first one closed: the notice is made for the new screen
        app.model.GlobalConfig.force = "on";
        GlobalConfig.forceUpdate = true;
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        activity.finish();
        sdk.Login(next);
        Dialog onNext = ShadowDialog.getLatestDialog();
        assertTrue(onNext.isShowing());
        // The dialog's context wraps the new activity, not the finished one.
        assertEquals(next, ((ContextWrapper) onNext.getContext()).getBaseContext());
    }

    @Test
    public void destroyReleasesTheBillingClientWhenNoServiceWasBound() throws Exception {
        login();
        assertTrue(GlobalConfig.singleActivity);
        // The query makes BillingManager create its billing client, so destroy has a client to
        // release.
        BillingManager.getOrCreate(activity).queryProductDetails("inapp", List.of("gem_60"), (result, list) -> { });
        settle();
        // a device's unbindService refuses a connection that was never bound
        shadowOf(activity.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        sdk.onDestroy(activity);
        // The client field is null even though unbinding threw.
        assertNull(ReflectionHelpers.getField(BillingManager.getInstance(), "billingClient"));
    }

    @Test
    public void forceUpdateNoticeWithALinkOpensItAndStaysUntilForceIsOff() throws Exception {
        // A loopback URL, so nothing outside the test is reached.
        String href = "https://127.0.0.1/store";
        server.config.notice.content = "Version 2 is out";
        server.config.notice.href = href;
        server.config.notice.force = "on";
        initOk();
        sdk.Login(activity);
        Dialog notice = ShadowDialog.getLatestDialog();
        TextView text = notice.findViewById(activity.getResources().getIdentifier("modle_notice", "id", activity.getPackageName()));
        assertEquals("Version 2 is out", text.getText().toString());
        View button = notice.findViewById(activity.getResources().getIdentifier("notice_suer", "id", activity.getPackageName()));
        // With a link, the click opens the href through ACTION_VIEW, but the notice stays up while
        // force is "on".
        button.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(href, store.getDataString());
        assertTrue(notice.isShowing());
        assertTrue(GlobalConfig.forceUpdate);

        app.model.GlobalConfig.force = "off";
        // Once force is off, the click still opens the link and then closes the notice.
        button.performClick();
        assertEquals(href, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(notice.isShowing());
        assertFalse(GlobalConfig.forceUpdate);
    }
}
