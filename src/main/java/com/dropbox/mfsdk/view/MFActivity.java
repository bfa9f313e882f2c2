/*
 * Hosts one SDK screen at a time in a full-screen FrameLayout, chosen in onCreate from the "V"
 * intent extra. The screen is a login view with Google Sign-In and Firebase prepared, one of two
 * web-page views, or a floating web view; unknown values finish at once. On create it puts its own
 * loading dialog into the shared MF.mProgressDialog, and finish puts the previous one back.
 * onActivityResult feeds the Facebook callback manager, the Google sign-in flow that ends in a
 * server login, and the media-picker answer to MFWebView's pending file chooser. Back presses step
 * the static loginState back through the login screens before cancelling.
 */
package com.dropbox.mfsdk.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsReporter;
import app.api.ServerApi;
import app.model.AuthRequest;
import app.view.FloatWebView;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.ILoginCancelListener;
import com.dropbox.mfsdk.myinterface.IMFListener;
import response.ResponseCallback;
import util.ConfigUtil;
import util.LogUtil;
import util.PermissionUtil;
import util.PrefsUtil;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class MFActivity extends FragmentActivity {
    /**
     * Static, so every instance shares it. onBackPressed steps it from 302 or 303 to 301 and from
     * 301 to 0, and onDestroy resets it to 0 so a new activity starts at the first login screen.
     */
    protected static int loginState;
    private LoginView2 loginView;
    private FrameLayout container;
    /**
     * The dialog that was in MF.mProgressDialog before onCreate replaced it; finish restores it.
     */
    private LoadingDialog previousDialog;
    /**
     * Set from the "V" extra, or -1 when the extra is absent. Only 101 turns on the login back
     * navigation in onBackPressed.
     */
    private int viewType;

    public GoogleSignInClient googleSignInClient;
    private FirebaseAuth firebaseAuth;

    @Override
    public void finish() {
        // Dismisses the dialog this activity installed before restoring the earlier one, so that
        // dialog isn't left showing after the activity goes away.
        if (MF.mProgressDialog != null && MF.mProgressDialog.isShowing()) {
            MF.mProgressDialog.dismiss();
        }
        super.finish();
        MF.mProgressDialog = previousDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook callback manager sees every result first, whatever the request code. A
        // SecurityException from it is reported as a LOGIN failure with code -1 instead of
        // propagating.
        try {
            if (LoginView2.callbackManager != null) {
                LoginView2.callbackManager.onActivityResult(requestCode, resultCode, data);
                if (data != null && data.getExtras() != null && data.getExtras().getParcelable("com.facebook.LoginFragment:Result") != null)
                    LogUtil.info("FACE BOOK LOGIN RESULT::", data.getExtras().getParcelable("com.facebook.LoginFragment:Result").toString());
            }
        } catch (SecurityException securityException) {
            MF.mfContext.listener.onFailed(IMFListener.LOGIN, -1, securityException.getMessage());
            securityException.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
        // 1009 carries the Google sign-in result, and 9001 the picker result that MFWebView
        // requests. Other codes get only the Facebook handling above.
        if (requestCode == 1009) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in fails. That exception and a null
                // account are both reported as a Google auth failure and nothing else happens, so
                // the login view stays up.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                LogUtil.debug("Google login", "firebaseAuthWithGoogle:" + (account == null ? "null" : account.getId()));
                if (account != null) {
                    signInWithGoogle(account);
                } else {
                    AnalyticsReporter.getInstance().reportGoogleAuthFail(this);
                }
            } catch (ApiException e) {
                LogUtil.warn("Google login", "Google sign in failed" + e.getMessage());
                AnalyticsReporter.getInstance().reportGoogleAuthFail(this);
            }
        } else if (requestCode == 9001) {
            handlePickMediaResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Only view type 101 navigates back. State 301 returns to LoginView2 and resets to 0, and
        // states 302 or 303 return to LoginView at 301. From any other state, a set cancel
        // listener decides and the activity stays open. Without one, the SDK listener gets
        // LOGIN_USER_CANCEL and the activity finishes. Other view types just finish.
        if (viewType == 101) {
            if (loginState == 301) {
                showView(new LoginView2(this));
                loginState = 0;
                return;
            } else if (loginState == 302 || loginState == 303) {
                showView(new LoginView(this));
                loginState = 301;
                return;
            }
            ILoginCancelListener iLoginCancelListener = MF.mCancelListener;
            if (iLoginCancelListener != null) {
                iLoginCancelListener.onCancel(this);
                return;
            } else {
                MF.mfContext.listener.onFailed(IMFListener.LOGIN, IMFListener.LOGIN_USER_CANCEL, "User cancel");
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView below; Android throws if a feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides the navigation bar again whenever the system reveals the bars, e.g. after an edge
        // swipe.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                MF.hideNav(MFActivity.this);
            }
        });
        // Saved before the swap so finish can restore it. MFWebView's clients show and dismiss
        // whatever sits in MF.mProgressDialog, so while this activity is open they drive its
        // dialog.
        previousDialog = MF.mProgressDialog;
        MF.mProgressDialog = LoadingDialog.create(this);
        container = new FrameLayout(this);
        container.setBackground(null);
        // Touches that reach the bare container are consumed here.
        container.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setContentView(container);
        LayoutResizer.attach(this);
        MF.hideNav(this);
        // A missing "V" extra gives -1, which routeToView sends to its default branch, and the
        // activity finishes.
        viewType = getIntent().getIntExtra("V", -1);
        routeToView(viewType);
    }

    protected void onDestroy() {
        super.onDestroy();
        loginState = 0;
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying data with a message are handled; a "success" message finishes,
        // and any other message is shown as a toast.
        if (intent.getData() == null) {
            return;
        }
        String message = intent.getData().getQueryParameter("message");
        if (message == null) {
            return;
        }
        if (message.equals("success")) {
            finish();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The SDK's permission helper handles the result before the default FragmentActivity
        // handling runs.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onResume() {
        super.onResume();
    }

    public void showView(View view) {
        // Clears the old screen first, so the container holds only one full-size view at a time.
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void routeToView(int vType) {
        switch (vType) {
            case 101:
                // Requests the email and an ID token for the configured web client id.
                // googleSignInClient and firebaseAuth are set only for type 101, so they stay null
                // under the web views.
                googleSignInClient = GoogleSignIn.getClient(
                        this,
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .requestIdToken(ConfigUtil.getString(this, "default_web_client_id"))
                                .build());
                firebaseAuth = FirebaseAuth.getInstance();
                loginView = new LoginView2(this);
                showView(loginView);
                break;
            case 104:
            case 103:
                // Types 103 and 104 read both the URL ("R") and the title ("P") extras; 105/109
                // and 102/1021 read only the URL.
                String webPageUrl = getIntent().getStringExtra("R");
                String webPageTitle = getIntent().getStringExtra("P");
                WebPageView2 mWebPageView = new WebPageView2(this, this, webPageUrl, webPageTitle);
                showView(mWebPageView);
                break;
            case 105:
            case 109:
                webPageUrl = getIntent().getStringExtra("R");
                WebPageView webPageView = new WebPageView(this, this, webPageUrl);
                showView(webPageView);
                break;
            case 102:
            case 1021:
                webPageUrl = getIntent().getStringExtra("R");
                FloatWebView floatWebView = new FloatWebView(this, webPageUrl);
                showView(floatWebView);
                break;
            default:
                finish();
                break;
        }
    }

    private void signInWithGoogle(GoogleSignInAccount account) {
        // Reports auth success, then sends the account id, email and display name to the server
        // login. On success the token is stored under "token", new_ == 1 is also reported as a
        // registration, MF.AutoLogin runs, and the activity finishes. Both failure callbacks go
        // through MF.LoginFail and leave the activity open; only onFailed also reports a Google
        // login failure.
        AnalyticsReporter.getInstance().reportGoogleAuthSuccess(this);
        try {
            ServerApi.googleLogin(
                    account.getId(),
                    account.getEmail(),
                    account.getDisplayName(),
                    new ResponseCallback<AuthRequest>() {
                        @Override
                        public void onFailed(int code, String message) {
                            MF.LoginFail(code, message);
                            AnalyticsReporter.getInstance().reportGoogleLoginFail(MFActivity.this);
                        }

                        @Override
                        public void onFailure(int what, int code, String data, String message) {
                            MF.LoginFail(code, message);

                        }

                        @Override
                        public void onSuccess(AuthRequest requestData) {
                            AnalyticsReporter.getInstance().reportGoogleLoginSuccess(MFActivity.this);
                            PrefsUtil.getInstance(MFActivity.this).put("token", "" + requestData.token);
                            if (requestData.new_ == 1) {
                                AnalyticsReporter.getInstance().reportRegistration(MFActivity.this);
                            }
                            MF.AutoLogin(MFActivity.this, requestData, null);
                            finish();
                        }
                    });

        } catch (Exception e) {
            // An exception thrown while issuing the request is only logged, so no login callback
            // fires for it.
            LogUtil.error("SignInException", e.getMessage());
        }
    }

    private void handlePickMediaResult(int requestCode, int resultCode, Intent data) {
        if (MFWebView.filePathCallback == null) {
            LogUtil.error("PickMedia", "ValueCallback is null");
            return;
        }
        // The chooser callback is answered once and then cleared: with the picked URI on
        // RESULT_OK, or with null otherwise. Clearing it lets the page open the chooser again.
        if (resultCode == RESULT_OK && data.getData() != null) {
            Uri[] result = {data.getData()};
            MFWebView.filePathCallback.onReceiveValue(result);
            MFWebView.filePathCallback = null;
        } else {
            MFWebView.filePathCallback.onReceiveValue(null);
            MFWebView.filePathCallback = null;
        }
    }
}
