/*
 * Lists BLE device MAC strings as rows, each labelled "YDB_" plus the last six hex digits of its
 * address. A row is marked connected in green only when it equals the MAC given at construction.
 * Both the list and that MAC are fixed at construction, and every getView call inflates a new
 * suconnect row from them.
 */
package com.milavex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milavex.baby.R;

import java.util.List;

public class BLEAdapter extends BaseAdapter {
    private List<String> mlist;
    private LayoutInflater inflater;
    String connectDeviceMac;

    public BLEAdapter(Context context, List<String> list, String connectDeviceMac) {
        this.mlist = list;
        inflater = LayoutInflater.from(context);
        this.connectDeviceMac=connectDeviceMac;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row and never reads the
        // null list.
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist == null ? null : mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.suconnect, null);
        TextView blename=(TextView) convertView.findViewById(R.id.blename);
        TextView status=(TextView) convertView.findViewById(R.id.status);
        if(connectDeviceMac!=null)
        {
            // Plain string equality: a MAC differing from the connected one only in letter case or
            // spacing shows as not connected.
            if(mlist.get(position).equals(connectDeviceMac))
            {
                blename.setTextColor(Color.parseColor("#58C08B"));
                status.setText("已连接");
                status.setTextColor(Color.parseColor("#58C08B"));
            }
            else{
                status.setText("未连接");
                blename.setTextColor(Color.parseColor("#999999"));
                status.setTextColor(Color.parseColor("#999999"));
            }
        }
        else{
            status.setText("未连接");
            blename.setTextColor(Color.parseColor("#999999"));
            status.setTextColor(Color.parseColor("#999999"));
        }

        notifyDataSetChanged();
        // Spaces and colons are stripped before slicing, so "AA:BB:CC:DD:EE:FF" becomes
        // "AABBCCDDEEFF" and substring(6,12) gives "DDEEFF", shown as "YDB_DDEEFF". Fewer than 12
        // characters left makes substring throw.
        String mac=mlist.get(position).replace(" ","");
        String macHex=mac.replace(":","");
        blename.setText("YDB_"+macHex.substring(6,12).toUpperCase());
        return convertView;
    }

}
