/*
 * Reuses the parent's screen and back button, supplying only its own title and instruction text.
 */
package com.milavex.MainFunction;

/**
 * 环境温度监测 使用说明
 */
public class HowToUseTem extends HowToUseHot {
    @Override
    protected String title() {
        return "环境温度监测使用说明";
    }

    @Override
    protected String text() {
        return "1. 连接 SmartTemp 设备后，页面实时显示宝宝所处环境的温度。\n2. 环境温度高于或低于设置的预警值时，手机会提醒您调节室温。\n3. 预警值可在“设置”中修改。";
    }
}
