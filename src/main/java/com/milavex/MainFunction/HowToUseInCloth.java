/*
 * Reuses the parent's screen and back button, supplying only its own title and instruction text.
 */
package com.milavex.MainFunction;

/**
 * 衣内温度监测 使用说明
 */
public class HowToUseInCloth extends HowToUseHot {
    @Override
    protected String title() {
        return "衣内温度监测使用说明";
    }

    @Override
    protected String text() {
        return "1. 将设备放在宝宝衣服内侧并固定好。\n2. 连接 SmartTemp 设备后，页面实时显示衣内温度。\n3. 衣内温度过高或过低时，手机会提醒您为宝宝增减衣物。\n4. 预警值可在“设置”中修改。";
    }
}
