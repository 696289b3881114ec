/*
 * Chart marker showing the highlighted entry's x as a label from the supplied axis formatter and
 * its y to three decimals. It is drawn centred above the touched point.
 */
package com.milavex.adapter;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.milavex.baby.R;

import java.text.DecimalFormat;

/**
 * Custom implementation of the MarkerView.
 */
public class XYMarkerView extends MarkerView {
    private TextView tvContent;
    private IAxisValueFormatter xAxisValueFormatter;
    private DecimalFormat format;

    public XYMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.custom_marker_view);
        this.xAxisValueFormatter = xAxisValueFormatter;
        tvContent = (TextView) findViewById(R.id.tvContent);
        // "###.000" always prints three decimals and needs no integer digit, so 1.5 shows as
        // "1.500" and 0.25 as ".250".
        format = new DecimalFormat("###.000");
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // The axis argument is passed as null, so the supplied formatter must not rely on it.
        tvContent.setText( "x："+ xAxisValueFormatter.getFormattedValue(e.getX(), null)+ "，y："+format.format(e.getY()));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height puts the marker's bottom
        // centre on the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
