/*
 * Reuses SelfDialog's layout and buttons with the wet-diaper warning text.
 */
package com.milavex.custom;

import android.content.Context;

/**
 * 尿湿预警提示框
 */
public class SelfDialogjean extends SelfDialog {
    public SelfDialogjean(Context context) {
        super(context, "宝宝尿湿了，请及时更换尿布");
    }
}
