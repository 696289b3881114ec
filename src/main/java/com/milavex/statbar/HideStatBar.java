/*
 * Puts the given activity's window in fullscreen with FLAG_FULLSCREEN, hiding the status bar.
 */
package com.milavex.statbar;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 隐藏状态栏（全屏）
 */
public class HideStatBar {
    public void hide(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
