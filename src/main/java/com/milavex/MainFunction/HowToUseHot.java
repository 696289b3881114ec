/*
 * Shows an instruction screen with a title and text from title() and text(). Subclasses override
 * only those two methods and reuse this onCreate, layout and back button.
 */
package com.milavex.MainFunction;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.milavex.base.BaseActivity;
import com.milavex.baby.R;
import com.milavex.statbar.HideStatBar;

/**
 * 体温湿度监测 使用说明
 */
public class HowToUseHot extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is hidden before the layout is set. findViewById works only after
        // setContentView.
        new HideStatBar().hide(this);
        setContentView(R.layout.howtouse);
        ((TextView) findViewById(R.id.howtouse_title)).setText(title());
        ((TextView) findViewById(R.id.howtouse_text)).setText(text());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back just closes this screen and has no other effect.
                finish();
            }
        });
    }

    protected String title() {
        return "体温湿度监测使用说明";
    }

    protected String text() {
        return "1. 将体温计贴在宝宝腋下并固定好。\n2. 在首页点击蓝牙图标，选择 SmartTemp 设备。\n3. 页面实时显示宝宝的体温和湿度。\n4. 体温超过设置的预警值时，手机会弹窗、响铃并振动提醒，点击“关闭提醒”停止提示音。\n5. 预警值可在“设置”中修改。";
    }
}
