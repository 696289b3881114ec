/*
 * Draws a green arc whose sweep is the progress value in degrees. It uses the same inset rect and
 * 150-degree start as Hot_Bottom. setProgress stores the sweep and requests a redraw.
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

import androidx.annotation.Nullable;

public class Hot_DataARC extends View {
    private ObjectAnimator animator;
    private Paint paint;
    private RectF rectF;
    private int width;
    private int height;
    private float perTime;
    private float durationtime = 2000;
    private float progress;



    public Hot_DataARC(Context context) {
        super(context);
        init();

    }


    public void init() {
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(21);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        width = getWidth();
        height = getHeight();
        rectF = new RectF(20, 20, width - 20, height - 20);
        // progress is used directly as the sweep in degrees. For example, 120 draws from 150 to
        // 270 degrees, which reaches the top of the oval, and 0 draws nothing visible.
        canvas.drawArc(rectF, 150, progress, false, paint);

        super.onDraw(canvas);
    }


    public void setProgress(float progress) {
        this.progress = progress;
        // When progress is 0 this float division gives infinity rather than throwing.
        perTime = durationtime/this.progress;


        invalidate();
    }

    public Hot_DataARC(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public Hot_DataARC(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
