/*
 * Reuses the parent's screen and back button, supplying only its own title and instruction text.
 */
package com.milavex.MainFunction;

/**
 * 踢被监测 使用说明
 */
public class HowtoUseQuilt extends HowToUseHot {
    @Override
    protected String title() {
        return "踢被监测使用说明";
    }

    @Override
    protected String text() {
        return "1. 将设备贴在宝宝身上并盖好被子。\n2. 连接 SmartTemp 设备后，页面实时监测被内温度。\n3. 温度低于设置的预警值时，判断宝宝踢被子了，手机会弹窗、响铃并振动提醒。\n4. 预警值可在“设置”中修改。";
    }
}
