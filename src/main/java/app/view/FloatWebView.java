/*
 * Frame view that inflates a web-page panel with a close control into itself and loads the given
 * URL during construction. The layout and view IDs are looked up by name in the activity's
 * package. The close control calls the activity's onBackPressed.
 */
package app.view;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.MFWebView;

/**
 * 浮动窗口webview
 */
public class FloatWebView extends FrameLayout {

    private Resources resources;
    private String packageName;

    private MFActivity activity;
    private MFWebView webView;
    private String url;
    private FrameLayout container;
    private LinearLayout closeButton;

    public FloatWebView(MFActivity activity,String url){
        super(activity);
        this.activity = activity;
        this.url = url;
        initView();
    }

    public void initView(){
        resources = activity.getResources();
        packageName = this.activity.getPackageName();
        int webId = resources.getIdentifier("web","id",packageName);
        int closeId = resources.getIdentifier("mf_close","id",packageName);

        // Inflating with this as the root attaches the layout and returns this view, so container
        // is the FloatWebView itself. The layout must define web and mf_close; otherwise
        // findViewById returns null and the calls below throw.
        container =  (FrameLayout) LayoutInflater.from(this.activity).inflate(resources.getIdentifier("mf_floaview_web", "layout", packageName),this);
        webView = (MFWebView) container.findViewById(webId);
        closeButton = (LinearLayout) container.findViewById(closeId);
        webView.loadUrl(this.url);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }
}
