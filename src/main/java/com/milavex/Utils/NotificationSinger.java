/*
 * Holds static helpers shared by every screen: a countdown that drives a minute:second label, one
 * shared Toast, a no-network dialog, a cached service Intent and a shared java.util.Timer. The
 * toast, Intent and Timer getters create their object on first use and return the stored one
 * afterwards. The dialog and toasts are built from BaseApp's top activity or application context,
 * not from the caller's context.
 */
package com.milavex.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.milavex.baby.R;

import com.milavex.service.notifyService;

import java.util.Timer;

import pl.droidsonroids.gif.GifImageView;

public class NotificationSinger {

    private static AlertDialog.Builder builder;
    private static AlertDialog dialog;
    private static Intent service;
    private static CountDownTimer countDownTimer;
    /**
     * countDownTime and countDownMillis record which label and duration the cached timer was built
     * for, so a mismatch forces a new one.
     */
    private static TextView countDownTime;
    private static long countDownMillis;
    private static ConnectivityManager connectionManager;
    private static NetworkInfo networkInfo;
    private static Timer timer;
    private static Toast toast;

    /**
     * Returns a timer that has not been started, so the caller must call start(). It ticks every
     * 1000 ms, and onFinish replaces the countdown with a status text and hides the wait
     * animation.
     */
    public static CountDownTimer getCountDownTimer(Activity activity, final long millisInFuture) {
        final TextView time = activity.findViewById(R.id.time);
        final GifImageView wait = activity.findViewById(com.milavex.baby.R.id.wait);
        // one timer per screen and duration: another screen or duration gets its own
        if (countDownTimer == null || countDownTime != time || countDownMillis != millisInFuture) {
            countDownTime = time;
            countDownMillis = millisInFuture;
            countDownTimer = new CountDownTimer(millisInFuture, 1000) {
                long minute, second;

                @Override
                public void onTick(long l) {
                    // Example: l = 125000 gives minute = 2 and second = (125000 - 120000) / 1000 =
                    // 5, which the zero-padding branch prints as 2:05.
                    minute = l / 60000;
                    second = (l - minute * 60000) / 1000;
                    if (second >= 10) {
                        time.setText(String.valueOf(minute)
                                + ":"
                                + String.valueOf(second));
                    } else {
                        time.setText(String.valueOf(minute)
                                + ":0"
                                + String.valueOf(second));
                    }
                }

                @Override
                public void onFinish() {
                    time.setText("开始监测中");
                    wait.setVisibility(View.INVISIBLE);
                }
            };
        }
        return countDownTimer;
    }

    /**
     * Shares one Toast with getToast, so a new message rewrites the existing toast instead of
     * stacking another; the caller must still call show().
     */
    public static Toast getMSGToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(BaseApp.getContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        return toast;
    }

    /**
     * 未连接网络对话框
     */
    public static void isNetConnect(Context context) {

        // The system service comes from the top activity rather than the context argument, and
        // nothing is shown while a network is active and available.
        connectionManager = (ConnectivityManager) BaseApp.getTopActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectionManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            builder = new AlertDialog.Builder(BaseApp.getTopActivity()).setIcon(com.milavex.baby.R.mipmap.l144).setTitle("提醒");
            dialog = builder.setMessage("网络未连接，请前往设置开启")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            BaseApp.getTopActivity().startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            // Not cancelable, so back presses and outside taps leave it open; only the two buttons
            // dismiss it.
            dialog.setCancelable(false);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public static Toast getToast() {
        if (toast == null) {
            toast = Toast.makeText(BaseApp.getContext(), "网络错误，请稍候重试", Toast.LENGTH_SHORT);
        } else {
            toast.setText("网络错误，请稍候重试");
        }
        return toast;
    }

    public static Intent getNotification(Context context) {
        // The first context builds the Intent; later calls return that same Intent whatever
        // context they pass.
        if (service == null) {
            service = new Intent(context, notifyService.class);
        }
        Log.d("服务名字", service.toString());
        return service;
    }

    public static Timer getTimer() {
        // One Timer is shared by every caller and created lazily on the first request.
        if (timer == null) {
            timer = new Timer();
        }
        return timer;
    }
}
