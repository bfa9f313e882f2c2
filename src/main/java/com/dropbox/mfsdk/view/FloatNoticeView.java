/*
 * Shows a notice panel inside a supplied ContentDialog. Its text comes from
 * app.model.GlobalConfig.content, and its confirm button acts on the href and force settings of
 * that same config. The constructor reconfigures the dialog's window, inflates the layout into
 * this view and wires the confirm button. onClick decides whether to open the href, whether to
 * close this dialog and MF's progress dialog, and what to record in
 * app.api.GlobalConfig.forceUpdate, which is a different class from the imported one.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.GlobalConfig;

import com.dropbox.mfsdk.base.MF;

public class FloatNoticeView extends RelativeLayout implements View.OnClickListener {

    private ContentDialog dialog;
    private Context context;
    private String packageName;
    private Resources resources;
    private int confirmId;
    private TextView noticeText;
    private View rootView;

    public FloatNoticeView(Context context, ContentDialog dialog) {
        super(context);
        this.context = context;
        this.dialog = dialog;
        init();

    }

    private void init() {

        resources = this.context.getResources();
        packageName = this.context.getPackageName();
        assert dialog.getWindow() != null;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Plain assignment replaces every flag the window had with FLAG_NOT_TOUCH_MODAL alone, so
        // touches outside the window go to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        layoutParams.gravity =  Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        confirmId = resources.getIdentifier("notice_suer", "id", packageName);

        rootView = LayoutInflater.from(this.context).inflate(resources.getIdentifier("floawind_notice", "layout", packageName), this);

        int id = resources.getIdentifier("modle_notice", "id", packageName);

        noticeText = rootView.findViewById(id);
        // If no content is configured, the layout's default notice text stays.
        if (!GlobalConfig.content.equals("")) {
            noticeText.setText(GlobalConfig.content);
        }
        rootView.findViewById(confirmId).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // With no link and force on, the dialogs close and forceUpdate becomes true; with no link
        // and force off, they close, forceUpdate becomes false and MF.autoLogin is called.
        if (GlobalConfig.href.equals("") && GlobalConfig.force.equals("on")) {
            if (MF.mProgressDialog != null && MF.mProgressDialog.isShowing()) {
                MF.mProgressDialog.dismiss();
            }
            dialog.dismiss();
            app.api.GlobalConfig.forceUpdate = true;
        } else if (GlobalConfig.href.equals("") && GlobalConfig.force.equals("off")) {
            if (MF.mProgressDialog != null && MF.mProgressDialog.isShowing()) {
                MF.mProgressDialog.dismiss();
            }
            dialog.dismiss();
            app.api.GlobalConfig.forceUpdate = false;
            MF.autoLogin(context);
        } else if (!GlobalConfig.href.equals("") && GlobalConfig.force.equals("on")) {
            // With a link and force on, the link opens through MF.mContext but this dialog is not
            // dismissed, so the notice stays on screen.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(GlobalConfig.href));
            MF.mContext.startActivity(intent);
            app.api.GlobalConfig.forceUpdate = true;
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(GlobalConfig.href));
            MF.mContext.startActivity(intent);
            if (MF.mProgressDialog != null && MF.mProgressDialog.isShowing()) {
                MF.mProgressDialog.dismiss();
            }
            dialog.dismiss();

            app.api.GlobalConfig.forceUpdate = false;
        }
    }
}
