/*
 * Resizes an activity's content view to the visible window area whenever a global layout changes
 * that area. attach builds an instance that only the layout listener it registers holds. The
 * activity must already have its content set, because the constructor reads the first child of
 * android.R.id.content.
 */
package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;

public class LayoutResizer {

    private Activity activity;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private int previousHeight;

    private LayoutResizer(Activity activity) {
        this.activity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayout();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustLayout() {
        int currentHeight = getVisibleHeight();
        if (currentHeight != previousHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - currentHeight;
            // With a root of 2000 px and a visible height of 1400 px, the difference of 600
            // exceeds 500, so the content shrinks to 1400 px; a difference of 500 or less restores
            // the full 2000 px and calls MF.hideNav.
            if (heightDifference > (rootViewHeight / 4)) {
                contentParams.height = rootViewHeight - heightDifference;
            } else {
                contentParams.height = rootViewHeight;
                MF.hideNav(activity);
            }
            contentView.requestLayout();

            // previousHeight starts at 0, so the first layout with a nonzero visible height runs
            // the adjustment.
            previousHeight = currentHeight;
        }
    }

    public static void attach(Activity activity) {
        new LayoutResizer(activity);
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
