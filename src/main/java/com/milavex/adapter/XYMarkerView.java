package com.milavex.adapter;

import android.content.Context;
import android.widget.TextView;

import b.a.a.a.d.e;
import b.a.a.a.e.d;
import b.a.a.a.k.g;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.milavex.baby.R;

import java.text.DecimalFormat;

/**
 * Custom implementation of the MarkerView.
 */
public class XYMarkerView extends MarkerView {
    private TextView tvContent;
    private e xAxisValueFormatter;
    private DecimalFormat format;

    public XYMarkerView(Context context, e xAxisValueFormatter) {
        super(context, R.layout.custom_marker_view);
        this.xAxisValueFormatter = xAxisValueFormatter;
        tvContent = (TextView) findViewById(R.id.tvContent);
        format = new DecimalFormat("###.000");
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, d highlight) {

        tvContent.setText( "x："+ xAxisValueFormatter.getFormattedValue(e.e(), null)+ "，y："+format.format(e.c()));
        super.refreshContent(e, highlight);
    }

    @Override
    public g getOffset() {
        return new g(-(getWidth() / 2), -getHeight());
    }
}
