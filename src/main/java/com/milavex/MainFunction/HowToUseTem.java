package com.milavex.MainFunction;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.milavex.base.BaseActivity;
import com.milavex.baby.R;
import com.milavex.statbar.HideStatBar;

/**
 * 环境温度监测 使用说明
 */
public class HowToUseTem extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.howtouse);
        ((TextView) findViewById(R.id.howtouse_title)).setText("环境温度监测使用说明");
        ((TextView) findViewById(R.id.howtouse_text)).setText("1. 连接 SmartTemp 设备后，页面实时显示宝宝所处环境的温度。\n2. 环境温度高于或低于设置的预警值时，手机会提醒您调节室温。\n3. 预警值可在“设置”中修改。");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
