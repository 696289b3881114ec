/*
 * Draws a dial of 81 short bars spread over a 240-degree arc, colouring bars from the first in
 * proportion to progress out of maxProgress. setProgress stores the value and triggers a redraw.
 * setAnimator starts an animator, which is ended when the view leaves the window.
 */
package com.milavex.custom;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GreenKD extends View {
    /**
     * This field is static, so the step angle between bars is shared by every instance.
     */
    private static float mGraduationAngle = 3f;
    private static final int SCALE_COUNT = 80;
    private ObjectAnimator animator;
    //大刻度尺的宽度
    private int mGraduationWidth = 22;
    //大刻度尺的高度
    private int mGraduationHeight = 4;
    //大刻度尺圆角
    private int mGraduationRadius=0;
    //大刻度尺码选中颜色
    private int mGraduationSelColor = Color.parseColor("#1CCA23");
    //大刻度尺默认颜色
    private int mGraduationColor = Color.parseColor("#B8E0BA");
    float progress = 0;
    int maxProgress = 80;
    Paint mPaint = new Paint();
    Paint mPaintText = new Paint();
    public GreenKD(Context context) {
        super(context);
    }

     public GreenKD(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

     public GreenKD(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.end(); // stop animation
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int height = this.getHeight();
        int width = this.getWidth();
        // Both axes use half the content width, so the dial's centre is placed inside a square as
        // wide as the view.
        canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight()) / 2,
                (getWidth() - getPaddingLeft() - getPaddingRight()) / 2);
        // The first bar points at -210 degrees. After 81 bars 3 degrees apart the last one sits at
        // +30 degrees, so the dial sweeps 240 degrees with its gap at the bottom.
        canvas.rotate(-210);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mGraduationHeight/2);
        mPaintText.setTextSize(30);
        mPaintText.setColor(Color.parseColor("#8E8E93"));
        // Each bar lies along the rotated x axis. Its outer end is at half the view width from the
        // origin and it runs 22 px inward, so the bars radiate out to a circle of radius width/2.
        RectF rect = new RectF(getWidth() / 2 - mGraduationWidth, 0, getWidth() / 2, mGraduationHeight);
        // The inclusive bound draws SCALE_COUNT + 1 bars, 81 in all.
        for(int i =0;i<=SCALE_COUNT;i++){
            mPaint.setColor(mGraduationColor);
            // The number of ticks coloured is progress*80/maxProgress, truncated. With maxProgress
            // 80, progress 40 colours 40 ticks; progress 0 colours none.
            if(i<(int)((progress*SCALE_COUNT)/maxProgress)) mPaint.setColor(mGraduationSelColor);
            canvas.drawRoundRect(rect, mGraduationRadius, mGraduationRadius, mPaint);
            canvas.rotate(mGraduationAngle);
        }
        canvas.rotate(mGraduationAngle/2);
        canvas.save();
        canvas.restore();
     }

    /**
     * Starts the animator at once and keeps it so that onDetachedFromWindow can end it.
     */
    public void setAnimator(ObjectAnimator animator) {
       this.animator = animator;
        animator.start();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
