/*
 * Keeps at most one FloatWindowView together with the Context it was built on. show builds or
 * reuses that view, while hide and isShowing act on it. updateBadges records the red-dot state, so
 * a view built later starts with the right dot.
 */
package com.dropbox.mfsdk.floatview;

import android.content.Context;
import android.view.View;

import com.dropbox.mfsdk.floatwindow.FloatWindowView;

/**
 * 单Activity模式下的悬浮按钮：不用服务，直接把FloatWindowView挂在传入的Activity窗口上。
 * 换了Activity就重建；红点状态保留下来，重建后照样显示。
 */
public class FloatManager {
    private static FloatManager instance;

    private FloatWindowView floatView;
    private Context hostContext;
    private boolean dotShown;

    public static FloatManager getInstance() {
        if (instance == null) {
            instance = new FloatManager();
        }
        return instance;
    }

    public void show(Context context) {
        // The context is compared by reference, so any other Activity, even one of the same class,
        // gets a new view, and the old view is destroyed first.
        if (floatView == null || hostContext != context) {
            if (floatView != null) {
                floatView.destroy();
            }
            hostContext = context;
            floatView = new FloatWindowView(context);
            floatView.setRedDotVisible(dotShown);
        }
        floatView.show();
    }

    public void hide() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    public boolean isShowing() {
        return floatView != null && floatView.getVisibility() == View.VISIBLE;
    }

    /**
     * 悬浮按钮上的红点跟随未读总数。
     */
    public void updateBadges(boolean total, boolean customerService, boolean gameHub) {
        // The state is kept even when no view exists yet, so the next show applies it to the new
        // view.
        dotShown = total;
        if (floatView != null) {
            floatView.setRedDotVisible(total);
        }
    }
}
