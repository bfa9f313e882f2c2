/*
 * Shows a dialog whose text is fetched from a URL and rendered as HTML, and which a single confirm
 * button closes. The constructor stores the URL and the hosting activity. onCreate builds and
 * sizes the window and binds the text view into a field. Only then does it start the request, so
 * the success callback in loadAgreement finds the view already bound.
 */
package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.api.ServerApi;
import response.ResponseCallback;

import util.DensityUtil;
import util.LogUtil;

public class AgreementDialog extends Dialog {
    private Activity activity;
    private String url;
    private TextView contentView;
    private static final String TAG = "a";

    /**
     * Uses the theme named AgreementDialog, which is looked up by name in the host package's style
     * resources at runtime.
     */
    public AgreementDialog(Context context, String url) {
        this(context, context.getResources().getIdentifier("AgreementDialog", "style", context.getPackageName()), url);
    }

    public AgreementDialog(Context context, int theme, String url) {
        super(context, theme);
        // The context must be an Activity, because any other context fails this cast; its window
        // manager supplies the screen size in onCreate.
        activity = (Activity) context;
        this.url = url;
    }

    private void loadAgreement() {
        ServerApi.agreement(url, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtil.info(TAG, data);
                // Html.fromHtml turns the returned markup into styled text; only the success case
                // is handled here.
                contentView.setText(Html.fromHtml(data), TextView.BufferType.EDITABLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getContext().getResources();
        String packageName = getContext().getPackageName();
        View contentView = LayoutInflater.from(getContext()).inflate(res.getIdentifier("mf_dialog_agreement", "layout", packageName), null);
        setContentView(contentView);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        Window window = getWindow();
        if (window != null) {
            // Width is a fixed 360 dp; height is 90% of the display height, so a 1920 px display
            // gives 1728 px.
            window.setLayout(DensityUtil.dpToPx(getContext(), 360.0F), (int) (point.y * 0.9));
        }
        // Assigns the field, not the local variable of the same name, which holds the whole
        // inflated layout.
        this.contentView = contentView.findViewById(res.getIdentifier("tv_content", "id", packageName));
        Button confirmBtn = contentView.findViewById(res.getIdentifier("btn_confirm", "id", packageName));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        loadAgreement();
    }
}
