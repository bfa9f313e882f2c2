/*
 * Drives three SDK dialogs from the game activity given by ViewTestBase: the rating dialog, phone
 * binding and permission requests. Views are found by resource name through id() and str(). Each
 * listener records its calls in said, whose final contents fix both the outcome and the order. The
 * phone test moves the main looper's clock to watch the send-code countdown. The permission test
 * plays back shouldShowRequestPermissionRationale and grant results through Robolectric shadows.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.google.android.play.core.review.ReviewManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.api.GlobalConfig;

public class SdkViewsDialogTest extends ViewTestBase {

    private final List<String> said = new ArrayList<>();
    private Dialog dialog;

    /**
     * Looks up a view by resource name in the dialog currently held in dialog.
     */
    private TextView v(String name) {
        return dialog.findViewById(id(name));
    }

    /** Confirms the latest alert and returns its message. */
    private static String confirm() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click runs before the message is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(alert).getMessage().toString();
    }

    private void rate() {
        sdk.showEvaluationDialog(game, "sub", "Enjoying the game?", "Tell us", "Rate", new OnEvaluationDialogClickListener() {
            public void onEvaluat(float rating) { said.add("rated " + rating); }
            public void onCancel() { said.add("cancel"); }
            public void onUnopened() { said.add("unopened"); }
        });
        // Keeps the newly shown dialog for v() lookups.
        dialog = ShadowDialog.getLatestDialog();
    }

    @Test
    public void ratingSendsFiveStarsToTheReviewAndLessToFeedback() throws Exception {
        ReviewManager.launched.clear();
        rate();
        // Before init the dialog isn't shown; only a toast appears.
        assertEquals("Please init first!", ShadowToast.getTextOfLatestToast());
        login();
        // With assessCtrl "0" the listener gets onUnopened, the first entry in said.
        app.model.GlobalConfig.assessCtrl = "0";
        rate();
        app.model.GlobalConfig.assessCtrl = "1";
        rate();
        assertTrue(dialog instanceof EvaluationDialog);
        // The untouched rating gives 5.0, which launches the store review with the game's class
        // name and closes the dialog.
        v("btn_evaluat").performClick();
        assertEquals(List.of(game.getClass().getName()), ReviewManager.launched);
        assertFalse(dialog.isShowing());

        rate();
        ((RatingBar) dialog.findViewById(id("rating_bar"))).setRating(3);
        v("btn_evaluat").performClick();
        assertEquals(102, shadowOf(game).getNextStartedActivity().getIntExtra("V", 0));
        rate();
        v("btn_close").performClick();
        assertEquals(List.of("unopened", "rated 5.0", "rated 3.0", "cancel"), said);
        assertEquals(1, ReviewManager.launched.size());
    }

    @Test
    public void phoneBindingChecksInputCountsDownAndBinds() throws Exception {
        AssociatePhoneDialog.OnAssociatePhoneListener listener = new AssociatePhoneDialog.OnAssociatePhoneListener() {
            public void onSuccess() { said.add("bound"); }
            public void onFailed(String message) { said.add(message); }
            public void onCancel() { said.add("cancel"); }
        };
        // Before login the listener gets onFailed with "Please login first.".
        sdk.showAssociatePhoneDialog(game, listener);
        login();
        sdk.showAssociatePhoneDialog(game, listener);
        dialog = ShadowDialog.getLatestDialog();
        // Empty phone and empty code each put their own message in mf_error.
        v("mf_send_code").performClick();
        assertEquals(str("mf_phone_empty_toast"), v("mf_error").getText().toString());
        v("tv_confirm").performClick();
        assertEquals(str("mf_code_empty_toast"), v("mf_error").getText().toString());

        ((Spinner) dialog.findViewById(id("spinner"))).setSelection(5);
        ((EditText) v("mf_et_phone")).setText("912345678");
        v("mf_send_code").performClick();
        await(() -> "The code has been sent".equals(ShadowToast.getTextOfLatestToast()));
        // The countdown starts at 60 seconds, so after 2 seconds it reads 60 − 2 = 58s and the
        // button stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("58s", v("mf_send_code").getText().toString());
        assertFalse(v("mf_send_code").isEnabled());

        ((EditText) v("mf_et_verification")).setText("000000");
        v("tv_confirm").performClick();
        // said already holds the login message, so a second entry means the code check answered.
        await(() -> !said.isEmpty() && said.size() > 1);
        assertEquals("Invalid verification code", v("mf_error").getText().toString());
        ((EditText) v("mf_et_verification")).setText(server.lastPhoneCode);
        v("tv_confirm").performClick();
        await(() -> said.contains("bound"));
        assertFalse(dialog.isShowing());
        assertEquals("912345678", server.accounts.get(GlobalConfig.username).phone);
        assertEquals(List.of("Please login first.", "Invalid verification code", "bound"), said);
        // After the full 60 seconds the button gets its text back and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(str("mf_send_code"), v("mf_send_code").getText().toString());
        assertTrue(v("mf_send_code").isEnabled());
    }

    @Test
    public void permissionsExplainAskAgainThenSendToSettingsOrGrantThroughTheirActivity() throws Exception {
        String cam = Manifest.permission.CAMERA;
        MF.OnPermissionListener listener = new MF.OnPermissionListener() {
            public void onPermissionGranted() { said.add("granted"); }
            public void onPermissionDenied() { said.add("denied"); }
            public void onAlwaysDeniedAndCancel() { said.add("always denied"); }
        };
        // The explanation alert comes first; confirming it starts the permission activity with
        // request code 1002.
        MF.requestPermissionsWithDialog(game, listener, "mf_media_permission_explain", "auth_notice", cam);
        assertEquals(str("mf_media_permission_explain"), confirm());
        assertEquals(1002, asked().getIntExtra("requestCode", 0));

        // While a rationale is due, a denial shows auth_notice and asks again; once it isn't, a
        // denial shows the settings message and opens the app's details settings.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(cam, true);
        MF.onRequestPermissionsResult(game, 1002, new String[]{cam}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(str("auth_notice"), confirm());
        asked();
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(cam, false);
        MF.onRequestPermissionsResult(game, 1002, new String[]{cam}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(str("auth_notice_setting_msg"), confirm());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        // None of these denials reached the listener.
        assertTrue(said.isEmpty());

        // Without the explanation dialog the request goes straight to RequestPermissionActivity,
        // which asks for the camera on setup.
        MF.requestPermissions(game, listener, cam);
        RequestPermissionActivity asking = Robolectric.buildActivity(RequestPermissionActivity.class, asked()).setup().get();
        assertEquals(cam, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(game.getApplication()).grantPermissions(cam);
        // A granted result finishes that activity and reports onPermissionGranted.
        asking.onRequestPermissionsResult(1002, new String[]{cam}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.isFinishing());
        assertEquals(List.of("granted"), said);
    }

    private Intent asked() {
        // Takes the next started activity off the queue and checks that it targets
        // RequestPermissionActivity.
        Intent ask = shadowOf(game).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        return ask;
    }
}
