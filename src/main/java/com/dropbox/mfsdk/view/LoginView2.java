/*
 * Builds the login screen inside an MFActivity. It reads the stored init config, turns its
 * pipe-separated login list into rows through LoginAdapter, and routes a tapped row to the
 * matching provider flow. Every row and the visitor button first pass checkAgreement, which blocks
 * the action until the agreement box is ticked. The Play Games and Facebook flows send the
 * provider identity to ServerApi, store the returned token, pass the result to MF.AutoLogin and
 * finish the activity, and their failures go to MF.LoginFail with a code. Google sign-in is handed
 * to the activity or to WebLoginView. setupPolicyText turns fixed character ranges of a localized
 * text into links that open agreement dialogs.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.analytics.AnalyticsReporter;
import app.api.ServerApi;
import app.model.AuthRequest;
import app.model.GameConfig;
import app.model.GlobalConfig;
import platform.PlatformType;
import response.ResponseCallback;
import util.ConfigUtil;
import util.LogUtil;
import util.PrefsUtil;
import util.ResUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LoginView2 extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "j";

    // Facebook login callback manager
    public static CallbackManager callbackManager;

    /**
     * Filled once in the constructor and shared by reference with LoginAdapter. The positions the
     * adapter reports index into this same list.
     */
    private final List<String> loginTypes = new ArrayList<>();

    /**
     * Set by casting the constructor's context, so this view can only be created with an
     * MFActivity; any other context throws ClassCastException.
     */
    private MFActivity activity;
    /**
     * Read from prefs under "init". When it is absent, the constructor stops before initViews
     * runs.
     */
    private GameConfig initConfig;

    private View rootView;
    private CheckBox agreementCheckBox;
    /**
     * The three dialogs are each created on the first tap of their link and reused after that.
     */
    private AgreementDialog policyDialog;
    private AgreementDialog rulesDialog;
    private AgreementDialog termsDialog;

    /**
     * Order matters here. The config check comes first, then loginTypes is filled, then initViews
     * runs, which hands the filled list to the adapter and picks the layout manager from its size.
     */
    public LoginView2(Context context) {
        super(context);
        activity = (MFActivity) context;
        initConfig = (GameConfig) PrefsUtil.getInstance(getContext()).get("init");
        if (initConfig == null) {
            // With no config, it reports failure with code -2, finishes the activity and returns.
            // The view stays empty and agreementCheckBox stays null, so checkAgreement blocks
            // every later action.
            MF.mfContext.listener.onFailed(IMFListener.LOGIN, -2, "Init first please");
            activity.finish();
            return;
        }
        // The pipe is escaped because split takes a regex. For example,
        // "morefun|visitor|google|apple" gives the rows morefun and google, since visitor and
        // apple are skipped.
        String[] split = initConfig.login_portal.split("\\|");
        for (String login : split) {
            if(login.equals("visitor") || login.equals("apple")) continue;
            loginTypes.add(login);
        }
        initViews();
    }

    private void startGoogleLogin(){
        // When google_auth is 1, the activity's Google sign-in intent is launched and its result
        // returns to the activity with request code 1009. Any other value shows WebLoginView
        // instead.
        if (initConfig.google_auth == 1) {
            AnalyticsReporter.getInstance().reportGoogleAuthStart(activity);
            Intent singInIntent = activity.googleSignInClient.getSignInIntent();
            activity.startActivityForResult(singInIntent, 1009);
        } else {
            activity.showView(new WebLoginView(activity, activity));
        }
    }

    private void startPlayGamesLogin() {
        AnalyticsReporter.getInstance().reportPlayGameAuthStart(activity);
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        // signIn is started and isAuthenticated is then queried. Only a successful task whose
        // result says authenticated goes on. Otherwise nothing is sent to MF.LoginFail or
        // analytics.
        gamesSignInClient.signIn();
        gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthenticationResult> task) {
                if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                    PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            AnalyticsReporter.getInstance().reportPlayGameAuthSuccess(activity);
                            // The server login is made with the player id alone.
                            ServerApi.playGameLogin(player.getPlayerId(), new ResponseCallback<AuthRequest>() {
                                @Override
                                public void onFailed(int code, String message) {
                                    super.onFailed(code, message);
                                    MF.LoginFail(code, message);
                                    AnalyticsReporter.getInstance().reportPlayGameLoginFail(activity);
                                }

                                @Override
                                public void onFailure(int what, int errorCode, String data, String message) {
                                    super.onFailure(what, errorCode, data, message);
                                    MF.LoginFail(errorCode, message);
                                }

                                @Override
                                public void onSuccess(AuthRequest data) {
                                    AnalyticsReporter.getInstance().reportPlayGameLoginSuccess(activity);
                                    // The token is stored as a string under "token"; a null token
                                    // becomes the text "null" through the concatenation.
                                    PrefsUtil.getInstance(activity).put("token", "" + data.token);
                                    // new_ equal to 1 also triggers a registration report before
                                    // the result is handed on.
                                    if (data.new_ == 1) {
                                        AnalyticsReporter.getInstance().reportRegistration(activity);
                                    }
                                    MF.AutoLogin(activity, data, null);
                                    // The activity is finished only after the result has been
                                    // handed to MF.AutoLogin.
                                    activity.finish();
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failure to fetch the current player is reported with code 207 and
                            // its exception message.
                            MF.LoginFail(207, e.getMessage());
                            AnalyticsReporter.getInstance().reportPlayGameAuthFail(activity);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the visitor button is routed through this handler; provider rows arrive through
        // itemClickListener instead.
        if (view.getId() == visitorButtonId) {
            // checkAgreement returns true to block, so this return skips the visitor login while
            // the box is unticked or missing.
            if (checkAgreement()) {
                return;
            }
            AnalyticsReporter.getInstance().reportClick(activity);
            MF.Login3(activity);
            activity.finish();
        }
    }

    /**
     * These ids are resolved by name in initViews. Until then they are 0, and onClick compares
     * against visitorButtonId.
     */
    private int visitorButtonId, topImageId, versionId, rootLoginId, agreementId, policyTextId;

    private void initViews() {
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        // The static callbackManager is reassigned every time a view is built, so the Facebook
        // callback registered later binds to the newest instance.
        callbackManager = CallbackManager.Factory.create();
        visitorButtonId = resources.getIdentifier("login_visitor", "id", packageName);
        topImageId = resources.getIdentifier("login_top", "id", packageName);
        versionId = resources.getIdentifier("version", "id", packageName);
        rootLoginId = resources.getIdentifier("root_login", "id", packageName);
        agreementId = resources.getIdentifier("cb_agreement", "id", packageName);
        policyTextId = resources.getIdentifier("tv_policy", "id", packageName);
        int loginRecycler = resources.getIdentifier("login_recycler", "id", packageName);
        // The layout is inflated with this view as parent and attached to it, so rootView is this
        // LinearLayout itself.
        rootView = LayoutInflater.from(activity).inflate(resources.getIdentifier("mf_login_layout", "layout", packageName), this);
        RecyclerView recyclerView = rootView.findViewById(loginRecycler);

        LoginAdapter loginAdapter = new LoginAdapter(activity, loginTypes);
        recyclerView.setAdapter(loginAdapter);

        // More than three rows in landscape gives a two-column grid with the divider. For example,
        // four rows in landscape use the grid, while four rows in portrait fall to the linear list
        // below.
        if (loginTypes.size() > 3 && resources.getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ResUtil.getDrawable(activity, "recycler_divider_linear"));
            recyclerView.addItemDecoration(dividerItemDecoration);
        } else {
            // Reached with up to three rows, or with more in portrait. The divider is added unless
            // there are exactly three rows in a non-portrait orientation. So three rows in
            // landscape get no divider, while two rows in landscape or three in portrait get one.
            if (loginTypes.size()!= 3 || resources.getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
                dividerItemDecoration.setDrawable(ResUtil.getDrawable(activity, "recycler_divider_linear"));
                recyclerView.addItemDecoration(dividerItemDecoration);
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
        // itemClickListener is a field initializer, so it is already set here even though it is
        // declared further down. Instance initializers run before the constructor body that calls
        // initViews.
        loginAdapter.setOnItemClickListener(itemClickListener);

        ((TextView) rootView.findViewById(versionId)).setText(app.api.GlobalConfig.sdkVersion);
        Log.e("SDK", "SDK VERSION:" + app.api.GlobalConfig.sdkVersion);
        // The three theme checks are independent. Each of lky, hms and emt swaps the top image for
        // a landscape or vertical drawable by the current orientation. hms and emt also paint the
        // root background an opaque light grey.
        if (GlobalConfig.theme.equals(PlatformType.lky.string())) {
            int topId = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? resources.getIdentifier("login_top_billion", "drawable", packageName) : resources.getIdentifier("login_top_billion_vertical", "drawable", packageName);
            ((ImageView) rootView.findViewById(topImageId)).setImageDrawable(resources.getDrawable(topId));
        }
        if (GlobalConfig.theme.equals(PlatformType.hms.string())) {
            int topId = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? resources.getIdentifier("login_top_hmz", "drawable", packageName) : resources.getIdentifier("login_top_vertical_hmz", "drawable", packageName);
            ((ImageView) rootView.findViewById(topImageId)).setImageDrawable(resources.getDrawable(topId));
            rootView.findViewById(rootLoginId).setBackgroundColor(0xFFFBFBFB);
        }
        if (GlobalConfig.theme.equals(PlatformType.emt.string())) {
            int topId = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? resources.getIdentifier("login_top_emt", "drawable", packageName) : resources.getIdentifier("login_top_vertical_emt", "drawable", packageName);
            ((ImageView) rootView.findViewById(topImageId)).setImageDrawable(resources.getDrawable(topId));
            rootView.findViewById(rootLoginId).setBackgroundColor(0xFFFBFBFB);
        }
        // This must be assigned before setupPolicyText, which restores the box's checked state,
        // and before any tap reaches checkAgreement.
        agreementCheckBox = rootView.findViewById(agreementId);
        rootView.findViewById(visitorButtonId).setOnClickListener(this);
        setupPolicyText();

        AnalyticsReporter.getInstance().reportOpenSdkLoginFinish(getContext());
    }

    private final LoginAdapter.OnItemClickListener itemClickListener = new LoginAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Maps the adapter's position back to the login key held in loginTypes.
            onLoginTypeSelected(loginTypes.get(position));
        }
    };

    private void onLoginTypeSelected(String loginType){
        // Every provider flow is gated by the agreement box; an unticked box shows a toast and
        // starts nothing.
        if (checkAgreement()) {
            return;
        }
        switch (loginType){
            case "morefun":
                activity.showView(new LoginView(activity));
                MFActivity.loginState = 301;
                break;
            case "google":
                startGoogleLogin();
                break;
            case "facebook":
                // A missing or empty page id surfaces as NameNotFoundException. It is only
                // printed, so no login starts and no failure is reported.
                try {
                    startFacebookLogin();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case "playgame":
                startPlayGamesLogin();
                break;
            default:
                break;
        }
    }

    private void startFacebookLogin() throws PackageManager.NameNotFoundException {
        AnalyticsReporter.getInstance().reportFacebookAuthStart(activity);
        // Logging out first clears any current Facebook access token, so the login starts from a
        // fresh session.
        LoginManager.getInstance().logOut();
        // The callback is registered again on every start. Results reach it only through
        // callbackManager, which the activity must feed from its own activity results.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // On success, a Graph me-request fetches the profile fields
                        // asynchronously, and JSONObjectCallback handles the answer.
                        GraphRequest graphRequest = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(), new JSONObjectCallback());
                        final Bundle parameters = new Bundle();
                        parameters.putString("fields", "name,email,gender,link");
                        graphRequest.setParameters(parameters);
                        graphRequest.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.log("FB_LOGIN", "cancel");
                        // A cancelled Facebook login is reported with code 209.
                        MF.LoginFail(209, "Facebook login cancel");
                        AnalyticsReporter.getInstance().reportFacebookAuthFail(activity);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        LogUtil.log(TAG, "FBException" + e.toString());
                        AnalyticsReporter.getInstance().reportFacebookAuthFail(activity);
                        // A Facebook SDK error is reported with code 210, with the exception text
                        // appended to the message.
                        MF.LoginFail(210, "FacebookException" + e.toString());
                    }
                });

        // withMessenger equal to "1" adds the messenger contact permission. It also requires a
        // page id in the app's manifest meta-data under com.facebook.PAGE_ID.
        if (GlobalConfig.withMessenger.equals("1")) {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String pageId = ai.metaData.getString("com.facebook.PAGE_ID");
            if (pageId == null || pageId.isEmpty()) {
                throw new PackageManager.NameNotFoundException("Invalid facebook page id!");
            }
            LoginManager.getInstance().setMessengerPageId(pageId).logInWithReadPermissions(activity, Arrays.asList("user_messenger_contact", "public_profile", "email"));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        }
    }

    private class JSONObjectCallback implements GraphRequest.GraphJSONObjectCallback {
        @Override
        public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
            String loginFbId;
            String loginFbEmail;
            String loginFbName;
            try {
                loginFbId = jsonObject.getString("id");
                loginFbEmail = jsonObject.optString("email", "");
                loginFbName = jsonObject.getString("name");
                AnalyticsReporter.getInstance().reportFacebookAuthSuccess(activity);
                ServerApi.fbLogin(loginFbId, loginFbEmail, loginFbName, new ResponseCallback<AuthRequest>() {
                    @Override
                    public void onFailed(int code, String message) {
                        // Unlike the other callbacks, this one does not call super before
                        // reporting the failure.
                        MF.LoginFail(code, message);
                        AnalyticsReporter.getInstance().reportFacebookLoginFail(activity);
                    }

                    @Override
                    public void onFailure(int what, int errorCode, String data, String message) {
                        super.onFailure(what, errorCode, data, message);
                        MF.LoginFail(errorCode, message);
                    }

                    @Override
                    public void onSuccess(AuthRequest data) {
                        AnalyticsReporter.getInstance().reportFacebookLoginSuccess(activity);
                        // The success steps match the Play Games path: store the token, report a
                        // registration when new_ is 1, hand off to MF.AutoLogin, then finish.
                        PrefsUtil.getInstance(activity).put("token", "" + data.token);
                        if (data.new_ == 1) {
                            AnalyticsReporter.getInstance().reportRegistration(activity);
                        }
                        MF.AutoLogin(activity, data, null);
                        activity.finish();
                    }
                });
            } catch (Exception e) {
                LogUtil.log(TAG, "--------" + e.getMessage());
            }
        }
    }


    /**
     * Returns true to block the caller. That happens when the box is missing because init failed,
     * or when it is unticked, in which case a toast is also shown. A ticked box is remembered in
     * prefs under "agreement", and the call returns false.
     */
    private boolean checkAgreement(){
        if(agreementCheckBox == null) return true;
        if(agreementCheckBox.isChecked()) {
            PrefsUtil.getInstance(getContext()).put("agreement", "agreement");
            return false;
        }
        // The toast text follows the same two RemoteRequestUrl flags that choose the policy text
        // variant in setupPolicyText.
        String agreementText = !RemoteRequestUrl.IsKoLocal && !RemoteRequestUrl.IsUsEu
                ? ResUtil.getString(getContext(), "toast_agreement_lucy")
                : ResUtil.getString(getContext(), "toast_agreement");

        Toast.makeText(getContext(), agreementText, Toast.LENGTH_SHORT).show();
        return true;
    }

    private void setupPolicyText() {
        // Any stored value pre-ticks the box, so a user who agreed before starts with the box
        // ticked.
        if(PrefsUtil.getInstance(getContext()).getString("agreement") != null){
            agreementCheckBox.setChecked(true);
        }
        final Locale locale;
        // getLocales exists from API 24; older versions read the single locale field. Only the
        // language of the first locale is used below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }

        // Each link needs its own span objects, because one span instance covers a single range
        // and setting it again would move it.
        final ForegroundColorSpan termColor = new ForegroundColorSpan(Color.parseColor("#598eef"));
        final UnderlineSpan termUnderline = new UnderlineSpan();
        final ForegroundColorSpan policyColor = new ForegroundColorSpan(Color.parseColor("#598eef"));
        final UnderlineSpan policyUnderline = new UnderlineSpan();

        ClickableSpan terms = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (termsDialog == null) termsDialog = new AgreementDialog(activity, "terms");
                termsDialog.show();
            }
        };

        ClickableSpan policy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (policyDialog == null) policyDialog = new AgreementDialog(activity, "policy");
                policyDialog.show();
            }
        };
        // Span ranges match the link positions in the localized policy strings
        SpannableString policyText;
        // With both flags false, the three-link text with its extra rules link is used; otherwise
        // the two-link text is used.
        if(!RemoteRequestUrl.IsKoLocal && !RemoteRequestUrl.IsUsEu) {
            policyText = new SpannableString(ConfigUtil.getText(activity, "mf_policy_lucy"));
            final ForegroundColorSpan rulesColor = new ForegroundColorSpan(Color.parseColor("#598eef"));
            final UnderlineSpan rulesUnderline = new UnderlineSpan();
            ClickableSpan rules = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    if (rulesDialog == null) rulesDialog = new AgreementDialog(activity, "rules");
                    rulesDialog.show();
                }
            };

            // Ranges are character offsets, start-inclusive and end-exclusive, hard-coded per
            // language. For example, en underlines characters 23–38, 41–54 and 60–75. If the
            // localized text is shorter than a range end, setSpan throws
            // IndexOutOfBoundsException, so these numbers must change whenever the texts do.
            // Languages other than zh, ko and en get plain text with no links.
            if(locale.getLanguage().equals("zh")) {
                policyText.setSpan(termColor, 7, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(termUnderline, 7, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 7, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(policyColor, 12, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(policyUnderline, 12, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(policy, 12, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(rulesColor, 18, 22, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(rulesUnderline, 18, 22, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(rules, 18, 22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if(locale.getLanguage().equals("ko")) {
                policyText.setSpan(termColor, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(termUnderline, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(policyColor, 5, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(policyUnderline, 5, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(policy, 5, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(rulesColor, 14, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(rulesUnderline, 14, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(rules, 14, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if(locale.getLanguage().equals("en")) {
                policyText.setSpan(termColor, 23, 39, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(termUnderline, 23, 39, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 23, 39, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(policyColor, 41, 55, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(policyUnderline, 41, 55, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(policy, 41, 55, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(rulesColor, 60, 76, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(rulesUnderline, 60, 76, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(rules, 60, 76, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            policyText = new SpannableString(ConfigUtil.getText(activity, "mf_policy"));
            // This two-link variant reuses the zh and ko offsets of the three-link one, but its en
            // policy link starts at 44 instead of 41. The inclusive or exclusive flags only matter
            // for text inserted at a span edge, which never happens to this fixed text.
            if(locale.getLanguage().equals("zh")) {
                policyText.setSpan(termColor, 7, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(termUnderline, 7, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 7, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(policyColor, 12, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(policyUnderline, 12, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(policy, 12, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if(locale.getLanguage().equals("ko")) {
                policyText.setSpan(termColor, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(termUnderline, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(policyColor, 5, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(policyUnderline, 5, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(policy, 5, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if(locale.getLanguage().equals("en")) {
                policyText.setSpan(termColor, 23, 39, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(termUnderline, 23, 39, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 23, 39, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(policyColor, 44, 58, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(policyUnderline, 44, 58, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(policy, 44, 58, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        TextView tvPolicy = rootView.findViewById(policyTextId);
        tvPolicy.setText(policyText);
        // LinkMovementMethod is what delivers taps to the ClickableSpans. The transparent
        // highlight removes the colored box drawn over a tapped link.
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPolicy.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

}
