/*
 * A login screen view that inflates its layout by resource name, prefills the account and password
 * fields from encrypted preferences, and sends the entered credentials to the server. Clicks on
 * the four buttons go through one onClick handler, which either swaps in another view on the
 * hosting MFActivity or starts a login call. Login proceeds only when the agreement checkbox is
 * ticked. A successful login stores the token and an agreement marker, finishes the activity and
 * saves the credentials. The agreement line below the form is a spannable string whose clickable
 * ranges depend on the server region flags and the device language.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsReporter;
import app.api.ServerApi;
import app.model.AuthRequest;
import app.model.GameConfig;
import app.model.GlobalConfig;
import com.dropbox.mfsdk.base.MF;
import platform.PlatformType;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import response.ResponseCallback;
import util.ConfigUtil;
import com.dropbox.mfsdk.utils.CryptoUtil;
import util.LoginHelper;
import util.PrefsUtil;
import util.ResUtil;

import java.util.Locale;

/**
 * Acts as its own click listener; each button is told apart by comparing the clicked view's id
 * with ids resolved at runtime in initViews.
 */
public class LoginView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "i";
    private EditText accountInput;
    private EditText passwordInput;
    private int loginButtonId;
    private int forgotButtonId;
    private int signUpButtonId;
    private int backButtonId;

    private CheckBox cbAgreement;
    private int cbAgreementId;

    private int llAgreementId;
    private int policyTextId;
    /**
     * The hosting activity, taken from the constructor context; it swaps views, is finished after
     * a successful login and owns the agreement dialogs.
     */
    private MFActivity activity;
    /**
     * These hold the input values read when login is tapped, so the success callback saves exactly
     * what was sent; they stay empty until then.
     */
    String account = "";
    String password = "";
    private Resources resources;
    SharedPreferences preferences;
    private String packageName;
    private View rootView;
    private int logoId;
    private GameConfig initData;
    private Context context;
    /**
     * Each dialog is created lazily on the first tap of its link and reused on later taps, so it
     * is built at most once per view.
     */
    private AgreementDialog termsDialog;
    private AgreementDialog policyDialog;
    private AgreementDialog rulesDialog;

    /**
     * The context must be an MFActivity, because the cast below throws otherwise; all layout work
     * happens in initViews before the constructor returns.
     */
    public LoginView(Context context) {
        super(context);
        signUpButtonId = 0;
        forgotButtonId = 0;
        this.context = context;
        activity = (MFActivity) context;
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Registration and password recovery each replace this view with a freshly built one on
        // the same activity and set MFActivity.loginState to their own value.
        if (v.getId() == signUpButtonId) {
            AnalyticsReporter.getInstance().reportClickSdkRegist(getContext());
            RegisterView registerView = new RegisterView(activity);
            activity.showView(registerView);
            MFActivity.loginState = 302;
        } else if (v.getId() == forgotButtonId) {
            ForgotPasswordView forgotPasswordView = new ForgotPasswordView(activity);
            activity.showView(forgotPasswordView);
            MFActivity.loginState = 303;
        } else if (v.getId() == loginButtonId) {
            account = accountInput.getText().toString();
            password = passwordInput.getText().toString();
            // The agreement check runs before any network call; a null checkbox skips the check
            // entirely and lets login go ahead.
            if (null != cbAgreement && !cbAgreement.isChecked()) {
                String agreementText = "";
                // The toast text follows the same region split as the agreement line: when neither
                // IsKoLocal nor IsUsEu is set, the "lucy" variant is shown.
                if (!RemoteRequestUrl.IsKoLocal && !RemoteRequestUrl.IsUsEu) {
                    agreementText = ResUtil.getString(getContext(), "toast_agreement_lucy");
                } else {
                    agreementText = ResUtil.getString(getContext(), "toast_agreement");
                }
                Toast.makeText(getContext(), agreementText, Toast.LENGTH_SHORT).show();
                return;
            }
            // Login start is reported before the request; success or failure is reported from the
            // callback.
            AnalyticsReporter.getInstance().reportLoginStart(activity);
            ServerApi.login(account, password, new ResponseCallback<AuthRequest>() {
                @Override
                public void onSuccess(AuthRequest data) {
                    AnalyticsReporter.getInstance().reportLoginSuccess(activity);
                    // String concatenation turns a null token into the text "null" rather than
                    // storing null. Storing "agreement" makes initViews pre-tick the checkbox next
                    // time.
                    PrefsUtil.getInstance(getContext()).put("token", "" + data.token);
                    PrefsUtil.getInstance(getContext()).put("agreement", "agreement");
                    // The activity is finished first; the saved credentials are the field values
                    // captured when login was tapped, not the current input text.
                    activity.finish();
                    LoginHelper.saveAccount(context, account, password);
                    MF.AutoLogin(getContext(), data, null);
                }

                @Override
                public void onFailure(int what, int code, String data, String msg) {
                    // This path only forwards the code and message, with no analytics report and
                    // no toast.
                    MF.LoginFail(code, msg);
                }

                @Override
                public void onFailed(int code, String msg) {
                    AnalyticsReporter.getInstance().reportLoginFail(activity);
                    MF.LoginFail(code, msg);
                    // The toast appears only when no message came back. MF.LoginFail above has
                    // already received the original null, since msg is reassigned after that call.
                    if (msg == null) {
                        msg = ResUtil.getString(context, "mf_net_exception");
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (v.getId() == backButtonId) {
            LoginView2 loginView2 = new LoginView2(activity);
            activity.showView(loginView2);
            MFActivity.loginState = 0;
        }
    }

    /**
     * Builds the clickable agreement line and installs it in the tv_policy text view; it reads
     * rootView and policyTextId, so it must run after the layout is inflated.
     */
    private void styleAgreementText() {
        Locale locale;
        // API 24 (N) and later expose a locale list whose first entry is the primary language;
        // older versions only have the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        // Each link gets its own span objects, because setting the same span instance again moves
        // it rather than adding a second range.
        ForegroundColorSpan mFore = new ForegroundColorSpan(Color.parseColor("#598eef"));
        UnderlineSpan mUnder = new UnderlineSpan();

        ForegroundColorSpan mFore1 = new ForegroundColorSpan(Color.parseColor("#598eef"));
        UnderlineSpan mUnder1 = new UnderlineSpan();

        // Each clickable span opens its own AgreementDialog kind: "terms" or "policy" here, and
        // "rules" in the three-link branch.
        ClickableSpan termClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (termsDialog == null) {
                    termsDialog = new AgreementDialog(activity, "terms");
                }
                termsDialog.show();
            }
        };

        ClickableSpan policyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (policyDialog == null) {
                    policyDialog = new AgreementDialog(activity, "policy");
                }
                policyDialog.show();
            }
        };

        SpannableString policySpan;

        // With IsUsEu or IsKoLocal set, the "mf_policy" text gets two links; otherwise
        // "mf_policy_lucy" gets three, adding the rules link.
        if (RemoteRequestUrl.IsUsEu || RemoteRequestUrl.IsKoLocal) {
            policySpan = new SpannableString(ConfigUtil.getString(activity, "mf_policy"));
        } else {
            policySpan = new SpannableString(ConfigUtil.getString(activity, "mf_policy_lucy"));
        }
        // Span offsets follow the localized agreement text
        if (RemoteRequestUrl.IsUsEu || RemoteRequestUrl.IsKoLocal) {
            // Only zh, ko and en get spans; any other language shows the text with no links. End
            // offsets are exclusive, so 7 to 11 covers the four characters at indices 7 through
            // 10.
            if (locale.getLanguage().equals("zh")) {
                policySpan.setSpan(mFore1, 7, 11, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mUnder1, 7, 11, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpan.setSpan(termClick, 7, 11, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                policySpan.setSpan(mFore, 12, 17, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mUnder, 12, 17, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpan.setSpan(policyClick, 12, 17, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("ko")) {
                policySpan.setSpan(mFore1, 0, 4, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mUnder1, 0, 4, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(termClick, 0, 4, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                policySpan.setSpan(mFore, 5, 13, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mUnder, 5, 13, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(policyClick, 5, 13, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("en")) {
                // In English the terms link covers 16 characters (23 to 39) and the policy link 14
                // (44 to 58). The three-link text places the policy link at 41 to 55 instead.
                policySpan.setSpan(mFore1, 23, 39, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mUnder1, 23, 39, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(termClick, 23, 39, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                policySpan.setSpan(mFore, 44, 58, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mUnder, 44, 58, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(policyClick, 44, 58, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            // The rules link gets separate color and underline spans for the same reason as the
            // other two links.
            ForegroundColorSpan mTermFore = new ForegroundColorSpan(Color.parseColor("#598eef"));
            UnderlineSpan mTermUnder = new UnderlineSpan();

            // Defined only in this branch, because only the three-link text has a rules range.
            ClickableSpan rulesClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (rulesDialog == null) {
                        rulesDialog = new AgreementDialog(activity, "rules");
                    }
                    rulesDialog.show();
                }
            };

            if (locale.getLanguage().equals("zh")) {
                policySpan.setSpan(mFore1, 7, 11, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mUnder1, 7, 11, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(termClick, 7, 11, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                policySpan.setSpan(mFore, 12, 17, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mUnder, 12, 17, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(policyClick, 12, 17, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                // The rules range starts one character after the policy range ends, leaving index
                // 17 unlinked here and index 13 for Korean.
                policySpan.setSpan(mTermFore, 18, 22, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mTermUnder, 18, 22, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(rulesClick, 18, 22, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("ko")) {
                policySpan.setSpan(mFore1, 0, 4, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mUnder1, 0, 4, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(termClick, 0, 4, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                policySpan.setSpan(mFore, 5, 13, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mUnder, 5, 13, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(policyClick, 5, 13, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                policySpan.setSpan(mTermFore, 14, 18, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mTermUnder, 14, 18, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(rulesClick, 14, 18, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("en")) {
                policySpan.setSpan(mFore1, 23, 39, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mUnder1, 23, 39, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(termClick, 23, 39, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                policySpan.setSpan(mFore, 41, 55, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mUnder, 41, 55, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(policyClick, 41, 55, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                policySpan.setSpan(mTermFore, 60, 76, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(mTermUnder, 60, 76, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                policySpan.setSpan(rulesClick, 60, 76, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        // setSpan throws when a range runs past the end of the text, so each localized resource
        // string must be at least as long as the ranges used for its language.
        TextView tvAgreement = (TextView) rootView.findViewById(policyTextId);
        tvAgreement.setText(policySpan);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links render but do
        // nothing.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the highlight that LinkMovementMethod draws over a tapped span.
        tvAgreement.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Resolves every id by name, inflates the layout into this view, restores saved state, then
     * wires the listeners and the agreement text.
     */
    public void initViews() {
        resources = context.getResources();
        packageName = context.getPackageName();
        preferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);

        // getIdentifier returns 0 when a name is missing, so a renamed resource shows up as a null
        // view at lookup time rather than as a compile error.
        backButtonId = resources.getIdentifier("back", "id", packageName);
        signUpButtonId = resources.getIdentifier("sign_up", "id", packageName);
        forgotButtonId = resources.getIdentifier("forgot_psw", "id", packageName);
        loginButtonId = resources.getIdentifier("login", "id", packageName);

        llAgreementId = resources.getIdentifier("ll_agreement", "id", packageName);
        cbAgreementId = resources.getIdentifier("cb_agreement", "id", packageName);
        policyTextId = resources.getIdentifier("tv_policy", "id", packageName);

        // Inflating with this as root attaches the layout's views to this LinearLayout and returns
        // this view, so later lookups search the inflated children.
        int layout = resources.getIdentifier("mf_user_login_layout", "layout", packageName);
        rootView = LayoutInflater.from(context).inflate(layout, this);

        accountInput = (EditText) rootView.findViewById(resources.getIdentifier("account", "id", packageName));
        passwordInput = (EditText) rootView.findViewById(resources.getIdentifier("password", "id", packageName));

        cbAgreement = (CheckBox) rootView.findViewById(cbAgreementId);
        // Any stored "agreement" value pre-ticks the box; onClick writes that value after a
        // successful login.
        if (PrefsUtil.getInstance(context).getString("agreement") != null) {
            cbAgreement.setChecked(true);
        }

        // Restore the saved, encrypted credentials
        if (!preferences.getString("sharep", "").equals("")) {
            // The account is stored under "sharep" and the password under "sharep1"; each is
            // Base64-decoded, passed to CryptoUtil.decrypt and read as UTF-8.
            String encryptedAccount = preferences.getString("sharep", "");
            String encryptedPassword = preferences.getString("sharep1", "");
            byte[] accountBytes;
            byte[] passwordBytes;
            try {
                // If any decode or decrypt step throws, the exception is printed and neither field
                // is filled, since setText runs only after both values decode. These local names
                // shadow the fields of the same name, which stay empty.
                accountBytes = CryptoUtil.decrypt(Base64.decode(encryptedAccount.getBytes("UTF-8"), Base64.DEFAULT));
                String account = new String(accountBytes, "UTF-8");

                passwordBytes = CryptoUtil.decrypt(Base64.decode(encryptedPassword.getBytes("UTF-8"), Base64.DEFAULT));
                String password = new String(passwordBytes, "UTF-8");
                accountInput.setText(account);
                passwordInput.setText(password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        logoId = resources.getIdentifier("mf_logo", "id", packageName);
        initData = (GameConfig) PrefsUtil.getInstance(context).get("init");
        // Theme lky swaps the logo image. Themes hms and emt hide it with INVISIBLE, which keeps
        // its space in the layout.
        if (GlobalConfig.theme.equals(PlatformType.lky.string())) {
            int resId = resources.getIdentifier("chess_logo", "drawable", packageName);
            ((ImageView) rootView.findViewById(logoId)).setImageResource(resId);
        }
        if (GlobalConfig.theme.equals(PlatformType.hms.string()) || GlobalConfig.theme.equals(PlatformType.emt.string())) {
            ((ImageView) rootView.findViewById(logoId)).setVisibility(INVISIBLE);
        }

        // The SDK version string is both shown on screen and logged at error level.
        int version = resources.getIdentifier("version", "id", packageName);
        ((TextView) rootView.findViewById(version)).setText(app.api.GlobalConfig.sdkVersion);
        Log.e("SDK", "SDK VERSION:" + app.api.GlobalConfig.sdkVersion);

        // All four buttons share this view as their listener; onClick tells them apart by id.
        rootView.findViewById(backButtonId).setOnClickListener(this);
        rootView.findViewById(signUpButtonId).setOnClickListener(this);
        rootView.findViewById(forgotButtonId).setOnClickListener(this);
        rootView.findViewById(loginButtonId).setOnClickListener(this);
        // Runs last because it needs rootView and the resolved tv_policy id.
        styleAgreementText();
    }
}
