/*
 * Reuses SelfDialog's layout and buttons with the kicked-off-quilt warning text.
 */
package com.milavex.custom;

import android.content.Context;

/**
 * 踢被预警提示框
 */
public class SelfDialogquilt extends SelfDialog {
    public SelfDialogquilt(Context context) {
        super(context, "宝宝踢被子了，请及时盖好被子");
    }
}
