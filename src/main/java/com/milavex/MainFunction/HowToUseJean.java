/*
 * Reuses the parent's screen and back button, supplying only its own title and instruction text.
 */
package com.milavex.MainFunction;

/**
 * 尿湿监测 使用说明
 */
public class HowToUseJean extends HowToUseHot {
    @Override
    protected String title() {
        return "尿湿监测使用说明";
    }

    @Override
    protected String text() {
        return "1. 将设备固定在宝宝尿布外侧。\n2. 连接 SmartTemp 设备后，页面实时显示尿布处湿度。\n3. 湿度超过设置的预警值时，手机会弹窗、响铃并振动，提醒您及时更换尿布。\n4. 预警值可在“设置”中修改。";
    }
}
