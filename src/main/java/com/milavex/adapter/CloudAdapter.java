package com.milavex.adapter;

import android.content.Context;

import java.util.List;

/**
 * 家庭成员宝宝列表（云端监测时选择宝宝）: the rows of the baby list, name and head image.
 */
public class CloudAdapter extends BabyListAdapter {
    public CloudAdapter(Context mContext, List list) {
        super(mContext, list);
    }
}
