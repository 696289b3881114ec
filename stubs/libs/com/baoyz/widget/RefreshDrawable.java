// Stand-in for PullRefreshLayout's RefreshDrawable; the class comment says what it does.
package com.baoyz.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for PullRefreshLayout's RefreshDrawable: the base of the spinner a
 * PullRefreshLayout draws in the strip above its content. Its bounds are that strip
 * (layout width x refresh distance). While pulling, the layout calls setPercent (0..1 of
 * the refresh distance) and offsetTopAndBottom (the change of the content's offset, px);
 * while refreshing, start(); when done, stop().
 */
public abstract class RefreshDrawable extends Drawable implements Animatable {
    public RefreshDrawable(Context context, PullRefreshLayout layout) {
    }

    public void setPercent(float percent) {
    }

    public void offsetTopAndBottom(int offset) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
