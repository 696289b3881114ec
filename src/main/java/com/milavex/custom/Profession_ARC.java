/*
 * Plots temperature and humidity histories as two line series, purple and blue, over 288
 * horizontal slots. setdata stores the list and requests a redraw. onDraw walks neighbouring pairs
 * of readings, turns each measure time into a slot number by dividing by 300000 and each reading
 * into a Y by linear scaling, and joins a pair only when their times are at most 300000 apart.
 */
package com.milavex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.milavex.HTTPBEAN.Result_GetHistoryDataList;

import java.util.List;

public class Profession_ARC extends View {
    private Paint paint;
    private Paint paintw;
    private Path path;
    private float perX;
    private float width;
    private float height;
    List<Float> data;
    List<Float> data_wit;
    List<Result_GetHistoryDataList.DataBean> datalist;
    public static final int POINTNUM = 288;
    final float MAX_HOT = 42;
    final float MIN_HOT = 34;
    final float MAX_WIT = 100;
    final float MIN_WIT = 20;

    public Profession_ARC(Context context) {
        super(context);
        init();
    }

    //计算绘图Y坐标
    public float calculateY(float value) {
        // Temperature 42 maps to the top edge and 34 to the bottom. With height 400, a reading of
        // 38 gives 200. Readings outside 34 to 42 fall outside the view.
        return height * (MAX_HOT - value) / (MAX_HOT - MIN_HOT);    //用高度乘以百分比，得到距离Y的距离，减去所需数据值得到偏移Y坐标
    }

    public float calculateY_wit(float value) {
        // Humidity uses the same scaling: 100 maps to 0, 20 to the height, and 60 to half the
        // height.
        return height * (MAX_WIT - value) / (MAX_WIT - MIN_WIT);
    }


    public void init() {
        path = new Path();
        paint = new Paint();
        paint.setColor(Color.parseColor("#8559C8"));
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        paintw = new Paint();
        paintw.setColor(Color.parseColor("#1890FF"));
        paintw.setStrokeWidth(3);
        paintw.setStyle(Paint.Style.STROKE);
        paintw.setAntiAlias(true);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        perX = width / POINTNUM;    //每一个点在X轴方向移动的距离
        float pre_Y, next_Y;
        float pre_Y_wit, next_Y_wit;

        // A null or empty list draws nothing. A list with one reading also draws nothing, because
        // each step needs a following reading.
        if (datalist == null || datalist.size() == 0)
            return;
        // The loop stops one short of the end because each step reads element i + 1.
        for (int i = 0; i < datalist.size() - 1; i++) {
            Log.d("获得数据", "" + datalist.get(i).getMeasureTime()/300000L);
            long preMeasureTime = datalist.get(i).getMeasureTime();
            // Integer division turns the time into a slot number, so 600000 becomes slot 2. The x
            // position is then slot times perX.
            long preMeasureX = preMeasureTime / 300000L;
            float preMeasureWit = (float) datalist.get(i).getHumidity();
            float preMeasureHot = (float) datalist.get(i).getTemperature();
            long nextMeasureTime = datalist.get(i + 1).getMeasureTime();
            long nextMeasureX = nextMeasureTime / 300000L;
            float nextMeasureWit = (float) datalist.get(i + 1).getHumidity();
            float nextMeasureHot = (float) datalist.get(i + 1).getTemperature();

            //相邻且间隔不超过5分钟的点才连线
            if(nextMeasureTime-preMeasureTime<=300000L) {
                //分别通过数据值所占的百分比计算绘制的Y坐标
                pre_Y = calculateY(preMeasureHot);
                next_Y = calculateY(nextMeasureHot);
                pre_Y_wit = calculateY_wit(preMeasureWit);
                next_Y_wit = calculateY_wit(nextMeasureWit);

                // Both series share the same X values but use separate Y scales and separate
                // paints.
                canvas.drawLine(preMeasureX * perX, pre_Y, nextMeasureX * perX, next_Y, paint);
                canvas.drawLine(preMeasureX * perX, pre_Y_wit, nextMeasureX * perX, next_Y_wit, paintw);
            }

        }
    }

    /**
     * Passing null here leaves the chart blank on the next draw.
     */
    public void setdata( List<Result_GetHistoryDataList.DataBean> datalist) {
        this.datalist = datalist;
        invalidate();
    }

    public Profession_ARC(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Profession_ARC(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
