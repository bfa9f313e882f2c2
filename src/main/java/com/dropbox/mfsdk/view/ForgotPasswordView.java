/*
 * Provides a password reset screen hosted by an MFActivity. The user types an email, and the find
 * button sends it to ServerApi.forgotPassword; back swaps the activity to a new LoginView. init
 * inflates the layout into this view and resolves the ids that onClick compares against, so it
 * must run before any click.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.api.ServerApi;
import response.ResponseCallback;

public class ForgotPasswordView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private MFActivity activity;
    private String packageName;
    private Resources resources;
    private EditText emailInput;
    private View layout;
    private int findPasswordId, backId;

    public ForgotPasswordView(Context context) {
        super(context);
        this.context = context;
        // The context must be an MFActivity; any other context fails this cast.
        this.activity = (MFActivity) context;
        init();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backId) {
            activity.showView(new LoginView(activity));
            // Sets the shared loginState to 301, the same value the success path sets after
            // returning to login.
            MFActivity.loginState = 301;
        } else if (v.getId() == findPasswordId) {
            // The email is sent exactly as typed, with no trimming or format check here.
            ServerApi.forgotPassword(emailInput.getText().toString(), new ResponseCallback<String>() {
                @Override
                public void onFailed(int code, String msg) {
                    // Concatenating with an empty string turns a null message into the text null.
                    Toast.makeText(getContext(), "" + msg, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int what, int code, String data, String message) {
                    Toast.makeText(getContext(), "" + message, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(String data) {
                    // Passes a string resource id, so the int overload of makeText shows that
                    // resource's text.
                    Toast.makeText(getContext(), resources.getIdentifier("mf_send_email_success", "string", packageName), Toast.LENGTH_LONG).show();
                    activity.showView(new LoginView(activity));
                    MFActivity.loginState = 301;
                }
            });
        }
    }

    public void init() {
        resources = this.context.getResources();
        packageName = this.context.getPackageName();
        findPasswordId = resources.getIdentifier("find_psw", "id", packageName);
        backId = resources.getIdentifier("back", "id", packageName);
        layout = LayoutInflater.from(context).inflate(resources.getIdentifier("mf_forgot_password_layout", "layout", packageName), this);
        emailInput = layout.findViewById(resources.getIdentifier("email", "id", packageName));
        layout.findViewById(backId).setOnClickListener(this);
        layout.findViewById(findPasswordId).setOnClickListener(this);
    }
}
