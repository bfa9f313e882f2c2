/*
 * Registration form shown inside MFActivity: it reads account, password, repeated password and
 * email, sends them with the app's channel to the server and, on success, stores the returned
 * token and the credentials, hands the auth result to the SDK's auto-login and closes the
 * activity. The other two controls switch the activity to the login view or to the agreement page.
 * Layout and ids are resolved by name at runtime, and the constructor casts its Context, so it
 * must be an MFActivity.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dropbox.mfsdk.base.MF;

import app.analytics.AnalyticsReporter;
import app.api.ServerApi;
import app.model.AuthRequest;
import response.ResponseCallback;
import util.ConfigUtil;
import util.LoginHelper;
import util.PrefsUtil;

public class RegisterView extends LinearLayout implements View.OnClickListener {
    private View rootView;
    private Resources resources;
    private String packageName;
    private int backId;
    private int signUpId;
    private int ruleId;
    private MFActivity activity;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText rePasswordInput;
    private EditText emailInput;
    /**
     * Set when sign-up is pressed and read later by the success callback to save the credentials.
     */
    String account;
    String password;

    public RegisterView(Context context) {
        super(context);
        activity = (MFActivity) context;
        initView();
    }

    @Override
    public void onClick(View view) {
        // One listener serves all three controls, so the clicked view is told apart by the ids
        // resolved in initView.
        if (view.getId() == backId) {
            activity.showView(new LoginView(getContext()));
            // loginState is static, so this value is seen through MFActivity by every instance.
            MFActivity.loginState = 301;
        } else if (view.getId() == signUpId) {
            AnalyticsReporter.getInstance().reportSignupStart(activity);

            account =  accountInput.getText().toString();
            password = passwordInput.getText().toString();
            String rePassword = rePasswordInput.getText().toString();
            String email = emailInput.getText().toString();
            String channel = ConfigUtil.getChannel(activity);

            // The request ends in onSuccess, onFailure or onFailed; both failure paths report
            // through MF.LoginFail, but only onFailed also records a signup failure for analytics.
            ServerApi.register(account, password, rePassword, email, channel, new ResponseCallback<AuthRequest>() {
                @Override
                public void onSuccess(AuthRequest authRequest) {
                    AnalyticsReporter.getInstance().reportSignupSuccess(activity);

                    // Concatenating with an empty string turns the token into text, storing the
                    // word null if the token is null.
                    PrefsUtil.getInstance(RegisterView.this.getContext()).put("token", "" + authRequest.token);

                    AnalyticsReporter.getInstance().reportRegistration(activity);
                    LoginHelper.saveAccount(activity,account,password);

                    MF.AutoLogin(getContext(), authRequest,null);
                    // finish closes the whole hosting activity, not just this view.
                    activity.finish();
                }

                @Override
                public void onFailure(int what,int errorCode, String data,String message) {
                    MF.LoginFail(errorCode,message);
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    MF.LoginFail(errorCode,message);

                    AnalyticsReporter.getInstance().reportSignupFail(activity);
                }
            });
        } else if (view.getId() == ruleId) {
            // The activity serves both as the view's Context and as the owner whose showView the
            // agreement's back control calls.
            activity.showView(new AgreementView(activity,activity));
        }
    }

    public void initView() {
        resources = getContext().getResources();
        packageName = getContext().getPackageName();

        backId = resources.getIdentifier("back", "id", packageName);
        signUpId = resources.getIdentifier("sign_up", "id", packageName);
        ruleId = resources.getIdentifier("rule", "id", packageName);

        // Inflating with this as the root attaches the form directly to this LinearLayout, so
        // rootView is this view.
        rootView = LayoutInflater.from(activity).inflate(resources.getIdentifier("mf_register_layout", "layout", packageName), this);

        accountInput = rootView.findViewById(resources.getIdentifier("account", "id", packageName));
        passwordInput = rootView.findViewById(resources.getIdentifier("password", "id", packageName));
        rePasswordInput = rootView.findViewById(resources.getIdentifier("re_password", "id", packageName));
        emailInput = rootView.findViewById(resources.getIdentifier("email", "id", packageName));

        rootView.findViewById(backId).setOnClickListener(this);
        rootView.findViewById(signUpId).setOnClickListener(this);
        rootView.findViewById(ruleId).setOnClickListener(this);
    }


}
