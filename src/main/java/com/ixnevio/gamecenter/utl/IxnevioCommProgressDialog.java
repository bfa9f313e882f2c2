/*
 * Shows a loading dialog whose style, layout and view ids are all resolved by name through
 * ResourceUtils. Instances come only from createDialog, which sets the content view and the image.
 * show then starts the image if it is a frame animation. The two setters change the message text
 * and its colour in that same layout, so they work only after createDialog has set the content
 * view.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A progress dialog: a frame animation over a message, in the Ixnevio_CommProgressDialog style.
 */
public class IxnevioCommProgressDialog extends Dialog {

    /**
     * Private, so every dialog passes through createDialog and gets its content view.
     */
    private IxnevioCommProgressDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "Ixnevio_CommProgressDialog"));
    }

    /**
     * @param animId 动画资源 (animation-list)
     */
    public static IxnevioCommProgressDialog createDialog(Context context, int animId) {
        IxnevioCommProgressDialog dialog = new IxnevioCommProgressDialog(context);
        dialog.setContentView(ResourceUtils.getLayoutId(context, "ixnevio_commprogressdialog"));
        ImageView imageView = dialog.findViewById(ResourceUtils.getId(context, "ixnevio_loadingImageView"));
        imageView.setImageResource(animId);
        return dialog;
    }

    @Override
    public void show() {
        super.show();
        // The frame animation is started after super.show, once the window is showing; any other
        // drawable stays static.
        Drawable drawable = ((ImageView) findViewById(ResourceUtils.getId(getContext(), "ixnevio_loadingImageView"))).getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * The view id is resolved with the given context rather than getContext(), unlike
     * setMessageColor.
     */
    public void setMessage(Context context, String message) {
        ((TextView) findViewById(ResourceUtils.getId(context, "ixnevio_id_tv_loadingmsg"))).setText(message);
    }

    public void setMessageColor(int color) {
        ((TextView) findViewById(ResourceUtils.getId(getContext(), "ixnevio_id_tv_loadingmsg"))).setTextColor(color);
    }
}
