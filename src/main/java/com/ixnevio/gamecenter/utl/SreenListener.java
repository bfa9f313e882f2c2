package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Listens for the screen's cutout (notch) once the window is laid out.
 */
public class SreenListener {

    public interface HandlerCallBack {
        void successCallBack(String result);
    }

    /**
     * One listener at a time: onStartNotchScreen replaces the callback, onCloseNotchScreen drops it.
     */
    public static class HandlerUtils {

        private static HandlerCallBack callBack;

        /**
         * The size is read on the activity's UI thread after the next layout and handed over as
         * {"left":..,"top":..,"right":..,"bottom":..} in pixels, all 0 without a cutout.
         */
        public static void onStartNotchScreen(final Activity activity, HandlerCallBack back) {
            callBack = back;
            final View decor = activity.getWindow().getDecorView();
            decor.post(new Runnable() {
                @Override
                public void run() {
                    HandlerCallBack current = callBack;
                    if (current == null) {
                        return;
                    }
                    int left = 0, top = 0, right = 0, bottom = 0;
                    WindowInsets insets = decor.getRootWindowInsets();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets != null && insets.getDisplayCutout() != null) {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        left = cutout.getSafeInsetLeft();
                        top = cutout.getSafeInsetTop();
                        right = cutout.getSafeInsetRight();
                        bottom = cutout.getSafeInsetBottom();
                    }
                    current.successCallBack("{\"left\":" + left + ",\"top\":" + top + ",\"right\":" + right + ",\"bottom\":" + bottom + "}");
                }
            });
        }

        public static void onCloseNotchScreen() {
            callBack = null;
        }
    }
}
