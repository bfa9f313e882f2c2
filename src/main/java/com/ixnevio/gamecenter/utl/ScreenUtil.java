package com.ixnevio.gamecenter.utl;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures in pixels.
 */
public class ScreenUtil {

    /**
     * @return 屏幕宽高 {width, height}
     */
    public static int[] getScreentSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
