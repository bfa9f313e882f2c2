/*
 * Keeps one shared non-cancelable dialog, rebuilt whenever it is requested for a different
 * context, and shows a supplied view as its entire content.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.dropbox.mfsdk.base.MF;

public class ContentDialog extends Dialog {
    /**
     * Holds the last dialog built, and through it that dialog's context, until a request with
     * another context replaces it.
     */
    private static ContentDialog instance;

    public int mode = 0;

    public ContentDialog(Context context, int themeId) {
        super(context, themeId);
        setCancelable(false);
    }

    /**
     * Compares the cached dialog's unwrapped base context with the given context by identity,
     * because the context a Dialog keeps is a wrapper around the one passed in.
     */
    public static ContentDialog getInstance(Context context) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();

        // A dialog made for another screen, which may be closed, is replaced by one for this one.
        if (instance == null || ((ContextWrapper) instance.getContext()).getBaseContext() != context) {
            // The style is resolved by name at runtime, so the host resources must define a
            // "CustomDialog" style.
            instance = new ContentDialog(context, res.getIdentifier("CustomDialog", "style", pkg));
        }
        return instance;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showContent(View content) {
        MF.hideFloat();
        // Any exception from setContentView or show is swallowed, so a failed show leaves no
        // dialog and raises no error.
        try {
            setContentView(content);
            show();
        } catch (Exception ignored) {
        }
    }
}
