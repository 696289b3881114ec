/*
 * Base for the app's activities: onCreate logs the concrete subclass's simple name and registers
 * the instance with AppManager, and onDestroy removes it again before the platform teardown.
 */
package com.milavex.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.milavex.Utils.LogUtils;

public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e(this.getClass().getSimpleName());
        AppManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.removeActivity(this);
        super.onDestroy();
    }
}
