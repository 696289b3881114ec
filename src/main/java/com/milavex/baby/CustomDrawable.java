/*
 * Draws the pull-to-refresh indicator for PullRefreshLayout. While the user pulls, setPercent
 * grows a stroked arc toward a full circle, and offsetTopAndBottom moves it down with the pulled
 * gap. start switches to a fixed 270-degree arc that a main-thread Handler spins by reposting the
 * frame Runnable. stop clears running, removes the pending frame and resets the angle.
 */
package com.milavex.baby;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.baoyz.widget.PullRefreshLayout;
import com.baoyz.widget.RefreshDrawable;

/**
 * 下拉刷新控件：下拉时按进度画圆弧，刷新中圆弧旋转
 */
public class CustomDrawable extends RefreshDrawable {
    private static final int FRAME_DELAY = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private float percent;
    private float rotation;
    private int top;

    /**
     * Advances 10 degrees per tick and reposts itself every 16 ms only while running, so one turn
     * takes 36 ticks, about 0.6 s if frames arrive on time.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            rotation = (rotation + 10) % 360;
            invalidateSelf();
            if (running) {
                handler.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public CustomDrawable(Context context, PullRefreshLayout layout) {
        super(context, layout);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#4FC3F7"));
    }

    @Override
    public void setPercent(float percent) {
        this.percent = percent;
        invalidateSelf();
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        top += offset;
        invalidateSelf();
    }

    @Override
    public void start() {
        // The guard keeps a second start from posting a second frame chain that would double the
        // spin speed.
        if (!running) {
            running = true;
            handler.post(frame);
        }
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(frame);
        rotation = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Radius is three stroke widths. At density 2 the stroke is 12 px, so the radius is 36 px
        // and cy sits at least 48 px below bounds.top. With top at 200, the arc centres 100 px
        // down.
        float radius = 3 * paint.getStrokeWidth();
        float cx = bounds.exactCenterX();
        // 圆弧画在已拉下的空白区域中间
        float cy = bounds.top + Math.max(top / 2f, radius + paint.getStrokeWidth());
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Start angle rotation - 90 puts the arc's start at twelve o'clock when rotation is 0. A
        // percent of 0.5 gives a 180-degree arc, and values above 1 are capped at a full circle.
        float sweep = running ? 270 : 360 * Math.min(percent, 1f);
        canvas.drawArc(oval, rotation - 90, sweep, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
