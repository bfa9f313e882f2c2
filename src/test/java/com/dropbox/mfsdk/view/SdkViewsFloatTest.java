/*
 * Robolectric tests of the floating button that appears after login, in its two hosts:
 * FloatManager when single-activity mode is on, and MF.mFloatViewService when it is off. Each test
 * logs in, reads the host's private floatView by reflection into fw, and seeds the server's unread
 * counts so the red dot shows. It then drives the button with clicks and synthetic drags. Every
 * helper reads fw, so fw must be set before any of them is called.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.floatview.FloatManager;
import com.dropbox.mfsdk.floatwindow.FloatWindowView;
import com.dropbox.mfsdk.request.RemoteRequestUrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.api.GlobalConfig;
import util.PrefsUtil;

public class SdkViewsFloatTest extends ViewTestBase {

    private FloatWindowView fw;

    private View v(String name) {
        return fw.findViewById(id(name));
    }

    /** The poll enterGame starts answers the unread count the server holds for the user. */
    private void unread(int cs, int hub) throws Exception {
        // Both counts are written on the logged-in account before enterGame, because the poll
        // reads them from the server. unread(2, 0) and unread(0, 1) each end with the dot visible.
        server.accounts.get(GlobalConfig.username).msgCs = cs;
        server.accounts.get(GlobalConfig.username).msgHub = hub;
        sdk.enterGame(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> v("feedback_red_message").getVisibility() == View.VISIBLE);
    }

    /**
     * Consumes the next activity the game started and checks that it is an MFActivity with 102 in
     * extra V and the given URL in extra R. A second call therefore checks a later start.
     */
    private Intent opened(String url) {
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(MFActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("V", 0));
        assertEquals(url, next.getStringExtra("R"));
        return next;
    }

    /**
     * Sends down, move and up events to the button's first child over 90 ms. x goes from fromX to
     * toX while y goes from 100 to 150, so the window's final x shows where it docked.
     */
    private void drag(float fromX, float toX) {
        View content = fw.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 150, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, toX, 150, 0));
    }

    @Test
    public void singleActivityButtonDocksShowsTheDotAndRunsItsMenu() throws Exception {
        assertTrue(GlobalConfig.singleActivity);
        login();
        assertTrue(MF.isFloatShowing());
        fw = ReflectionHelpers.getField(FloatManager.getInstance(), "floatView");
        unread(2, 0);

        fw.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, v("ll_menu").getVisibility());
        v("tv_feedback").performClick();
        opened(RemoteRequestUrl.customerUrl() + "?app_id=1100&token=" + PrefsUtil.getInstance(game).getString("token") + "&device_type=0");
        assertEquals(View.INVISIBLE, v("feedback_red_message").getVisibility());
        assertFalse(MF.isFloatShowing());

        sdk.onResume(game);
        assertTrue(MF.isFloatShowing());
        // With an empty user-centre URL, the account item only toasts warn_notice and starts no
        // activity.
        RemoteRequestUrl.User_Center = "";
        v("tv_account").performClick();
        assertEquals(str("warn_notice"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // A drag ending at x=300 docks the window at the full screen width and puts the logo on
        // the right. A drag back to x=20 docks it at 0 with the logo on the left.
        drag(10, 300);
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, ((WindowManager.LayoutParams) fw.getLayoutParams()).x);
        View logo = v("mf_float_view_icon_imageView");
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) logo.getLayoutParams()).gravity);
        drag(300, 20);
        assertEquals(0, ((WindowManager.LayoutParams) fw.getLayoutParams()).x);
        assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) logo.getLayoutParams()).gravity);

        // The switch item logs out: the callback reports S4:success, the button hides and the
        // stored token becomes null.
        v("tv_change").performClick();
        await(() -> heard.contains("S4:success"));
        assertFalse(MF.isFloatShowing());
        assertNull(PrefsUtil.getInstance(game).getString("token"));
    }

    @Test
    public void serviceButtonShowsAfterLoginWithTheDotAndOpensTheFacebookPage() throws Exception {
        sdk.setSingleActivity(false);
        login();
        assertTrue(MF.mFloatViewService != null);
        fw = ReflectionHelpers.getField(MF.mFloatViewService, "floatView");
        assertEquals(View.VISIBLE, fw.getVisibility());
        unread(0, 1);

        fw.getChildAt(0).performClick();
        v("tv_fs").performClick();
        opened(RemoteRequestUrl.FB_Page);
        // In service mode the view itself toggles: it is GONE while a page is open or the game is
        // paused, and VISIBLE after resume.
        assertEquals(View.GONE, fw.getVisibility());
        sdk.onResume(game);
        assertEquals(View.VISIBLE, fw.getVisibility());
        sdk.onPause(game);
        assertEquals(View.GONE, fw.getVisibility());
    }
}
