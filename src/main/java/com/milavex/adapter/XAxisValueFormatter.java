package com.milavex.adapter;

import b.a.a.a.d.e;

import com.github.mikephil.charting.components.a_2;

import java.util.List;

public class XAxisValueFormatter implements e {
    List<String> list;

    public XAxisValueFormatter(List<String> list) {
        this.list = list;

    }

    @Override
    public String getFormattedValue(float value, a_2 axis) {
        int i = (int) value;
        if(i>=list.size()){
            i=0;
        }
        return list.get(i);

    }
}
