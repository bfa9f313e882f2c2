/*
 * Hosts a payment web page and turns the page's JavaScript calls and the back control into payment
 * outcomes. The page reaches the app through a bridge object exposed to JavaScript; each bridge
 * method either reports success or failure to the SDK's global listener or hands off to an
 * external browser or a billing bridge activity carrying the sku. The back control and every
 * bridge method finish the activity.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.myinterface.IMFListener;

public class WebPageView2 extends FrameLayout{
    private FrameLayout container;
    private MFWebView webView;
    private Context context;
    private Resources resources;
    private String packageName;
    private String url;
    private MFActivity activity;
    private String sku;

    public WebPageView2(Context context, MFActivity activity, String url, String sku) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.url =url;
        this.sku = sku;
        initView();
    }

    public void initView(){
        resources = getContext().getResources();
        packageName = getContext().getPackageName();
        container = (FrameLayout) LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_view_web", "layout", packageName), this);
        webView = new MFWebView(getContext());
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        container.addView(webView, 0);

        container.findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back counts as a failed payment: the activity closes, a progress dialog still
                // showing is dismissed, and the listener gets code 208.
                activity.finish();
                if (MF.mProgressDialog.isShowing()){
                    MF.mProgressDialog.dismiss();
                }
                MF.mfContext.listener.onFailed(IMFListener.PAY,208,"fail");
            }
        });

        // Registered before loadUrl so the loaded page can see the bridge; its methods run on a
        // WebView background thread, not the UI thread.
        webView.addJavascriptInterface(new BrowserBridge(), "Morefun");
        webView.loadUrl(url);

    }

    /**
     * Only methods annotated with JavascriptInterface can be called from the page.
     */
    private class BrowserBridge {

        @JavascriptInterface
        public void onClose(String value) {
            MF.mfContext.listener.onSuccess(IMFListener.PAY,"success");
            activity.finish();
        }

        @JavascriptInterface
        public void onActivateBrowser(String url) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // The url comes from the page and opens in whichever app handles a VIEW intent for it.
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            activity.finish();
        }

        @JavascriptInterface
        public void onCallGooglePay(String extraData) {
            Intent intent = new Intent(context, GPBridgeActivity.class);
            // SINGLE_TOP reuses an instance already on top of the task, delivering this intent to
            // its onNewIntent instead of creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("sku", sku);
            intent.putExtra("extraData", extraData);
            context.startActivity(intent);
            activity.finish();
        }

        @JavascriptInterface
        public void onPayError(String value) {
            // A payment error reported by the page reaches the listener as failure code 356.
            MF.mfContext.listener.onFailed(IMFListener.PAY,356,"failed");
            activity.finish();
        }
    }
}
