/*
 * Keeps process-wide static handles that other code reads without passing a Context around.
 * onCreate stores the application context and registers lifecycle callbacks that track the
 * activity most recently created, started or resumed. Both getters return null until onCreate has
 * run.
 */
package com.milavex.Utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * 应用入口：保存全局 Context，并记录当前在前台的 Activity
 */
public class BaseApp extends Application {
    /**
     * The application context lives as long as the process, so a static reference to it keeps no
     * activity alive.
     */
    private static Context context;
    private static Activity topActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            // Pause and stop leave topActivity unchanged, so while the app is in the background it
            // still points to the last activity that was shown.
            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The field is cleared only when the activity being destroyed is the current one.
                // Destroying an activity further back leaves the field as it is.
                if (topActivity == activity) {
                    topActivity = null;
                }
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getTopActivity() {
        return topActivity;
    }
}
