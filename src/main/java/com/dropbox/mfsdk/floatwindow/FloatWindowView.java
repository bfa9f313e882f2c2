/*
 * Shows a draggable floating logo in its own window with a popup menu that opens the user centre,
 * a Facebook page or customer service in MFActivity, or signs the user out. The constructor adds
 * the view to the WindowManager and hides it, and show makes it visible and starts the auto-hide
 * timer. Touches move the window, and on release it snaps to the left or right screen edge while
 * updateDockLayout flips gravities and margins to match. A java.util.Timer posts messages to a
 * Handler, so the delayed dim, slide and menu close run on the handler's thread instead of the
 * timer thread.
 */
package com.dropbox.mfsdk.floatwindow;

import app.api.GlobalConfig;
import app.view.ResourceLookup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.floatview.LogoImageView;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.view.MFActivity;

import util.AppInfo;
import util.DensityUtil;
import util.PrefsUtil;
import util.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowView extends FrameLayout implements View.OnTouchListener {
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private float touchDownX, touchDownY;
    private Context context;
    private LogoImageView logoView;
    private FrameLayout feedbackView;
    private ImageView redDot;
    private LinearLayout menuLayout;
    private TextView accountText, changeText, fsText;
    private Timer timer;
    /**
     * True until the first show call or the unlockWhat message. Only the first show restores full
     * alpha and starts the timers.
     */
    private boolean firstShow;
    private final int hideWhat = 100;
    private final int unlockWhat = 101;
    private String warningText = "";
    /**
     * 48dp converted to pixels in the constructor. slideIcon moves the logo by half of it, for
     * example 144 px at density 3 gives a 72 px slide.
     */
    private int scrollStep = 0;
    /**
     * Updated on every touch release. It decides which way the logo slides, which dock layout
     * applies and where x lands after rotation.
     */
    private boolean atRightEdge = false;
    private FrameLayout floatView;
    private TimerTask hideTask;
    /**
     * Set by a move past the 3 px threshold and cleared on the next ACTION_DOWN. The root click
     * listener reads it so that the end of a drag does not toggle the menu.
     */
    private boolean dragging;
    /**
     * Set when a hide task is scheduled and cleared by the first hideWhat the handler acts on, so
     * the repeating task dims and slides the icon only once.
     */
    private boolean hidePending;
    private int screenWidth, screenHeight;

    public FloatWindowView(Context context) {
        super(context);
        firstShow = true;
        initWindow(context);
        // initWindow has already run and posted a hideWhat message, but the handler ignores it
        // because hidePending is still false, so these values are not needed before this point.
        warningText = ResUtil.getString(context, "warn_notice");
        scrollStep = DensityUtil.dpToPx(context, 48.0F);
    }

    /**
     * Partly scrolls the logo's content off the docked edge: a negative scroll on the right edge
     * shifts it right, and a positive one on the left edge shifts it left. resetScroll undoes this
     * on the next touch down.
     */
    private void slideIcon() {
        if (atRightEdge) {
            logoView.scrollBy(-scrollStep / 2, 0);
        } else {
            logoView.scrollBy(scrollStep / 2, 0);
        }
    }

    private void resetScroll() {
        logoView.scrollTo(0, 0);
    }

    /**
     * Replaces any pending hide task with a fresh one, so each touch release restarts the 6 second
     * countdown instead of adding a second task.
     */
    private void scheduleAutoHide() {
        hidePending = true;
        // Cancel any existing hide task first
        if (hideTask != null) {
            try {
                hideTask.cancel();
                hideTask = null;
            } catch (Exception e) {
            }
        }
        // Create the new hide task
        hideTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = hideWhat;
                handler.sendMessage(msg);
            }
        };
        if (hidePending) {
            // The first run comes after 6 s and then repeats every 3 s. Once the handler clears
            // hidePending, the repeats post messages that do nothing until cancelAutoHide removes
            // the task.
            timer.schedule(hideTask, 6000, 3000);
        }
    }

    /**
     * Does nothing if the view is already visible. After the first call only the visibility
     * changes, and alpha stays as the last touch or hide left it.
     */
    public void show() {
        if (this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
            if (firstShow) {
                layoutParams.alpha = 1.0f;
                windowManager.updateViewLayout(this, layoutParams);

                scheduleAutoHide();

                firstShow = false;
                // Clears firstShow again after 3 s through the handler. firstShow was already set
                // false above, so this message only repeats that state.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(unlockWhat);
                    }
                }, 3000);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the display size again because width and height swap on rotation, and the release
        // snap uses screenWidth to find the middle.
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        int x = layoutParams.x;
        int y = layoutParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // A right-docked icon is moved to the new width, for example from x 1080 to 1920
                // after rotating to landscape. A left-docked icon keeps its x and y, and both
                // orientations apply the same rule.
                if (atRightEdge) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = y;
                } else {
                    layoutParams.x = x;
                    layoutParams.y = y;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (atRightEdge) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = y;
                } else {
                    layoutParams.x = x;
                    layoutParams.y = y;
                }
                break;
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Removes the view from the window.
     */
    private void removeFromWindow() {
        try {
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        cancelAutoHide();
        // Raw coordinates are screen positions and are used to move the window. getX and getY are
        // relative to the view and hold the grab offset.
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                resetScroll();
                layoutParams.alpha = 1.0f;
                windowManager.updateViewLayout(this, layoutParams);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = event.getX();
                final float curY = event.getY();
                final float deltaX = Math.abs(touchDownX - curX);
                final float deltaY = Math.abs(touchDownY - curY);
                // A move counts as a drag once the finger has moved more than 3 px on either axis.
                // Smaller jitter leaves dragging false, so the click still toggles the menu.
                if (deltaX > 3.0f || deltaY > 3.0f) {
                    dragging = true;
                    // Subtracting the grab offset keeps the finger over the same point of the
                    // icon. For example, a raw x of 500 with a touch down at x 20 places the
                    // window at x 480.
                    layoutParams.x = (int) (x - touchDownX);
                    layoutParams.y = (int) (y - touchDownY);
                    windowManager.updateViewLayout(this, layoutParams);
                    // Any real drag closes the popup menu.
                    menuLayout.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Snaps to whichever half the window's left edge is in. With screenWidth 1080, an
                // x of 600 is at least 540, so it docks right at x 1080, and an x of 300 docks
                // left at x 0.
                final int parentWidth = screenWidth / 2;
                int topX = layoutParams.x;

                if (topX >= parentWidth) {
                    layoutParams.x = screenWidth;
                    atRightEdge = true;
                    logoView.dockRight();
                } else if (topX < parentWidth) {
                    atRightEdge = false;
                    layoutParams.x = 0;
                    logoView.dockLeft();
                }

                updateDockLayout(atRightEdge);

                // Every release restarts the auto-hide countdown, which cancelAutoHide stopped at
                // the start of this touch.
                scheduleAutoHide();

                windowManager.updateViewLayout(this, layoutParams);
                touchDownY = touchDownX = 0;
                break;
        }
        // Returning false lets the view's own touch handling run, so the click listener on the
        // root view still fires on release.
        return false;
    }

    private void cancelAutoHide() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this view. Field initializers run right after super, so it exists before initWindow
     * calls hide.
     */
    final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case hideWhat:
                    if (!hidePending) {
                        break;
                    }
                    hidePending = false;
                    slideIcon();
                    // Dims the window to 70% after the icon slides toward the edge. The next
                    // ACTION_DOWN sets alpha back to full.
                    layoutParams.alpha = 0.7f;
                    windowManager.updateViewLayout(FloatWindowView.this, layoutParams);
                    updateDockLayout(atRightEdge);

                    menuLayout.setVisibility(View.GONE);
                    break;

                case unlockWhat:
                    // Sent 3 s after the first show. It only resets the first-show flag.
                    firstShow = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /***
     * Customer service page
     */
    protected void openCustomerService() {
        // With an empty customer URL only a toast with the warn_notice string is shown. Otherwise
        // MFActivity is started with the "V" and "R" extras, and this view hides.
        if (!RemoteRequestUrl.customerUrl().equals("")) {
            String token = PrefsUtil.getInstance(context).getString("token");
            Intent intent = new Intent(getContext(), MFActivity.class);
            // The csCtrl flag chooses between two query strings: "0" sends the saved token, and
            // any other value sends app name, server, role, uid and username from GlobalConfig.
            if ("0".equals(app.model.GlobalConfig.csCtrl)) {
                intent.putExtra("V", 102);
                intent.putExtra("R", RemoteRequestUrl.customerUrl() + "?app_id=" + MF.mfContext.appId + "&token=" + token + "&device_type=0");
            } else {
                intent.putExtra("V", 1021);
                intent.putExtra("R", RemoteRequestUrl.customerUrl() + "?app_id=" + MF.mfContext.appId + "&app_name=" + AppInfo.getAppName(getContext())
                        + "&sname=" + GlobalConfig.serverName + "&role=" + GlobalConfig.role + "&uid=" + GlobalConfig.uuid + "&username=" + GlobalConfig.username);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
            this.hide();
        } else {
            Toast.makeText(MF.mContext, warningText, Toast.LENGTH_SHORT).show();

        }
    }

    /***
     * Facebook page
     */
    protected void openFacebookPage() {
        // Same pattern as the customer page, but the URL is passed on unchanged.
        if (!RemoteRequestUrl.FB_Page.equals("")) {
            Intent intent = new Intent(getContext(), MFActivity.class);

            intent.putExtra("V", 102);
            intent.putExtra("R", RemoteRequestUrl.FB_Page);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
            this.hide();
        } else {
            Toast.makeText(MF.mContext, warningText, Toast.LENGTH_SHORT).show();
        }
    }

    /***
     * User Center
     */
    protected void openUserCenter() {
        if (!RemoteRequestUrl.User_Center.equals("")) {
            String token = PrefsUtil.getInstance(MF.mContext).getString("token");

            Intent intent = new Intent(getContext(), MFActivity.class);
            intent.putExtra("V", 102);
            // The token comes from preferences through MF.mContext, while openCustomerService
            // reads it through the context stored at construction.
            intent.putExtra("R", RemoteRequestUrl.User_Center + "?token=" + token + "&device_type=0&app_id=" + MF.mfContext.appId);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
            this.hide();
        } else {
            Toast.makeText(MF.mContext, warningText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates the float layout, looks up every child by resource name through ResourceLookup, and
     * wires the menu items. Each item closes the menu, and the feedback item also clears the red
     * dot.
     */
    private View createContentView(final Context context) {
        View view = LayoutInflater.from(context).inflate(ResourceLookup.getLayoutId(context, "mf_widget_float_view"), null);
        floatView = (FrameLayout) view.findViewById(ResourceLookup.getViewId(context, "mf_float_view"));
        logoView = (LogoImageView) view.findViewById(ResourceLookup.getViewId(context, "mf_float_view_icon_imageView"));
        // Swaps in a different logo drawable when the IsChessClass flag is set.
        if (RemoteRequestUrl.IsChessClass) {
            logoView.setImageResource(ResourceLookup.getDrawableId(context, "bz_logo"));
        }

        menuLayout = (LinearLayout) view.findViewById(ResourceLookup.getViewId(context, "ll_menu"));

        accountText = (TextView) view.findViewById(ResourceLookup.getViewId(context, "tv_account"));
        accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.GONE);
                FloatWindowView.this.openUserCenter();
            }
        });
        fsText = (TextView) view.findViewById(ResourceLookup.getViewId(context, "tv_fs"));
        fsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindowView.this.openFacebookPage();
                menuLayout.setVisibility(View.GONE);
            }
        });

        redDot = (ImageView) view.findViewById(ResourceLookup.getViewId(context, "feedback_red_message"));
        feedbackView = (FrameLayout) view.findViewById(ResourceLookup.getViewId(context, "tv_feedback"));
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindowView.this.openCustomerService();
                menuLayout.setVisibility(View.GONE);
                FloatWindowView.this.setRedDotVisible(false);
            }
        });

        changeText = (TextView) view.findViewById(ResourceLookup.getViewId(context, "tv_change"));
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindowView.this.signOut();
                menuLayout.setVisibility(View.GONE);
            }
        });

        // Touch and click listeners sit on the inflated root, so dragging and the menu toggle both
        // start from the same view.
        view.setOnTouchListener(this);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dragging) {
                    if (menuLayout.getVisibility() == View.VISIBLE) {
                        menuLayout.setVisibility(View.GONE);
                    } else {
                        menuLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Measuring with zero specs, which means UNSPECIFIED, gives the root a size before the
        // first layout pass.
        view.measure(0, 0);
        setRedDotVisible(false);
        return view;
    }

    /**
     * Order matters here. windowManager, screen size and layoutParams are set before the content
     * view is built, and the view is added to the window before hide changes its visibility.
     */
    private void initWindow(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        layoutParams = new WindowManager.LayoutParams();
        // An application-level window with FLAG_NOT_FOCUSABLE, so key input keeps going to the
        // window underneath. The legacy flag also requests a translucent navigation bar.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        if (GlobalConfig.useLegacyFlags) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        @SuppressWarnings("deprecation")
        int height = windowManager.getDefaultDisplay().getHeight();
        screenHeight = height;
        layoutParams.x = 0;
        // Starts docked at the left edge halfway down the screen, for example y 960 on a 1920 px
        // tall display.
        layoutParams.y = height / 2;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        addView(createContentView(context));
        windowManager.addView(this, layoutParams);
        timer = new Timer();
        // The window is added right away but stays hidden until show is called.
        this.hide();
    }

    /***
     * Sign Out
     */
    private void signOut() {
        MF.signOff(context);
    }

    /**
     * Hides the view and posts hideWhat, then cancels the task. The posted message still runs
     * later and, if a hide was pending, dims the icon, slides it and closes the menu.
     */
    public void hide() {
        this.setVisibility(View.GONE);

        final Message msg = handler.obtainMessage();
        msg.what = hideWhat;
        handler.sendMessage(msg);

        cancelAutoHide();
    }


    /**
     * INVISIBLE instead of GONE keeps the dot's space, so the layout does not shift when it
     * toggles. The logo is also told about the dot state.
     */
    public void setRedDotVisible(boolean show) {
        logoView.setIsShowDot(show);
        if (show) {
            redDot.setVisibility(VISIBLE);
        } else {
            redDot.setVisibility(INVISIBLE);
        }
        invalidate();
    }

    /**
     * Right docking sets the logo and container gravity to the right and puts the 52dp margin on
     * the right of the change item. Left docking sets the gravity to the left, zeroes the logo
     * margins and puts the 52dp margin on the left of the account item.
     */
    private void updateDockLayout(boolean atRight) {
        if (atRight) {
            FrameLayout.LayoutParams logoLp = (FrameLayout.LayoutParams) logoView.getLayoutParams();
            logoLp.gravity = Gravity.RIGHT;
            logoView.setLayoutParams(logoLp);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatView.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            floatView.setLayoutParams(params);

            // Converts dp to pixels with the display density. For example, at density 2 this gives
            // 8 px, and the 52dp margin gives 104 px.
            final int smallMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());

            final int largeMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, context.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams accountLp = (LinearLayout.LayoutParams) accountText.getLayoutParams();
            accountLp.rightMargin = smallMargin;
            accountLp.leftMargin = smallMargin;
            accountText.setLayoutParams(accountLp);

            LinearLayout.LayoutParams changeLp = (LinearLayout.LayoutParams) changeText.getLayoutParams();
            changeLp.rightMargin = largeMargin;
            changeLp.leftMargin = smallMargin;
            changeText.setLayoutParams(changeLp);
        } else {
            FrameLayout.LayoutParams logoLp = (FrameLayout.LayoutParams) logoView.getLayoutParams();
            logoLp.setMargins(0, 0, 0, 0);
            logoLp.gravity = Gravity.LEFT;
            logoView.setLayoutParams(logoLp);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatView.getLayoutParams();
            params.gravity = Gravity.LEFT;
            floatView.setLayoutParams(params);

            final int smallMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());

            final int largeMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, context.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams accountLp = (LinearLayout.LayoutParams) accountText.getLayoutParams();
            accountLp.rightMargin = smallMargin;
            accountLp.leftMargin = largeMargin;
            accountText.setLayoutParams(accountLp);

            LinearLayout.LayoutParams changeLp = (LinearLayout.LayoutParams) changeText.getLayoutParams();
            changeLp.rightMargin = smallMargin;
            changeLp.leftMargin = smallMargin;
            changeText.setLayoutParams(changeLp);
        }
    }

    /**
     * Hides the view, removes it from the window, cancels the task and stops the timer thread. The
     * timer cannot be reused after cancel, so it is set to null.
     */
    public void destroy() {
        this.hide();
        removeFromWindow();
        cancelAutoHide();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            // Drops the hideWhat message that hide just posted, so the handler does not update the
            // layout of a view that has been removed.
            handler.removeMessages(hideWhat);
        } catch (Exception e) {
        }
    }
}
