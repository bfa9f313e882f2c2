/*
 * Shows a given URL in an MFWebView placed under the shared web layout. A back button finishes the
 * hosting activity and dismisses MF's progress dialog if it is showing.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;

public class WebPageView extends FrameLayout {

    private MFActivity activity;
    private String url = "";

    /**
     * Leaves url empty and activity null and does not call init; the three-argument constructor
     * sets both and then calls init, and the back handler needs the activity.
     */
    public WebPageView(Context context) {
        super(context);
    }

    public void init() {
        Resources res = getContext().getResources();
        String packageName = getContext().getPackageName();
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(res.getIdentifier("mf_view_web", "layout", packageName), this);
        WebView webView = new MFWebView(getContext());
        // Index 0 keeps the web view below the layout's other children, including the back button.
        frameLayout.addView(webView, 0);
        frameLayout.findViewById(res.getIdentifier("back", "id", packageName)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                if (MF.mProgressDialog != null && MF.mProgressDialog.isShowing()) {
                    MF.mProgressDialog.dismiss();
                }
            }
        });
        webView.loadUrl(url);
    }

    public WebPageView(Context context, MFActivity activity, String url) {
        this(context);
        this.url = url;
        this.activity = activity;
        this.init();
    }
}
