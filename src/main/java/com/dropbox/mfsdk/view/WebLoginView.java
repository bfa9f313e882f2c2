/*
 * Provides a login screen that loads the page from RemoteRequestUrl.JSGG in an MFWebView and
 * exposes a JsBridge object to page scripts. When the page calls GG_Login, the token is checked
 * through ServerApi.jsgg. On success the token is stored, a registration is reported when flagged,
 * and the result goes to MF.AutoLogin; on failure it goes to MF.LoginFail. The back button and
 * each of the three callback paths finish the hosting activity.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import app.analytics.AnalyticsReporter;
import app.api.ServerApi;
import app.model.AuthRequest;
import response.ResponseCallback;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLoginView extends FrameLayout {

    private Context context;
    private MFActivity activity;
    private FrameLayout container;
    private Resources resources;
    private String packageName;
    private MFWebView webView;

    public WebLoginView(Context context, MFActivity activity) {
        super(context);
        this.activity = activity;
        this.context = context;
        init();

    }

    public void init() {

        resources = getContext().getResources();
        packageName = getContext().getPackageName();
        container = (FrameLayout) LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_view_web", "layout", packageName), this);
        webView = new MFWebView(getContext());
        // Enables DOM storage, so the page can use localStorage and sessionStorage.
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // The login page exposes the Morefun bridge, so an https page loads no http resources.
            // The API exists only from 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Index 0 puts the web view beneath the layout's other children, such as the back button,
        // which are drawn after it.
        container.addView(webView, 0);
        container.findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                try {
                    JSONObject body = new JSONObject();
                    body.put("status", "fail");
                    // Back reports a LOGIN failure with code 106 and the body {"status":"fail"} to
                    // the listener on MF.mfContext.
                    MF.mfContext.listener.onFailed(IMFListener.LOGIN, 106, body.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:46.0) Gecko/20100101 Firefox/46.0");
        webView.addJavascriptInterface(new JsBridge(), "Morefun");
        webView.loadUrl(RemoteRequestUrl.JSGG());

    }

    private class JsBridge {
        JsBridge() {

        }

        @JavascriptInterface
        public void GG_Login(String token, String origintype, String clientID) {
            ServerApi.jsgg(token, new ResponseCallback<AuthRequest>() {
                @Override
                public void onSuccess(AuthRequest data) {
                    activity.finish();
                    // Concatenating with an empty string stores a null token as the text null.
                    PrefsUtil.getInstance(getContext()).put("token", "" + data.token);
                    // A new_ value of 1 triggers the registration report before login continues.
                    if (data.new_ == 1) {
                        AnalyticsReporter.getInstance().reportRegistration(context);
                    }
                    MF.AutoLogin(getContext(), data, null);

                }

                @Override
                public void onFailed(int code, String msg) {
                    activity.finish();
                    MF.LoginFail(code, msg);
                }

                @Override
                public void onFailure(int what, int code, String data, String message) {
                    // This failure path reports the message rather than the data.
                    activity.finish();
                    MF.LoginFail(code, message);
                }
            });
        }
    }
}
