/*
 * An Android screen that monitors a child's temperature and humidity from a cloud service. It
 * shows the current readings on two dial pointers and a humidity bar, and the month's highest
 * temperature and fever duration. When a reading crosses a warning limit it raises a repeating
 * sound alarm and a dialog. Each Http* method enqueues an OkHttp call whose callback, on a worker
 * thread, posts the raw body to its own Handler; that Handler parses it with Gson and updates
 * views on the main thread. handler2 receives the warning limits and starts a one-minute Timer
 * that polls HttpCloud, whose results land in handler5. handler4 receives the user info and then
 * requests the child list, which handler fills into the spinner. All state shared across screens
 * lives in the "Baby" SharedPreferences.
 */
package com.milavex.MainFunction;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.BabyInfoList;
import com.milavex.HTTPBEAN.BabyMonthInfoBean;
import com.milavex.HTTPBEAN.BabyMonthResultInfo;
import com.milavex.HTTPBEAN.CloudResultBean;
import com.milavex.HTTPBEAN.CloudResultInfo;
import com.milavex.HTTPBEAN.ConfirmWarn;
import com.milavex.HTTPBEAN.ImageBean;
import com.milavex.HTTPBEAN.SelectUserInfo;
import com.milavex.HTTPBEAN.WitAndHotSUBBean;
import com.milavex.HTTPBEAN.WitAndHotWarnBean;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.adapter.MySpinnerAdapter;
import com.milavex.baby.Cloud;
import com.milavex.baby.Professional;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.config.WitAndHotWarn;
import com.milavex.custom.GreenKD;
import com.milavex.custom.SelfDialog;
import com.milavex.record.RecordList;
import com.milavex.service.Notification;
import com.milavex.statbar.HideStatBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CloudHotAndWitListener extends BaseActivity implements View.OnClickListener {

    /**
     * Shared client used by HttpBabyMonthInfo and HttpCloud; the other Http* methods assign a
     * fresh OkHttpClient here before their own call, so those two use whichever instance was
     * stored last.
     */
    OkHttpClient client = new OkHttpClient();
    Gson gson = new Gson();
    /**
     * Instance whose TaoIP and IP fields supply the base addresses that every request URL is built
     * on.
     */
    URLs url = new URLs();
    private Intent intent;
    private ImageView head, back, config, notebook, cloud;
    private Button professional;
    private GreenKD greenKD;
    private int familyid;
    private String token;
    private TextView highest, hot, wit, lasttime;
    private Intent get;
    private Double witnum;
    private int babyid;
    /**
     * Polling timer created by handler2 each time warning limits arrive; any previous one is
     * cancelled first, and onDestroy cancels the current one.
     */
    private Timer timer;
    /**
     * Warning dialog, built lazily on the first alarm and then reused, so its button listener is
     * attached only once.
     */
    private SelfDialog dialog;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Five-second countdown that plays the alarm sound; its onFinish restarts it, so once started
     * it loops until cancel() is called.
     */
    private CountDownTimer countDownTimer;
    /**
     * Alarm limits filled by handler2 from the first entry of the warning config; handler5
     * compares every reading against these three values.
     */
    private Float highhotinwitandhot;
    private Float lowwitinwitandhot;
    private Float highwitinwitandhot;
    private WitAndHotWarnBean witAndHotWarnBean;
    /**
     * Epoch milliseconds of the last raised alarm; 0 from initView means the first out-of-range
     * reading always alarms. Example: if preference "warntime" holds 300000 and polls arrive every
     * 60000 ms, the difference must exceed 300000, so the alarm repeats on the sixth poll.
     */
    private long lastWarnTime;
    private GifImageView babyimg;
    private GifDrawable gifDrawable;
    private Spinner babylist;
    private String name;
    /**
     * Spinner labels. Index 0 is the current child's nickname and the rest follow in server order,
     * matching flist position by position.
     */
    List<String> slist = new ArrayList<>();
    /**
     * Child sex from user info. Value 1 selects the boy images and sound, value 2 the girl ones;
     * any other value leaves the image and sound unchanged.
     */
    int sex;

    /**
     * Shows the shared notification toast for transport failures and for any status other than 200
     * or 401; the message carries no data.
     */
    @SuppressLint("HandlerLeak")
    Handler handlerError = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };

    /**
     * Handles the list of all children from HttpGetUserList and builds the child spinner.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The sender fills only index 1 with the response body; index 0 stays null.
            String result[] = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    babyInfoList = gson.fromJson(result[1], BabyInfoList.class);
                    if (babyInfoList.getCode().equals("1000")) {
                        mlist = babyInfoList.getData();
                        // First pass collects every child except the one stored under "babyid";
                        // their nicknames become the labels after the current name.
                        flist.clear();
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            if (dataBean.getId() != sharedPreferences.getInt("babyid", 0)) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }
                        slist.clear();
                        slist.add(name);
                        for (BabyInfoList.DataBean dataBean : flist) {
                            slist.add(dataBean.getNickName());
                            Log.d("add", dataBean.getNickName());
                        }
                        // flist is rebuilt with the current child first and the others after, so
                        // flist.get(position) matches slist. Example: mlist [A(5), B(7), C(9)]
                        // with babyid 7 gives slist [B's name, A, C] and flist [B, A, C].
                        flist.clear();
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            if (dataBean.getId() == sharedPreferences.getInt("babyid", 0)) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            if (dataBean.getId() != sharedPreferences.getInt("babyid", 0)) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }
                        ArrayAdapter<String> adapter = new MySpinnerAdapter(CloudHotAndWitListener.this, slist);
                        adapter.setDropDownViewResource(R.layout.spinnertype);//设置下拉列表的风格
                        babylist.setAdapter(adapter);//将adapter 添加到spinner中
                        //添加事件Spinner事件监听
                        babylist.setOnTouchListener((v, event) -> {
                            spinnerUserSelect = 1;
                            v.setVisibility(View.VISIBLE);
                            return false;
                        });
                        babylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                                // Selections made while the flag is 0, such as the one setAdapter
                                // fires for position 0 after onCreate cleared the flag, are
                                // ignored, so the stored child does not change by itself.
                                if (spinnerUserSelect == 1) {
                                    int ids = flist.get(position).getId();
                                    // commit() writes synchronously, so the getInt calls just
                                    // below already see the new id. The polling task reads
                                    // "babyid" on each tick, so the next poll follows the new
                                    // child.
                                    editor.putInt("babyid", ids);
                                    editor.commit();
                                    Log.d("babybbbb", String.valueOf(sharedPreferences.getInt("babyid", 1)));
                                    spinnerUserSelect = 0;
                                    try {
                                        // Reloads user info, which restarts the name and list
                                        // chain through handler4, and reloads the monthly
                                        // statistics for the chosen child.
                                        CloudHotAndWitListener.this.HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid", 0)));
                                        CloudHotAndWitListener.this.HttpBabyMonthInfo(ids, 1);

                                    } catch (Exception e) {
                                        Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } else if (babyInfoList.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudHotAndWitListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // A 401 response carries a BEANFOR401 body; only its code 2002 triggers the
                // logout, and any other code is ignored.
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(result[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudHotAndWitListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };


    /**
     * Handles the warning-limit config. On success it stores the limits and starts periodic
     * polling of the current readings.
     */
    @SuppressLint("HandlerLeak")
    Handler handler2 = new Handler() {
        private String[] ret = new String[2];
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Stops a late response from starting a new polling timer after the activity is gone.
            if (isDestroyed()) return;
            ret = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    witAndHotWarnBean = gson.fromJson(ret[1], WitAndHotWarnBean.class);
                    if (witAndHotWarnBean.getCode().equals("1000")) {
                        // An empty or missing config ends here, leaving the limits unset and
                        // starting no polling.
                        if (witAndHotWarnBean.getData() == null || witAndHotWarnBean.getData().isEmpty()) break;
                        // Only the first config entry is used; any further entries are ignored.
                        lowwitinwitandhot = witAndHotWarnBean.getData().get(0).getDownHumidityWarn();
                        highhotinwitandhot = witAndHotWarnBean.getData().get(0).getHighTemperatureWarn();
                        highwitinwitandhot = witAndHotWarnBean.getData().get(0).getHighHumidityWarn();
                        Log.d("云监控数据", witAndHotWarnBean + " " + lowwitinwitandhot + " " + highhotinwitandhot + " " + highwitinwitandhot);
                        {
                            try {
                                // Fetches readings immediately. The timer below also fires at
                                // delay 0, so two reading requests go out almost together.
                                CloudHotAndWitListener.this.HttpCloud(sharedPreferences.getInt("babyid", 0));
                            } catch (IOException e) {
                                Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            // Runs on the Timer's background thread; HttpCloud only enqueues the
                            // call, so the task returns at once.
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // 需要做的事:发送消息
                                    try {
                                        CloudHotAndWitListener.this.HttpCloud(sharedPreferences.getInt("babyid", 0));
                                    } catch (IOException e) {
                                        Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                }
                            };
                            // onResume refetches the config, and each response reaches here;
                            // cancelling the old timer keeps a single polling loop.
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new Timer();
                            // Period 1 * 60 * 1000 = 60000 ms, so readings refresh once a minute.
                            timer.schedule(timerTask, 0, 1 * 60 * 1000);
                        }
                    } else if (witAndHotWarnBean.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudHotAndWitListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudHotAndWitListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }

        }
    };
    int spinnerUserSelect = 1;
    private SelectUserInfo selectUserInfo;
    //Handler1
    @SuppressLint("HandlerLeak")
    Handler handler1 = new Handler() {
        // Handles the monthly archive from HttpBabyMonthInfo. Unlike the other handlers, msg.obj
        // here is the body string itself.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    BabyMonthResultInfo babyMonthResultInfo = gson.fromJson(result, BabyMonthResultInfo.class);
                    if (babyMonthResultInfo.getCode().equals("1000")) {
                        // Only the first record is shown. With no records the highest value shows
                        // the placeholder, and the duration text keeps whatever it showed before.
                        if (babyMonthResultInfo.getData().getRecords().size() != 0) {
                            highest.setText(String.valueOf(babyMonthResultInfo.getData().getRecords().get(0).getHighTemperature()));//当月最高温度
                            // getPersistentFever() is concatenated with "min" before valueOf, so a
                            // value of 12 displays as "12min".
                            lasttime.setText(String.valueOf(babyMonthResultInfo.getData().getRecords().get(0).getPersistentFever() + "min"));//当月持续时间
                        } else {
                            highest.setText("--.--");
                        }
                    } else if (babyMonthResultInfo.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudHotAndWitListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), babyMonthResultInfo.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), babyMonthResultInfo.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(result, BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudHotAndWitListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    /**
     * Handles the reply to HttpConfirmWarn. Success needs no UI change; only errors and session
     * expiry act.
     */
    @SuppressLint("HandlerLeak")
    Handler handler3 = new Handler() {
        private String[] ret = new String[2];

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ret = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    ImageBean imageBean = gson.fromJson(ret[1], ImageBean.class);
                    if (imageBean.getCode().equals("1000")) {

                    } else if (imageBean.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudHotAndWitListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudHotAndWitListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    private BabyInfoList babyInfoList;
    /**
     * Children exactly as returned by the server, kept so the flist order can be rebuilt.
     */
    private List<BabyInfoList.DataBean> mlist;
    /**
     * mlist reordered with the current child first; the spinner listener indexes into it by
     * selected position.
     */
    private List<BabyInfoList.DataBean> flist = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String result[] = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    selectUserInfo = gson.fromJson(result[1], SelectUserInfo.class);
                    if (selectUserInfo.getCode().equals("1000")) {
                        sex = selectUserInfo.getData().getSex();
                        if (sex == 1) babyimg.setImageResource(R.mipmap.hot_boy_normal);
                        if (sex == 2) babyimg.setImageResource(R.mipmap.hot_girl_normal);
                        // The cast assumes the chosen mipmap resource is decoded as a GIF by
                        // GifImageView.
                        gifDrawable = (GifDrawable) babyimg.getDrawable();
                        gifDrawable.start();
                        try {
                            Glide.with(CloudHotAndWitListener.this).load(selectUserInfo.getData().getHeadImg()).into(head);
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        // slist restarts from the current nickname, and name is saved for handler,
                        // which rebuilds slist with it as entry 0.
                        slist.clear();
                        name = selectUserInfo.getData().getNickName();
                        slist.add(selectUserInfo.getData().getNickName());
                        try {
                            CloudHotAndWitListener.this.HttpGetUserList();
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        Log.d("adds", selectUserInfo.getData().getNickName());

                    } else if (selectUserInfo.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudHotAndWitListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(result[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudHotAndWitListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    @SuppressLint("HandlerLeak")
    Handler handler5 = new Handler() {


        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            String ret = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    CloudResultInfo cloudResultInfo = gson.fromJson(ret, CloudResultInfo.class);
                    // Placeholders are set first, so a non-success code or missing data leaves
                    // dashes rather than the previous reading.
                    wit.setText("--.--%RH");
                    hot.setText("--.--℃");
                    if (cloudResultInfo.getCode().equals("1000")) {
                        if (cloudResultInfo.getData() != null) {
                            hot.setText(String.valueOf(cloudResultInfo.getData().getTemperature()) + "℃");
                            wit.setText(String.valueOf(cloudResultInfo.getData().getHumidity()) + "%RH");
                            witnum = cloudResultInfo.getData().getHumidity();
                            // The bar view is looked up on every reading rather than once in
                            // initView.
                            greenKD = findViewById(R.id.greenkd);
                            // The bar starts at 20 %RH, so 55 %RH sets progress to 35.
                            greenKD.setProgress((float) cloudResultInfo.getData().getHumidity() - 20);
                            // The temperature pointer is clamped to 34..42 ℃. Above 42 it uses
                            // 166°, which equals ca(42), and below 34 it uses -74°, which equals
                            // ca(34), so no jump occurs at the edges.
                            if (cloudResultInfo.getData().getTemperature() > 42) {
                                pointer.setRotation(166);
                            } else if (cloudResultInfo.getData().getTemperature() < 34) {
                                pointer.setRotation(-74);
                            } else {
                                float i = ca(cloudResultInfo.getData().getTemperature());
                                pointer.setRotation(i);
                            }
                            // Humidity is clamped to 20..100 %RH, with fixed angles -75° and 165°
                            // at the ends and WitAndHotListener.caw between them.
                            if (cloudResultInfo.getData().getHumidity() > 100) {
                                pointer_wit.setRotation(165);
                            } else if (cloudResultInfo.getData().getHumidity() < 20) {
                                pointer_wit.setRotation(-75);
                            } else {
                                float i = WitAndHotListener.caw(cloudResultInfo.getData().getHumidity());
                                pointer_wit.setRotation(i);
                            }
                        }
                        // Alarm condition: temperature strictly above the high limit, or humidity
                        // strictly outside the low-to-high band. A reading equal to a limit does
                        // not alarm.
                        if (cloudResultInfo.getData() != null)
                            if (cloudResultInfo.getData().getTemperature() > highhotinwitandhot || cloudResultInfo.getData().getHumidity() < lowwitinwitandhot || cloudResultInfo.getData().getHumidity() > highwitinwitandhot) {
                                // The crying image shows on every out-of-range reading, even when
                                // the throttle below suppresses the sound and dialog.
                                if (sex == 1) babyimg.setImageResource(R.mipmap.hot_boy_cry);
                                if (sex == 2) babyimg.setImageResource(R.mipmap.hot_girl_cry);
                                gifDrawable = (GifDrawable) babyimg.getDrawable();
                                if (gifDrawable != null) gifDrawable.start();
                                long currentWarnTime = System.currentTimeMillis();
                                Log.d("设置周期为", String.valueOf(sharedPreferences.getLong("warntime", Enum.Fifteen)));
                                // Throttles the alarm using "warntime" from preferences, with
                                // Enum.Fifteen as the default when the key is absent.
                                if ((currentWarnTime - lastWarnTime) > sharedPreferences.getLong("warntime", Enum.Fifteen)) {
                                    try {
                                        // Reports the alarm to the server; the reply is handled by
                                        // handler3.
                                        CloudHotAndWitListener.this.HttpConfirmWarn(sharedPreferences.getString("accountNo", "123l"), Enum.Type_WitAndHot, sharedPreferences.getInt("babyid", 0));

                                    } catch (Exception e) {
                                        Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                    // The time is recorded even if reporting threw, so a failed
                                    // report still starts the quiet period.
                                    lastWarnTime = currentWarnTime;
                                    if (dialog == null) {
                                        dialog = new SelfDialog(CloudHotAndWitListener.this);
                                        // The positive button calls Notification.notifications
                                        // with mode 2, the same call onDestroy makes, and stops
                                        // the sound loop. The negative button only closes the
                                        // dialog, so the sound loop keeps running.
                                        dialog.setOnClickBottomListener(new SelfDialog.OnClickBottomListener() {

                                            @Override
                                            public void onPositiveClick() {
                                                Notification.notifications(CloudHotAndWitListener.this, R.raw.boy_hot, 2);
                                                countDownTimer.cancel();
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onNegtiveClick() {
                                                dialog.dismiss();
                                                Toast.makeText(CloudHotAndWitListener.this, "ssss", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        if (!dialog.isShowing()) {

                                            dialog.show();

                                        }
                                    } else {
                                        if (!dialog.isShowing()) {

                                            dialog.show();

                                        }
                                    }
                                    // cancel then start restarts the five-second loop from zero,
                                    // so a repeat alarm does not stack a second countdown.
                                    countDownTimer.cancel();
                                    countDownTimer.start();
                                    Log.d("发烧了", String.valueOf(highhotinwitandhot));
                                }
                            } else if (cloudResultInfo.getData().getTemperature() > 36 && cloudResultInfo.getData().getTemperature() < 37) {
                                if (sex == 1) babyimg.setImageResource(R.mipmap.hot_boy_smile);
                                if (sex == 2) babyimg.setImageResource(R.mipmap.hot_girl_smile);
                                gifDrawable = (GifDrawable) babyimg.getDrawable();
                                if (gifDrawable != null) gifDrawable.start();
                            } else {
                                if (sex == 1) babyimg.setImageResource(R.mipmap.hot_boy_normal);
                                if (sex == 2) babyimg.setImageResource(R.mipmap.hot_girl_normal);
                                gifDrawable = (GifDrawable) babyimg.getDrawable();
                                if (gifDrawable != null) gifDrawable.start();
                            }
                    } else if (cloudResultInfo.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudHotAndWitListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), cloudResultInfo.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), cloudResultInfo.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(ret, BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudHotAndWitListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    LinearLayout pointer;
    private LinearLayout pointer_wit;

    /**
     * Binds the views and reads the token and family id. It needs sharedPreferences assigned
     * first, which onCreate does before calling it.
     */
    private void initView() {
        lastWarnTime=0;
        head = findViewById(R.id.head);
        back = findViewById(R.id.back);
        config = findViewById(R.id.config);
        notebook = findViewById(R.id.notebook);
        cloud = findViewById(R.id.cloud);
        professional = findViewById(R.id.professional);
        hot = findViewById(R.id.currenthot);
        wit = findViewById(R.id.currentwit);
        get = getIntent();
        token = sharedPreferences.getString("token", "123");
        familyid = sharedPreferences.getInt("familyid", 0);

        highest = findViewById(R.id.hightest);
        babyimg = findViewById(R.id.babyimg);
        babylist = findViewById(R.id.babylist);
        lasttime = findViewById(R.id.lasttime);
        pointer = findViewById(R.id.pointer);
        pointer_wit = findViewById(R.id.pointer_wit);
        // onTick fires immediately on start because the interval equals the total time; onFinish
        // after 5 s restarts the timer, so the sound plays about every five seconds.
        if (countDownTimer == null)
            countDownTimer = new CountDownTimer(5 * 1000, 5 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (sex == 1) Notification.notifications(CloudHotAndWitListener.this, R.raw.boy_hot, 1);
                    if (sex == 2) Notification.notifications(CloudHotAndWitListener.this, R.raw.girl_hot, 1);
                }

                @Override
                public void onFinish() {
                    countDownTimer.start();
                }
            };

    }

    /**
     * Attaches click handling and takes a new editor from the same "Baby" file, replacing the one
     * from onCreate.
     */
    private void setListener() {
        back.setOnClickListener(this);
        config.setOnClickListener(this);
        notebook.setOnClickListener(this);
        cloud.setOnClickListener(this);
        SharedPreferences shared = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = shared.edit();
        professional.setOnClickListener(this);
        // babyid is read once here, so the monthly request in onCreate uses the child stored at
        // startup.
        babyid = shared.getInt("babyid", 0);
    }

    // Maps a temperature in 34..42 to the pointer angle
    public float ca(double temp) {
        return (float) ((temp - 34.0) * 240 / 8 - 74);
    }

    /**
     * Posts BabyMonthInfoBean(type, id) as JSON with the token header. The body is read once on
     * the OkHttp thread and passed raw to handler1: what 0 for 200, NOTOKEN for 401, otherwise the
     * error toast.
     */
    public void HttpBabyMonthInfo(int id, int type) throws IOException, JSONException {
        BabyMonthInfoBean babyMonthInfoBean = new BabyMonthInfoBean(type, id);
        String json = gson.toJson(babyMonthInfoBean);
        RequestBody body = RequestBody.create(URLs.JSON, json);
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url.TaoIP + "/userArchives/getUserArchivesList").addHeader("token", token).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String string = response.body().string();
                Log.d("gaowen", string);
                Message message = handler1.obtainMessage();
                message.obj = string;
                if (response.code() == 200) {
                    message.what = 0;
                    handler1.sendMessage(message);
                } else if (response.code() == 401) {
                    message.what = Enum.NOTOKEN;
                    handler1.sendMessage(message);
                } else {
                    Message messageerror = handlerError.obtainMessage();
                    handlerError.sendMessage(messageerror);
                }
            }
        });
    }

    /**
     * Posts the child id to fetch the latest temperature and humidity. Status 200 and 401
     * responses go to handler5 as a raw string; other statuses trigger the error toast.
     */
    public void HttpCloud(int id) throws IOException, JSONException {
        CloudResultBean cloudBean = new CloudResultBean(id);
        String json = gson.toJson(cloudBean);
        RequestBody body = RequestBody.create(URLs.JSON, json);
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url.TaoIP + "/temperatureHumidityHistoryMin/getTemperatureHumidityHistoryMin").addHeader("token", token).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String string = response.body().string();
                Log.d("云监控获取数据", string);
                Message message = handler5.obtainMessage();
                message.obj = string;
                if (response.code() == 200) {
                    message.what = 0;
                    handler5.sendMessage(message);
                } else if (response.code() == 401) {
                    message.what = Enum.NOTOKEN;
                    handler5.sendMessage(message);
                } else {
                    Message messageerror = handlerError.obtainMessage();
                    handlerError.sendMessage(messageerror);
                }
            }
        });
    }

    /**
     * Reports an alarm for the account, type and child id, wrapping the reply in a String[] for
     * handler3. The token is read from preferences at call time instead of from the field.
     */
    public void HttpConfirmWarn(String accountNo, int type, int id) {
        client = new OkHttpClient();
        new URLs();
        ConfirmWarn confirmWarn = new ConfirmWarn(accountNo, type, id);
        Log.d("accountNo", accountNo);
        String json = gson.toJson(confirmWarn);
        RequestBody body = RequestBody.create(URLs.JSON, json);
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url.TaoIP + "/userArchives/AutoWarn").addHeader("token", sharedPreferences.getString("token", "123")).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String string = response.body().string();
                Message message = handler3.obtainMessage();
                String[] ret = new String[2];
                ret[1] = string;
                message.obj = ret;
                if (response.code() == 200) {
                    message.what = 0;
                    handler3.sendMessage(message);

                } else if (response.code() == 401) {
                    message.what = Enum.NOTOKEN;
                    handler3.sendMessage(message);
                } else {
                    Message messageerror = handlerError.obtainMessage();
                    handlerError.sendMessage(messageerror);
                }
            }
        });
    }

    /**
     * Requests the warning limits for the account and type and delivers them to handler2. It reads
     * the token directly from preferences, so onCreate can call it before initView.
     */
    public void HttpGetCONFIG(String accountNo, int type) {
        client = new OkHttpClient();
        new URLs();
        WitAndHotSUBBean subbean = new WitAndHotSUBBean(accountNo, type);
        Log.d("accountNo", accountNo);
        String json = gson.toJson(subbean);
        RequestBody body = RequestBody.create(URLs.JSON, json);
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url.TaoIP + "/warnTemperatureHumidity/getTemperatureHumidity").addHeader("token", sharedPreferences.getString("token", "123")).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String string = response.body().string();
                Log.d("config", string);
                Message message = handler2.obtainMessage();
                String[] ret = new String[2];
                ret[1] = string;
                message.obj = ret;
                if (response.code() == 200) {
                    message.what = 0;
                    handler2.sendMessage(message);
                } else if (response.code() == 401) {
                    message.what = Enum.NOTOKEN;
                    handler2.sendMessage(message);
                } else {
                    Message messageerror = handlerError.obtainMessage();
                    handlerError.sendMessage(messageerror);
                }
            }
        });
    }

    /**
     * GET request for one child's user info, routed to handler4. It relies on the token field set
     * in initView.
     */
    public void HttpGetUserInfo(String id) {
        client = new OkHttpClient();
        new URLs();
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url.IP + "/ydy-account" + "/userInfo/" + id).addHeader("token", token).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String string = response.body().string();
                Log.d("userinfo", string);
                Message message = handler4.obtainMessage();
                String[] ret = new String[2];
                ret[1] = string;
                message.obj = ret;
                if (response.code() == 200) {
                    message.what = 0;
                    handler4.sendMessage(message);

                } else if (response.code() == 401) {
                    message.what = Enum.NOTOKEN;
                    handler4.sendMessage(message);
                } else {
                    Message messageerror = handlerError.obtainMessage();
                    handlerError.sendMessage(messageerror);
                }
            }
        });
    }

    /**
     * GET request for all children of the account, routed to handler.
     */
    public void HttpGetUserList() {
        client = new OkHttpClient();
        new URLs();
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url.IP + "/ydy-account" + "/userInfo/all").addHeader("token", token).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String string = response.body().string();
                Message message = handler.obtainMessage();
                String[] ret = new String[2];
                ret[1] = string;
                message.obj = ret;
                if (response.code() == 200) {
                    message.what = 0;
                    handler.sendMessage(message);
                } else if (response.code() == 401) {
                    message.what = Enum.NOTOKEN;
                    handler.sendMessage(message);
                } else {
                    Message messageerror = handlerError.obtainMessage();
                    handlerError.sendMessage(messageerror);
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.notebook:
                intent = new Intent(this, RecordList.class);
                startActivity(intent);

                break;
            case R.id.cloud:
                intent = new Intent(this, Cloud.class);
                intent.putExtra("token", token);
                intent.putExtra("familyid", familyid);
                intent.putExtra("type", Enum.Type_WitAndHot);
                startActivity(intent);
                break;
            case R.id.professional:
                intent = new Intent(this, Professional.class);
                startActivity(intent);
                break;
            case R.id.config:
                intent = new Intent(this, WitAndHotWarn.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideStatBar s = new HideStatBar();
        s.hide(this);
        setContentView(R.layout.cloudhotandwitlistener);
        NotificationSinger.isNetConnect(this);
        sharedPreferences = this.getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        Log.d("ConfigType", String.valueOf(sharedPreferences.getInt("ConfigType", 12)));
        try {
            //获取当前宝贝配置
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"), Enum.Type_WitAndHot);

        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        initView();
        setListener();
        // A stored id of 0 means no child is chosen, so the user info and the spinner chain are
        // skipped.
        if (sharedPreferences.getInt("babyid", 0) != 0) {
            try {
                HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid", 0)));
            } catch (Exception e) {
                Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            // Clears the flag so the automatic first selection after the spinner is filled does
            // not overwrite the stored child.
            spinnerUserSelect = 0;
        }
        try {
            HttpBabyMonthInfo(babyid, 1);

        } catch (IOException e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (JSONException e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        Log.d("babyid", String.valueOf(babyid));
    }
    @Override
    protected void onDestroy() {
        Notification.notifications(this, R.raw.girl_hot, 2);
        countDownTimer.cancel();
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        try {
            //重新获取配置
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"), Enum.Type_WitAndHot);
            HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid", 0)));
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候重试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        super.onResume();
    }
}
