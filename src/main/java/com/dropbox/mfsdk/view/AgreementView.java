/*
 * Shows the agreement page in a web view and offers a back control that swaps the activity back to
 * the registration form. Everything is built once from the constructor through initView, which
 * looks up the layout and the id by name at runtime, so the app must ship a layout named
 * mf_view_web containing a view with id back.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.request.RemoteRequestUrl;

public class AgreementView extends FrameLayout{
    private FrameLayout container;
    private MFWebView webView;
    private Context context;
    private Resources resources;
    private String packageName;
    private MFActivity activity;

    public AgreementView(Context context, MFActivity activity) {
        super(context);
        this.activity = activity;
        this.context = context;
        initView();
    }

    public void initView(){
        resources = getContext().getResources();
        packageName = getContext().getPackageName();
        // With this as the root, inflate attaches the layout and returns this view itself, so
        // container is this AgreementView cast to FrameLayout.
        container = (FrameLayout) LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_view_web", "layout", packageName), this);
        webView = new MFWebView(getContext());
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed-content mode exists only from API 21; ALWAYS_ALLOW lets a secure page load
        // resources over plain http.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Index 0 puts the web view beneath the inflated children, so the back control drawn after
        // it stays on top.
        container.addView(webView, 0);

        container.findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new RegisterView is built, so any fields typed earlier start empty again.
                activity.showView(new RegisterView(activity));
            }
        });

        webView.loadUrl(RemoteRequestUrl.Agreement());
    }
}
