/*
 * Draws the floating button's image and, after setIsShowDot(true), a red circle on top of it in
 * the upper corner away from the docked edge. Every setter calls invalidate, so onDraw repaints
 * with the new state.
 */
package com.dropbox.mfsdk.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 悬浮按钮的图标：停靠在左边或右边，未读消息时在朝向屏幕内侧的上角画一个红点。
 */
public class LogoImageView extends ImageView {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showDot = false;
    private boolean atRight = false;

    public LogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.RED);
    }

    public void setIsShowDot(boolean show) {
        showDot = show;
        invalidate();
    }

    public void dockLeft() {
        atRight = false;
        invalidate();
    }

    public void dockRight() {
        atRight = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super draws the image first, so the dot lands on top of it.
        super.onDraw(canvas);
        if (!showDot) return;
        // 靠右时点在左上角，靠左时点在右上角
        float radius = getWidth() / 8f;
        // The radius is an eighth of the width: a view 64 px wide gives radius 8, so the centre is
        // (8, 8) when docked right and (56, 8) when docked left.
        float cx = atRight ? radius : getWidth() - radius;
        canvas.drawCircle(cx, radius, radius, dotPaint);
    }
}
