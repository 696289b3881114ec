// Stand-in for baoyz's PullRefreshLayout; the class comment says what it does.
package com.baoyz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for baoyz's PullRefreshLayout: a layout around one scrolling child. Dragging down
 * while the child is at its top pulls the child down, showing the refresh drawable above it;
 * letting go past the refresh distance starts refreshing and calls OnRefreshListener.onRefresh.
 * setRefreshing(true) shows the refreshing state without calling the listener.
 */
public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final int refreshDistance;
    private OnRefreshListener listener;
    private RefreshDrawable refreshDrawable;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private int offset;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshDrawable(RefreshDrawable drawable) {
        if (refreshDrawable != null) {
            refreshDrawable.setCallback(null);
        }
        refreshDrawable = drawable;
        drawable.setCallback(this);
        drawable.setBounds(0, 0, getWidth(), refreshDistance);
        invalidate();
    }

    public void setRefreshing(boolean refreshing) {
        setRefreshing(refreshing, false);
    }

    private void setRefreshing(boolean refreshing, boolean notify) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            moveTo(refreshDistance);
            if (refreshDrawable != null) {
                refreshDrawable.setPercent(1f);
                refreshDrawable.start();
            }
            if (notify && listener != null) {
                listener.onRefresh();
            }
        } else {
            if (refreshDrawable != null) {
                refreshDrawable.stop();
            }
            moveTo(0);
        }
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPull() {
        View target = getTarget();
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float pulled = ev.getY() - downY;
                if (!dragging && pulled > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    int target = (int) Math.max(0, Math.min(pulled * DRAG_RATE, refreshDistance * 2));
                    moveTo(target);
                    if (refreshDrawable != null) {
                        refreshDrawable.setPercent(Math.min(1f, target / (float) refreshDistance));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                if (release && offset >= refreshDistance) {
                    setRefreshing(true, true);
                } else {
                    moveTo(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Moves the content to the given distance below the top, and the drawable with it. */
    private void moveTo(int newOffset) {
        // Offsets change at once in this stub; baoyz's PullRefreshLayout animates the content to
        // the refresh position or back to the top after a release or setRefreshing.
        int delta = newOffset - offset;
        offset = newOffset;
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(offset);
        }
        if (refreshDrawable != null && delta != 0) {
            refreshDrawable.offsetTopAndBottom(delta);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (refreshDrawable != null) {
            refreshDrawable.setBounds(0, 0, w, refreshDistance);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (refreshDrawable != null && offset > 0) {
            refreshDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == refreshDrawable || super.verifyDrawable(who);
    }
}
