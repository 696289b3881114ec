package com.milavex.MainFunction;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.milavex.base.BaseActivity;
import com.milavex.baby.R;
import com.milavex.statbar.HideStatBar;

/**
 * 尿湿监测 使用说明
 */
public class HowToUseJean extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.howtouse);
        ((TextView) findViewById(R.id.howtouse_title)).setText("尿湿监测使用说明");
        ((TextView) findViewById(R.id.howtouse_text)).setText("1. 将设备固定在宝宝尿布外侧。\n2. 连接 SmartTemp 设备后，页面实时显示尿布处湿度。\n3. 湿度超过设置的预警值时，手机会弹窗、响铃并振动，提醒您及时更换尿布。\n4. 预警值可在“设置”中修改。");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
