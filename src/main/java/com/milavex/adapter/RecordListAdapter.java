/*
 * Renders record entries as a timeline, with each row showing hour and minute, a day label and the
 * content text. The day label is cut from fixed character positions of getCreatTime and is hidden
 * when it matches the row above. The connector line above the first dot and the one below the last
 * are hidden. The many fields are scratch values written and read within one getView call.
 */
package com.milavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milavex.HTTPBEAN.RecordListBean;
import com.milavex.baby.R;

import java.util.List;

public class RecordListAdapter extends BaseAdapter {
    List<RecordListBean.DataBean> mlist;
    private LayoutInflater inflater;
    private TextView hour;
    private TextView day;
    private TextView contain;
    private String time;
    private String hourTime;
    private String dayTime;
    private String previousTime;
    private String previousDayTime;
    private View line2;
    private View line1;
    List dlist;

    public RecordListAdapter(Context context, List list) {
        this.mlist = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.recordlistitem, null);
        hour=(TextView) convertView.findViewById(R.id.hour);
        day=(TextView) convertView.findViewById(R.id.day);
        contain=(TextView) convertView.findViewById(R.id.contain);
        time=mlist.get(position).getCreatTime();
//        时间格式转换
        if(position!=0){
            previousTime=mlist.get(position-1).getCreatTime();
            // The month is characters 5–7 and the day 8–10. replace("0","") drops every zero, so
            // days "10", "20" and "30" are kept whole; otherwise day "10" would become "1". Month
            // "03" with day "05" gives "3月5日", and a month of "10" keeps its zero because only a
            // leading one is removed.
            if(previousTime.substring(8,10).equals("10")||previousTime.substring(8,10).equals("20")||previousTime.substring(8,10).equals("30")) {
                previousDayTime=previousTime.substring(5,7).replaceFirst("^0","")+"月"+previousTime.substring(8,10)+"日";
            }
            else{
                previousDayTime=previousTime.substring(5,7).replaceFirst("^0","")+"月"+previousTime.substring(8,10).replace("0","")+"日";
            }
        }
        // Same rule as for the row above, applied to this row's timestamp.
        if(time.substring(8,10).equals("10")||time.substring(8,10).equals("20")||time.substring(8,10).equals("30")) {
            dayTime=time.substring(5,7).replaceFirst("^0","")+"月"+time.substring(8,10)+"日";
        }
        else{
            dayTime=time.substring(5,7).replaceFirst("^0","")+"月"+time.substring(8,10).replace("0","")+"日";
        }
        // Characters 11–13 and 14–16 give the clock time with leading zeros kept, so "08" and "30"
        // become "08:30".
        hourTime=time.substring(11,13)+":"+time.substring(14,16);
//        显示到列表
        hour.setText(hourTime);
        day.setText(dayTime);
        contain.setText(mlist.get(position).getContent());
//        首尾dot的线设为不可见
        line1=(View) convertView.findViewById(R.id.line1);
        line2=(View) convertView.findViewById(R.id.line2);
//        邻近显示相同日期
        if(position!=0){
            if(dayTime.equals(previousDayTime)){
                // INVISIBLE keeps the label's space so times stay aligned. Each row is inflated
                // fresh, so nothing has to reset it to VISIBLE.
                day.setVisibility(View.INVISIBLE);
            }
        }
//        首尾隐藏dot线
        if(position==0){
            line1.setVisibility(View.INVISIBLE);

        }
        // A single-row list hides both lines.
        if(position==mlist.size()-1){
            line2.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}
