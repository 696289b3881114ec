package com.milavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.milavex.HTTPBEAN.CloudBean;
import com.milavex.baby.R;

import java.util.List;

/**
 * 家庭成员宝宝列表（云端监测时选择宝宝）
 */
public class CloudAdapter extends BaseAdapter {
    private List<CloudBean.DataBean> mlist;
    private Context mContext;
    private LayoutInflater inflater;

    public CloudAdapter(Context mContext, List<CloudBean.DataBean> list) {
        this.mContext = mContext;
        this.mlist = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cloud_item, parent, false);
        }
        TextView name = convertView.findViewById(R.id.name);
        ImageView head = convertView.findViewById(R.id.head);
        CloudBean.DataBean bean = mlist.get(position);
        name.setText(bean.getNickName());
        head.setImageResource(R.mipmap.defaulthead);
        if (bean.getHeadImg() != null) {
            Glide.with(mContext).load(bean.getHeadImg()).into(head);
        }
        return convertView;
    }
}
