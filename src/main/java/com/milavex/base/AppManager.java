/*
 * Keeps a static, duplicate-free list of activities that callers add and remove themselves, so one
 * screen can fetch another's live instance by class. An activity stays referenced until
 * removeActivity is called.
 */
package com.milavex.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有存活的 Activity，供页面之间互相获取实例
 */
public class AppManager {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 返回最近创建的该类 Activity，没有则返回 null
     */
    public static Activity getActivityInstance(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Exact class equality, so subclasses do not match.
            if (activities.get(i).getClass().equals(cls)) {
                return activities.get(i);
            }
        }
        return null;
    }
}
