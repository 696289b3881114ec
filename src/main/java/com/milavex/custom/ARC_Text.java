/*
 * Draws hour labels along the bottom of the view, splitting its width into 288 equal slots,
 * labelling every 24th slot and right-aligning a closing 24:00 label.
 */
package com.milavex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ARC_Text extends View {
    private Paint paint;
    private float perX;
    private float width;
    private float height;
    public ARC_Text(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setTextSize(25);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        width= getWidth();
        height  = getHeight();
        perX = width / 288;    //每一个点在X轴方向移动的距离
        for (int i =0;i<288;i++){
            // Labels fall at i = 0, 24, …, 264, and i/12 gives the even hours 0 to 22. With width
            // 576, perX is 2, so i = 24 puts "2:00" at x = 48.
            if (i % 24 == 0)
                canvas.drawText(String.valueOf(i/12)+":00", i*perX, height-5, paint);
        }
       // The text width is subtracted from the view width so that the last label's right edge
       // meets the view's right edge.
       canvas.drawText(String.valueOf(24)+":00", width-paint. measureText("24:00"), height-5, paint);
    }

    public ARC_Text(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
