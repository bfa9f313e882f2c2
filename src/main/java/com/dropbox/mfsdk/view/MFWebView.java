/*
 * A WebView with JavaScript, DOM storage, zoom and pop-up windows enabled, whose page loads show
 * and hide the shared MF.mProgressDialog. Its view client keeps http and https links in the view
 * and hands other schemes to the system as intents. Its chrome client opens pop-ups as child
 * MFWebViews. It answers page file inputs by asking for media permission and launching
 * PickMediaActivity with request code 9001. The host activity's result handler then answers the
 * static filePathCallback, so at most one chooser is pending across all instances.
 */
package com.dropbox.mfsdk.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dropbox.mfsdk.base.MF;
import util.ConfigUtil;
import util.LogUtil;

public class MFWebView extends WebView {
    /**
     * Static and shared with MFActivity, which answers and clears it. A new chooser answers any
     * older pending one with null before replacing it.
     */
    public static ValueCallback<Uri[]> filePathCallback;
    private static final String TAG = WebView.class.getSimpleName();

    private Activity activity;

    public MFWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public MFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context has to be an Activity, since the permission request and the picker launch go
        // through it; any other context makes this cast throw.
        this.activity = (Activity) context;
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        setInitialScale(100);
        // Setting the clients here means every instance, including the pop-ups created in
        // onCreateWindow, gets the same URL and progress handling.
        setWebChromeClient(new MFWebChromeClient());
        setWebViewClient(new MFWebViewClient());
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setSupportZoom(true);
        getSettings().setUseWideViewPort(true);
        // With multiple windows and automatic JavaScript window opening on, a page's window.open
        // reaches onCreateWindow below instead of loading in place.
        getSettings().setSupportMultipleWindows(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setLightTouchEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setLoadWithOverviewMode(true);
    }

    public class MFWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // MF.mProgressDialog is used without a null check here and in onProgressChanged, so
            // the host has to set it first, as MFActivity does in onCreate.
            if (!MF.mProgressDialog.isShowing()) {
                MF.mProgressDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            getSettings().setBlockNetworkImage(false);
            super.onPageFinished(view, url);
            if (MF.mProgressDialog.isShowing()) {
                MF.mProgressDialog.dismiss();
            }
            if (url.contains("notice/detail")) {
                url.split("noticeID=");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView's own navigation for non-web schemes after handing
            // them to handleSpecialUrl; http and https links load in place.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                // 獨立app格式
                handleSpecialUrl(url);
                return true;
            } else {
                return false;
            }
        }

        private void handleSpecialUrl(String url) {
            try {
                if (url.startsWith("sms")) {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setDataAndType(Uri.parse(url), "vnd.android-dir/mms-sms");
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(sendIntent);
                } else if (url.startsWith("https://web-pay.line.me")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else if (url.startsWith("intent://")) {
                    // Adding CATEGORY_BROWSABLE and clearing the component and selector means only
                    // activities that accept browsable links can receive the parsed intent, not an
                    // exact target named in the URL.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    getContext().startActivity(intent);
                } else if (url.startsWith("fb:")) {
                    Intent loginIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(loginIntent);
                    ((Activity) getContext()).finish();
                } else if (url.startsWith("wvjbscheme://")) {

                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                }
            } catch (Exception e) {
                LogUtil.error(TAG, e.getMessage());
            }
        }
    }

    public class MFWebChromeClient extends WebChromeClient {

        public WebView popupView = null;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the dialog is dismissed, and any lower value shows it again, so it follows
            // each load's progress.
            if (newProgress == 100) {
                MF.mProgressDialog.dismiss();
            } else {
                if (!MF.mProgressDialog.isShowing()) {
                    MF.mProgressDialog.show();
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The pop-up fills the view that asked for it and is handed back through the
            // WebViewTransport. Sending resultMsg lets the page's new window load into it.
            popupView = new MFWebView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            view.addView(popupView, layoutParams);
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Hides and detaches the last pop-up, then dismisses the loading dialog in case the
            // pop-up's load left it showing.
            if (popupView != null) {
                popupView.setVisibility(GONE);
                removeView(popupView);
            }
            if (MF.mProgressDialog != null) {
                MF.mProgressDialog.dismiss();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (MFWebView.filePathCallback != null) {
                MFWebView.filePathCallback.onReceiveValue(null);
            }
            // Returning true tells the WebView this class will answer the callback later, from
            // MFActivity's picker result or from the denial paths below.
            MFWebView.filePathCallback = filePathCallback;
            requestMediaPermission();
            return true;
        }
    }

    /**
     * A denied permission answers the pending file chooser with nothing, so the page's file input
     * can be used again.
     */
    private static void answerChooserWithNothing() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void requestMediaPermission() {
        String[] permissions;
        // Below API 33 the two storage permissions are requested; from 33 the image media
        // permission replaces them.
        if (Build.VERSION.SDK_INT < 33) {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES
            };
        }
        // A grant launches the picker with 9001, which MFActivity routes to handlePickMediaResult.
        // Both denial callbacks post to the UI thread, show the same toast and answer the chooser
        // with null. The same resource name is passed for both explanation strings.
        MF.requestPermissionsWithDialog(activity, new MF.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(activity, PickMediaActivity.class);
                activity.startActivityForResult(intent, 9001);
            }

            @Override
            public void onPermissionDenied() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, ConfigUtil.getString(activity, "permission_denied_toast"), Toast.LENGTH_SHORT).show();
                        answerChooserWithNothing();
                    }
                });
            }

            @Override
            public void onAlwaysDeniedAndCancel() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, ConfigUtil.getString(activity, "permission_denied_toast"), Toast.LENGTH_SHORT).show();
                        answerChooserWithNothing();
                    }
                });
            }
        }, "mf_media_permission_explain", "mf_media_permission_explain", permissions);
    }
}
