/*
 * Robolectric tests of the login page, an MFActivity opened with 101, and of the views it swaps
 * between: the portal list, account login, registration, password recovery, web sign-in and the
 * native sign-in flows. Each test configures the stub server and opens the page through
 * openLoginPage. It then clicks views by resource name and waits on GlobalConfig.loggedIn or on
 * heard. A success is checked by the server account behind the saved token and by the page
 * finishing. A refusal arrives in heard as F2, a code and a message. The helpers pick, type and
 * click act on the page field, which is reassigned whenever a test reopens the page.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.GlobalConfig;
import stubs.PlatformServer;
import util.PrefsUtil;

public class SdkViewsLoginTest extends ViewTestBase {

    private MFActivity page;

    /**
     * Initializes the SDK, opens the page and sets the agreement box. Passing false lets a test
     * check that logins are refused until the box is ticked.
     */
    private MFActivity openLoginPage(boolean agree) throws Exception {
        initOk();
        page = open(101, null);
        ((CheckBox) shown(page).findViewById(id("cb_agreement"))).setChecked(agree);
        return page;
    }

    private void pick(int item) {
        ((RecyclerView) shown(page).findViewById(id("login_recycler"))).getChildAt(item).performClick();
    }

    private void type(String field, String value) {
        ((EditText) shown(page).findViewById(id(field))).setText(value);
    }

    private void click(String view) {
        shown(page).findViewById(id(view)).performClick();
    }

    @Test
    public void loginPageListsPortalsWaitsForTheAgreementThenLogsTheVisitorIn() throws Exception {
        // Of the five portals configured, the list holds three items, with member login at
        // position 0 and Google at 1. The visitor portal is reached through the separate
        // login_visitor button instead.
        server.config.login_portal = "visitor|morefun|apple|google|facebook";
        server.config.theme = "hms";
        openLoginPage(false);
        View v = shown(page);
        RecyclerView list = v.findViewById(id("login_recycler"));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(str("mf_member_login"), text(list.getChildAt(0).findViewById(id("item_login_content"))));
        assertEquals(str("mf_google_login"), text(list.getChildAt(1).findViewById(id("item_login_content"))));
        assertEquals(GlobalConfig.sdkVersion, text(v.findViewById(id("version"))));
        int top = game.getResources().getIdentifier("login_top_vertical_hmz", "drawable", game.getPackageName());
        assertEquals(top, shadowOf(((ImageView) v.findViewById(id("login_top"))).getDrawable()).getCreatedFromResId());

        // Without the agreement, both the visitor button and list item 0 only toast
        // toast_agreement_lucy. After settling, nothing has been heard and LoginView2 is still
        // shown.
        click("login_visitor");
        pick(0);
        assertEquals(str("toast_agreement_lucy"), ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(heard.isEmpty());
        assertTrue(shown(page) instanceof LoginView2);

        ((CheckBox) v.findViewById(id("cb_agreement"))).setChecked(true);
        // Once the box is ticked, the same click logs in. The first callback starts with S2:, and
        // the account found by the saved token belongs to GlobalConfig.username.
        click("login_visitor");
        await(() -> GlobalConfig.loggedIn);
        assertTrue(heard.get(0).startsWith("S2:"));
        assertEquals(server.findByToken(PrefsUtil.getInstance(game).getString("token")).username, GlobalConfig.username);
        assertTrue(page.isFinishing());
    }

    @Test
    public void accountLoginShowsRefusalsSavesCredentialsAndOpensAgreements() throws Exception {
        openLoginPage(true);
        pick(0);
        assertTrue(shown(page) instanceof LoginView);
        // The policy text holds three clickable spans. The first opens a dialog whose content
        // fills in asynchronously, hence the await for the app 1100 text.
        TextView policy = shown(page).findViewById(id("tv_policy"));
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        links[0].onClick(policy);
        Dialog agreement = ShadowDialog.getLatestDialog();
        TextView content = agreement.findViewById(id("tv_content"));
        await(() -> text(content).contains("of app 1100"));

        type("account", PlatformServer.TEST_ACCOUNT);
        // A wrong password produces a single callback, F2 with the server's WRONG_PASSWORD code
        // and message, and the same message appears as a toast.
        type("password", "wrong");
        click("login");
        await(() -> !heard.isEmpty());
        assertEquals("F2:" + PlatformServer.WRONG_PASSWORD + ":Incorrect account or password", heard.get(0));
        assertEquals("Incorrect account or password", ShadowToast.getTextOfLatestToast());

        type("password", PlatformServer.TEST_PASSWORD);
        click("login");
        await(() -> GlobalConfig.loggedIn);
        assertEquals(PlatformServer.TEST_ACCOUNT, GlobalConfig.username);
        assertTrue(page.isFinishing());

        // Reopening the page prefills account and password from the last successful login. back
        // then returns from LoginView to LoginView2.
        page = open(101, null);
        pick(0);
        assertEquals(PlatformServer.TEST_ACCOUNT, text(shown(page).findViewById(id("account"))));
        assertEquals(PlatformServer.TEST_PASSWORD, text(shown(page).findViewById(id("password"))));
        click("back");
        assertTrue(shown(page) instanceof LoginView2);
    }

    @Test
    public void registerLogsTheNewAccountInOrReportsTheRefusal() throws Exception {
        openLoginPage(true);
        pick(0);
        click("sign_up");
        assertTrue(shown(page) instanceof RegisterView);
        click("rule");
        assertTrue(shown(page) instanceof AgreementView);
        click("back");
        type("account", "newbie");
        type("password", "secret1");
        type("re_password", "secret2");
        type("email", "newbie@example.com");
        click("sign_up");
        await(() -> !heard.isEmpty());
        // The mismatched confirmation is refused with PASSWORD_DIFFERS. The entry is removed so
        // that the later success sits at index 0.
        assertEquals("F2:" + PlatformServer.PASSWORD_DIFFERS + ":The two passwords differ", heard.remove(0));

        type("re_password", "secret1");
        click("sign_up");
        await(() -> GlobalConfig.loggedIn);
        assertEquals("newbie", server.findByToken(PrefsUtil.getInstance(game).getString("token")).username);
        // The text after the three-character S2: prefix is JSON. Its new field is 1 for a freshly
        // created account.
        assertEquals(1, JSON.parseObject(heard.get(0).substring(3)).getIntValue("new"));
    }

    @Test
    public void forgotPasswordMailsAndReturnsOrShowsTheServersMessage() throws Exception {
        openLoginPage(true);
        pick(0);
        click("forgot_psw");
        type("email", "nobody@example.com");
        // An unknown address keeps ForgotPasswordView and toasts the server's message. A known
        // address returns to LoginView, toasts mf_send_email_success and records exactly one mail.
        click("find_psw");
        await(() -> "No account uses this email".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(page) instanceof ForgotPasswordView);

        type("email", PlatformServer.TEST_EMAIL);
        click("find_psw");
        await(() -> shown(page) instanceof LoginView);
        assertEquals(str("mf_send_email_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.mails.size());
        page.onBackPressed();
        assertTrue(shown(page) instanceof LoginView2);
    }

    @Test
    public void webGoogleLoginSignsInThroughTheBridgeOrFailsOnBack() throws Exception {
        // With google_auth set to 0, Google item 1 opens WebLoginView. The next test leaves it
        // unset and gets an activity-for-result request instead.
        server.config.google_auth = 0;
        openLoginPage(true);
        pick(1);
        assertTrue(shown(page) instanceof WebLoginView);
        WebView web = (WebView) ((android.view.ViewGroup) shown(page)).getChildAt(0);
        assertEquals(server.baseUrl() + PlatformServer.JSGG, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        Object bridge = shadowOf(web).getJavascriptInterface("Morefun");
        // Calling GG_Login on the bridge by reflection, as the page's script would, creates a new
        // account whose from field is web_google.
        bridge.getClass().getMethod("GG_Login", String.class, String.class, String.class).invoke(bridge, "g-4711", "web", "local");
        await(() -> GlobalConfig.loggedIn);
        assertEquals(1, JSON.parseObject(heard.get(0).substring(3)).getIntValue("new"));
        assertEquals("web_google", server.findByToken(PrefsUtil.getInstance(game).getString("token")).from);
        assertTrue(page.isFinishing());

        heard.clear();
        page = open(101, null);
        pick(1);
        // Leaving the web view with back, without signing in, reports F2:106 with a JSON fail
        // status and finishes the page.
        click("back");
        await(() -> !heard.isEmpty());
        assertEquals("F2:106:{\"status\":\"fail\"}", heard.get(0));
        assertTrue(page.isFinishing());
    }

    /**
     * Waits for the pending login, then resets loggedIn so the next wait is not met early. It
     * reopens the page for the next portal and returns the origin the server stored for the
     * account.
     */
    private String signedInFrom() throws Exception {
        await(() -> GlobalConfig.loggedIn);
        GlobalConfig.loggedIn = false;
        assertTrue(page.isFinishing());
        page = open(101, null);
        return server.findByToken(PrefsUtil.getInstance(game).getString("token")).from;
    }

    @Test
    public void googleFacebookAndPlayGamesSignInThroughTheirServicesOrFail() throws Exception {
        openLoginPage(true);
        pick(1);
        // Native Google sign-in starts an activity for result with code 1009. Returning RESULT_OK
        // with an empty intent completes it as a google login.
        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1009, signIn.requestCode);
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        assertEquals("google", signedInFrom());
        pick(2);
        assertEquals("facebook", signedInFrom());
        pick(3);
        assertEquals("playgame", signedInFrom());

        heard.clear();
        // The callback is read from LoginManager by reflection. Cancel must report F2:209 and an
        // error F2:210 with the exception text, in that order.
        FacebookCallback<?> facebook = ReflectionHelpers.getField(LoginManager.getInstance(), "callback");
        facebook.onCancel();
        facebook.onError(new FacebookException("no network"));
        await(() -> heard.size() == 2);
        assertEquals("F2:209:Facebook login cancel", heard.get(0));
        assertTrue(heard.get(1), heard.get(1).startsWith("F2:210:FacebookException"));
    }
}
