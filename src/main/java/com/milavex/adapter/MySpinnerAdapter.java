/*
 * Spinner adapter over a string list with custom views. The closed spinner shows the selected item
 * in 13sp dark text. The dropdown uses one layout for the first row, another for the last and a
 * third for rows between, padding each label with three spaces on both sides. Both constructors
 * hand the same list to ArrayAdapter and keep it in mTagDatas, which the view methods read.
 */
package com.milavex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milavex.baby.R;

import java.util.ArrayList;
import java.util.List;

public  class MySpinnerAdapter extends ArrayAdapter<String>{
    private List mTagDatas;
    private Context mContext;
    private TextView tv;

    public MySpinnerAdapter( Context context,  List<String> tagDatas) {
        super(context,android.R.layout.simple_spinner_item,tagDatas);
        this.mContext = context;
        this.mTagDatas = tagDatas;
    }

    //定义下拉spinner单项选择后，Spinner的显示
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing parent with attachToRoot false takes layout params from the spinner without
        // adding the view to it.
        convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(mTagDatas.get(position).toString());
        tv.setTextSize(13);
        tv.setTextColor(Color.parseColor("#232323"));
        return convertView;
    }

    //定义下拉spinner解析后数据的显示
    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater=LayoutInflater.from(mContext);
        // Position 0 is tested first, so a single item gets the top layout, not the bottom one.
        // With two items, index 0 is top, index 1 is bottom and the middle layout is never used.
        if (position==0){
            convertView=inflater.inflate(R.layout.spinnertops,parent,false);
            tv = (TextView) convertView.findViewById(R.id.text1);
            tv.setText("   "+mTagDatas.get(position)+"   ");
            tv.setTextSize(13);
        }
        else if(position==mTagDatas.size()-1){
            convertView=inflater.inflate(R.layout.spinnerbottoms,parent,false);
            tv = (TextView) convertView.findViewById(R.id.text1);
            tv.setText("   "+mTagDatas.get(position)+"   ");
            tv.setTextSize(13);

        }
        else{
            convertView=inflater.inflate(R.layout.spinnertype,parent,false);
            tv= (TextView) convertView.findViewById(R.id.text1);
            tv.setText("   "+mTagDatas.get(position)+"   ");
            tv.setTextSize(13);

        }
        return convertView;
    }

    /**
     * Raw ArrayList variant: elements of any type are shown through toString, explicitly in
     * getView and through string concatenation in getDropDownView.
     */
    public MySpinnerAdapter( Context context,  ArrayList tagDatas) {
        super(context,android.R.layout.simple_spinner_item,tagDatas);
        this.mContext = context;
        this.mTagDatas = tagDatas;
    }


}
