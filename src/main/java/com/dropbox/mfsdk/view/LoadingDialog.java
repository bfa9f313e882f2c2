/*
 * Tracks the latest loading dialog in a static field. create dismisses any earlier one before it
 * builds a fresh, centred, non-focusable dialog from resources named by string. dismiss and show
 * swallow exceptions, and dismiss clears the field so the next create starts from nothing.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.WindowManager;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    private static LoadingDialog instance;

    public static LoadingDialog create(Context context) {
        if (instance != null) {
            instance.dismiss();
        }
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        instance = new LoadingDialog(context, res.getIdentifier("LoadingDialog", "style", packageName));
        instance.setContentView(res.getIdentifier("mf_view_progress_dialog", "layout", packageName));
        instance.setCanceledOnTouchOutside(false);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        // A non-focusable window does not take key input focus, so key events go to the window
        // behind it.
        instance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return instance;
    }

    /**
     * Does nothing, so focus changes do not reach Dialog's default handling.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ignore) {
        }
        instance = null;
    }


    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception ignore) {
        }
    }
}
