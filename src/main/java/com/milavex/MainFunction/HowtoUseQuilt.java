package com.milavex.MainFunction;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.milavex.base.BaseActivity;
import com.milavex.baby.R;
import com.milavex.statbar.HideStatBar;

/**
 * 踢被监测 使用说明
 */
public class HowtoUseQuilt extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.howtouse);
        ((TextView) findViewById(R.id.howtouse_title)).setText("踢被监测使用说明");
        ((TextView) findViewById(R.id.howtouse_text)).setText("1. 将设备贴在宝宝身上并盖好被子。\n2. 连接 SmartTemp 设备后，页面实时监测被内温度。\n3. 温度低于设置的预警值时，判断宝宝踢被子了，手机会弹窗、响铃并振动提醒。\n4. 预警值可在“设置”中修改。");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
