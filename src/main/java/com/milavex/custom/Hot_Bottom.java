/*
 * Draws a fixed grey track arc that starts at 150 degrees and sweeps 240 degrees, ending at 30
 * degrees and leaving a gap at the bottom. It is inset 20 px from each edge and stroked 20 px wide
 * with round caps.
 */
package com.milavex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class Hot_Bottom extends View {

    private Paint paint;
    private RectF rectF;
    private int width;
    private int height;

    public Hot_Bottom(Context context) {
        super(context);
        init();

    }


    public void init() {
        paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);
        // The 20 px stroke is centred on the arc path, so with the 20 px inset the stroke's outer
        // edge just touches the view bounds.
        paint.setStrokeWidth(20);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        width = getWidth();
        height = getHeight();
        rectF = new RectF(20, 20, width - 20, height - 20);
        // The rect is rebuilt on every draw, so the arc follows any change in the view's size.
        canvas.drawArc(rectF, 150, 240, false, paint);
        super.onDraw(canvas);
    }

    public Hot_Bottom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Hot_Bottom(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
