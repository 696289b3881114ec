/*
 * Binds ResultLoadBean.DataBean records to rows showing each one's nickname and head image. Every
 * getView call inflates a fresh babylistitem row and sets a default head as the ImageView
 * background. When a URL is present, it then asks Glide to load that URL into the same view.
 */
package com.milavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.milavex.HTTPBEAN.ResultLoadBean;
import com.milavex.Utils.BaseApp;
import com.milavex.baby.R;

import java.util.List;

public class BabyListAdapter extends BaseAdapter {
    List<ResultLoadBean.DataBean> mlist;
    Context mContext;
    private LayoutInflater inflater;

    public BabyListAdapter(Context mContext, List list) {
        this.mContext = mContext;
        this.mlist = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The list must not be null; unlike BLEAdapter there is no null guard here.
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
        convertView = inflater.inflate(R.layout.babylistitem, null);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        ImageView head = (ImageView) convertView.findViewById(R.id.head);
        String headurl = mlist.get(position).getHeadImg();
        // The default drawable is the background, not the image, so it shows while Glide loads and
        // stays when the URL is null.
        head.setBackgroundResource(R.mipmap.defaulthead);
        if (headurl != null) {
            try {
                // Only exceptions thrown while starting the load are caught here, and they just
                // produce a short network-error toast.
                Glide.with(mContext).load(headurl).into(head);
            } catch (Exception e) {
                Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        name.setText(mlist.get(position).getNickName());
        return convertView;
    }
}
