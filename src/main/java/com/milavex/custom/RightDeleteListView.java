package com.milavex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.HorizontalScrollView;

public class RightDeleteListView extends HorizontalScrollView {
    private int start;
    private int end;
    private VelocityTracker velocityTracker;

    public RightDeleteListView(Context context) {
        super(context);

    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass handles the event first (the scroll follows the finger, lifting it starts
        // a fling), so that the snap below overrides that fling.
        boolean handled = super.onTouchEvent(ev);
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // The down X is stored and the tracker is created once, then reused for later
                // gestures.
                start = (int) ev.getX();
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only move events are fed to the tracker.
                velocityTracker.addMovement(ev);

                break;
            case MotionEvent.ACTION_UP:
                end = (int) ev.getX();
                int distance = (start - end);
                velocityTracker.computeCurrentVelocity(1000);
                // In a leftward swipe, the row snaps open to 250 if scrolled past 120 or if the
                // leftward velocity exceeds 600 px/s. Otherwise it snaps back to 0.
                if (start > end) {
                    if (getScrollX() > 120 || -velocityTracker.getXVelocity() > 600) {
                        Log.d("走的哪","1号");
                        smoothScrollTo(250, 0);
                    } else {
                        Log.d("走的哪","2号");
                        smoothScrollTo(0, 0);
                    }
                }
                // In this branch, distance is negative because end is greater than start.
                if (start < end) {
                    if (getScrollX() < distance / 2 || velocityTracker.getXVelocity() > 600) {
                        smoothScrollTo(distance, 0);
                    } else {
                        smoothScrollTo(0, 0);
                    }
                }
                // Clearing the tracker stops samples from this gesture from carrying into the next
                // one.
                velocityTracker.clear();
                break;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down that lands on a clickable child never reaches onTouchEvent, whose first event is
        // then a move, so the down X and the tracker are set here as well.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            start = (int) ev.getX();
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public RightDeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightDeleteListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
