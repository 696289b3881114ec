package com.milavex.MainFunction;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.milavex.base.BaseActivity;
import com.milavex.baby.R;
import com.milavex.statbar.HideStatBar;

/**
 * 衣内温度监测 使用说明
 */
public class HowToUseInCloth extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.howtouse);
        ((TextView) findViewById(R.id.howtouse_title)).setText("衣内温度监测使用说明");
        ((TextView) findViewById(R.id.howtouse_text)).setText("1. 将设备放在宝宝衣服内侧并固定好。\n2. 连接 SmartTemp 设备后，页面实时显示衣内温度。\n3. 衣内温度过高或过低时，手机会提醒您为宝宝增减衣物。\n4. 预警值可在“设置”中修改。");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
