/*
 * Maps chart x values to labels in a string list by index.
 */
package com.milavex.adapter;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.List;

public class XAxisValueFormatter implements IAxisValueFormatter {
    List<String> list;

    public XAxisValueFormatter(List<String> list) {
        this.list = list;

    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The value is truncated, so 2.7 reads label 2; indexes at or past the end fall back to
        // label 0.
        int i = (int) value;
        if(i>=list.size()){
            i=0;
        }
        return list.get(i);

    }
}
