/*
 * Helpers for an alarm-style alert: vibrate, wake the screen and start or stop a sound service, or
 * on older systems post a plain notification. notifications picks the path by API level and
 * action, where 1 starts the alert and 2 stops it. On Android O and later, action 1 calls
 * wakeUpAndUnlock and playVibrate before starting the service from NotificationSinger with the mp3
 * resource id, and action 2 cancels the vibrator and stops that service. vibrator is static state
 * shared across calls, so stopping cancels whichever Vibrator the last playVibrate stored.
 */
package com.milavex.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.baby.R;

import java.util.List;

public class Notification {
    private static Vibrator vibrator=null;



    /**
     * Returns true when a running service's class name equals className; only the first 30
     * services the system reports are checked, and an empty or null name returns false at once.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        if(TextUtils.isEmpty(className)){
            return false;
        }
        ActivityManager activityManager =
                (ActivityManager)
                        mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(30);
        for (int i = 0; i < serviceList.size(); i++) {

            if (serviceList.get(i).service.getClassName().toString().equals(className) == true) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    public static void notifications(Context context, int mp3, int action) {
        NotificationManager notifyManager;
        android.app.Notification notify;
        notifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            Intent intent = NotificationSinger.getNotification(context);
            // mp3 rides as an extra on the same intent used both to start and to stop the service.
            intent.putExtra("mp3",mp3);
            if (action==1){
                wakeUpAndUnlock();
                playVibrate(context, true);
                context.startService(intent);


            }
            if (action==2){
                // vibrator stays null until playVibrate has run at least once in this process.
                if (vibrator!=null){
                    vibrator.cancel();
                }

               // stopService matches the service by its component, so the mp3 extra plays no part
               // in stopping.
               context.stopService(intent);
            }
        }else if (action==1){
            Log.d("版本","低版本");
            android.app.Notification.Builder builder=new android.app.Notification.Builder(context.getApplicationContext());
            notify=builder.setSmallIcon(R.mipmap.l144).setTicker("宝宝出现问题了")
                    .setContentTitle("宝宝出现问题了").setContentText("宝宝发烧了请及时处理")
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + mp3))
                    .setPriority(android.app.Notification.PRIORITY_DEFAULT)
                    .setVibrate(new long[]{0, 1000,1000,1000})
                    //取消这一条消息//FLAG_ONGOING_EVENT通知放置在正在运行 FLAG_AUTO_CANCEL通知的图标将在用户点击它时自动取消
                    .setOngoing(false).setPriority(android.app.Notification.PRIORITY_DEFAULT)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                    .build();
            // Fixed id 1 means each new alert replaces the previous one rather than stacking.
            notifyManager.notify(1,notify);
        }
    }



    public static void playVibrate(Context context, boolean ifRepeat) {
        try{
            // The instance is kept in the static field so notifications can cancel it later.
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            //获得一个震动服务的实例
            //设置反复震动数组。第一个参数为不震动的时间，第二个参数为震动的时间
            long[] patter = new long[]{0,1000, 1000 ,1000};
            /*
             * 第二个参数repeat：
             * 设置震动重复的次数。如果为0的话就是无限循环振动，直到振动服务取消
             * 如果为负数，震动只执行一次
             */
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        // USAGE_ALARM 会在静音，勿扰模式下响铃
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        // 内容是提示音
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                // The second argument is an index into patter: 1 loops from the first vibrate
                // entry until cancel(), while -1 plays the pattern once.
                vibrator.vibrate(patter, !ifRepeat ? -1 : 1,audioAttributes);
            }else{
                vibrator.vibrate(patter, !ifRepeat ? -1 : 1);
            }
        }catch (Exception e){
        }
    }
    /**
     * 点亮屏幕并且解锁
     *
     */
    @SuppressLint("InvalidWakeLockTag")
    public static void wakeUpAndUnlock() {
        //获取电源管理器对象
        PowerManager pm = (PowerManager) BaseApp.getContext().getSystemService(Context.POWER_SERVICE);
        //获取PowerManager.WakeLock对象，后面的参数|表示同时传入两个值，最后的是调试用的Tag
        if (!pm.isScreenOn()) {
            // The lock is released right after acquire, so it only serves to switch the screen on
            // through ACQUIRE_CAUSES_WAKEUP.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            //点亮屏幕
            wl.acquire(10000);
            //释放
            wl.release();
        }
        //获取键盘管理器对象
        KeyguardManager km = (KeyguardManager) BaseApp.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        //得到键盘锁管理器对象
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        //解锁
        kl.reenableKeyguard();
        // Calling reenableKeyguard first and then disableKeyguard leaves the lock screen dismissed
        // for this keyguard lock.
        kl.disableKeyguard();
    }
}
