/*
 * Drives a live temperature and humidity screen for one child. Readings arrive as broadcasts on
 * "com.milavex.hotandwit", move two dial pointers and a humidity bar, and are checked against
 * alarm limits fetched from the server. Each request is enqueued on OkHttp, and its worker-thread
 * callback hands the body to a main-thread Handler: what 0 for HTTP 200, Enum.NOTOKEN for 401, and
 * errorHandler for any other status. In the handlers, code "1000" applies the data and "2002"
 * clears the "Baby" preferences except "version" and starts MainActivity. Loading is chained: the
 * profile sets sex and name, then the child list fills the spinner, and choosing another child
 * reloads both.
 */
package com.milavex.MainFunction;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.BabyInfoList;
import com.milavex.HTTPBEAN.BabyMonthInfoBean;
import com.milavex.HTTPBEAN.BabyMonthResultInfo;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class WitAndHotListener extends BaseActivity implements View.OnClickListener {
    /**
     * Used as is by HttpBabyMonthInfo; the other four request methods replace this field with a
     * new client on every call before enqueueing.
     */
    OkHttpClient httpClient = new OkHttpClient();
    /**
     * One Gson instance encodes every request bean and decodes every handler's response body.
     */
    Gson gson = new Gson();
    /**
     * Only HttpBabyMonthInfo reads this instance; the other request methods create their own local
     * URLs object.
     */
    URLs url = new URLs();
    private ImageView head;
    private ImageView back;
    private LinearLayout config;
    private LinearLayout notebook;
    private LinearLayout howtouse;
    private ImageView cloud;
    private Button professional;
    private TextView hot;
    private TextView wit;
    private GreenKD greenKD;
    /**
     * Read from preferences in initView, 0 when absent, and only forwarded as an extra when the
     * cloud screen is opened.
     */
    private int familyid;
    /**
     * Cached in initView with fallback "123". HttpBabyMonthInfo, HttpGetUserInfo and
     * HttpGetUserList send this copy, while HttpConfirmWarn and HttpGetCONFIG reread the
     * preference on each call.
     */
    private String token;
    /**
     * Written by babyMonthHandler from the first monthly record and by the receiver for live
     * readings above the stored "Temperature" value.
     */
    private TextView highest;
    /**
     * Written only by babyMonthHandler, and left untouched when the month has no records.
     */
    private TextView lasttime;
    //孩子变化的动图
    private GifImageView babyimg;
    /**
     * Re-read from babyimg after every setImageResource call and started right away, so each new
     * picture animates.
     */
    private GifDrawable gifDrawable;
    //选择孩子下拉列表
    private Spinner babylist;
    /**
     * Every child returned by the list request, in server order; it is the source for both slist
     * and flist.
     */
    private List<BabyInfoList.DataBean> mlist;
    /**
     * Children in spinner order: the current child first, then the rest in mlist order, so label i
     * in slist belongs to flist.get(i).
     */
    private List<BabyInfoList.DataBean> flist = new ArrayList<>();
    /**
     * Spinner labels: index 0 holds the current child's name, followed by the other children's
     * nicknames.
     */
    List<String> slist = new ArrayList<>();
    //当前宝宝的名字
    private String name;
    /**
     * At 1 the next onItemSelected acts, and at 0 it is ignored. A touch sets it to 1 and a
     * handled selection resets it to 0, so the selection the Spinner reports by itself after
     * setAdapter reloads nothing.
     */
    int spinnerFlag = 1;
    private BabyInfoList babyInfoList;
    //动画效果
    private ObjectAnimator animator;
    /**
     * 1 selects the boy images and sound, 2 the girl ones; any other value leaves the picture as
     * it is and keeps the looped sound silent.
     */
    int sex;
    //接受广播的过滤器
    private IntentFilter filter = new IntentFilter("com.milavex.hotandwit");
    /**
     * Registered in onCreate and nulled after unregistering in onDestroy, so it is unregistered at
     * most once.
     */
    private Recceiver receiver;
    private SelectUserInfo selectUserInfo;
    //网络错误的提示
    Handler errorHandler = new Handler() {
        // Serves every request method for any status other than 200 or 401; the message carries no
        // data and only shows NotificationSinger's shared toast.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };
    /**
     * Like every handler here, it is created on the main thread during construction, so
     * handleMessage runs there and may touch views. It expects a two-element String array with the
     * list body at index 1.
     */
    Handler babyListHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String[] result = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    babyInfoList = gson.fromJson(result[1], BabyInfoList.class);
                    if (babyInfoList.getCode().equals("1000")) {
                        mlist = babyInfoList.getData();
                        // This first pass collects only the other children, to append their
                        // nicknames after the current name.
                        flist.clear();
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            if (dataBean.getId() != babyid) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }
                        Log.d("长度", String.valueOf(flist.size()));
                        slist.clear();
                        slist.add(name);
                        for (BabyInfoList.DataBean dataBean : flist) {
                            slist.add(dataBean.getNickName());
                        }
                        //选择孩子的下拉显示框
                        flist.clear();
                        // flist is rebuilt in label order: the entry whose id equals babyid first,
                        // then the others. Example: ids 5, 7, 9 with babyid 7 give slist [name,
                        // nickname of 5, nickname of 9] and flist ids [7, 5, 9], so picking
                        // position 2 selects id 9. The positions line up while exactly one entry
                        // carries the current id.
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            if (dataBean.getId() == babyid) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }
                        //动态加载宝宝名字项
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            if (dataBean.getId() != babyid) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }
                        final MySpinnerAdapter mySpinnerAdapter = new MySpinnerAdapter(WitAndHotListener.this, slist);
                        mySpinnerAdapter.setDropDownViewResource(R.layout.spinnertype);
                        babylist.setAdapter(mySpinnerAdapter);
                        // A touch marks the next selection as the user's; returning false still
                        // lets the Spinner open its drop-down.
                        babylist.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                spinnerFlag = 1;
                                v.setVisibility(View.VISIBLE);
                                return false;
                            }
                        });
                        //对spinner的操作
                        babylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                                // Skips the selection raised by setAdapter and any other selection
                                // made while the flag is 0.
                                if (spinnerFlag == 1) {
                                    // Sets both the callback's local id and the babyid field,
                                    // which the receiver later sends with an alarm report.
                                    id = babyid = flist.get(i).getId();
                                    // Stored so that setListener picks this child when the screen
                                    // is opened again without a "babyid" extra.
                                    editor.putInt("babyid", (int) id);
                                    editor.commit();
                                    Log.d("babybbbb", String.valueOf(sharedPreferences.getInt("babyid", 1)));
                                    // Reset before the requests, so the adapter rebuild that
                                    // HttpGetUserInfo leads to through the list request does not
                                    // trigger another reload.
                                    spinnerFlag = 0;
                                    try {
                                        // Reloads the chosen child's profile, which chains into a
                                        // fresh list request, and month 1 of its records.
                                        HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid", 0)));
                                        HttpBabyMonthInfo(babyid, 1);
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
                        // Code 2002 logs out: "version" is read before clear() so it can be
                        // written back, MainActivity is started and this screen is finished.
                        Intent intent = new Intent(WitAndHotListener.this, MainActivity.class);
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
                // A 401 body is parsed as BEANFOR401, which exposes getMsg; this branch starts
                // MainActivity without calling finish().
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(result[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(WitAndHotListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    /**
     * Here msg.obj is the raw body String, not a two-element array, matching what
     * HttpBabyMonthInfo posts.
     */
    Handler babyMonthHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    BabyMonthResultInfo babyMonthResultInfo = gson.fromJson(result, BabyMonthResultInfo.class);
                    if (babyMonthResultInfo.getCode().equals("1000")) {
                        // Only the first record is shown. With no records the highest label shows
                        // dashes and lasttime keeps its earlier text.
                        if (babyMonthResultInfo.getData().getRecords().size() != 0) {
                            // Example: a first record with high temperature 38.5 and persistent
                            // fever 40 shows "38.5℃" and "40min".
                            highest.setText(String.valueOf(babyMonthResultInfo.getData().getRecords().get(0).getHighTemperature()) + "℃");
                            lasttime.setText(babyMonthResultInfo.getData().getRecords().get(0).getPersistentFever() + "min");
                        } else {
                            highest.setText("--.--");

                        }
                    } else if (babyMonthResultInfo.getCode().equals("2002")) {
                        Intent intent = new Intent(WitAndHotListener.this, MainActivity.class);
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
                        Intent intent = new Intent(WitAndHotListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    //获取配置信息
    private WitAndHotWarnBean witAndHotWarnBean;
    /**
     * Loads the three alarm limits from the first config entry; an empty data list leaves them as
     * they were, which is null before any load.
     */
    Handler warnConfigHandler = new Handler() {
        private String[] ret;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ret = new String[2];
            ret = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    witAndHotWarnBean = gson.fromJson(ret[1], WitAndHotWarnBean.class);
                    if (witAndHotWarnBean.getCode().equals("1000")) {
                        if (witAndHotWarnBean.getData().size() != 0) {
                            // These Float fields stay null until this branch runs, and the
                            // receiver compares readings only once all three are set.
                            lowwitinwitandhot = witAndHotWarnBean.getData().get(0).getDownHumidityWarn();
                            highhotinwitandhot = witAndHotWarnBean.getData().get(0).getHighTemperatureWarn();
                            highwitinwitandhot = witAndHotWarnBean.getData().get(0).getHighHumidityWarn();

                        }
                    } else if (witAndHotWarnBean.getCode().equals("2002")) {
                        Intent intent = new Intent(WitAndHotListener.this, MainActivity.class);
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
                        Intent intent = new Intent(WitAndHotListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    private SharedPreferences sharedPreferences;
    //最低湿度

    private Float lowwitinwitandhot;
    //设置最高的湿度和温度
    private Float highhotinwitandhot;
    /**
     * Upper humidity limit; like the two limits above it, it stays null until warnConfigHandler
     * stores a config.
     */
    private Float highwitinwitandhot;
    /**
     * Epoch milliseconds of the last alarm report; zeroed in initView.
     */
    private long lastWarnTime;
    private SelfDialog dialog;
    private CountDownTimer countDownTimer;
    /**
     * Current child id: set in setListener and changed by a spinner choice, it is sent with month,
     * profile and alarm requests and compared against the list in babyListHandler.
     */
    private int babyid;
    /**
     * Temperature and humidity dial pointers, rotated by the receiver through ca and caw.
     */
    private LinearLayout pointer;
    private LinearLayout pointer_wit;
    private Intent intent;
    /**
     * Handles the alarm report reply: a "1000" code changes nothing on screen, so only the 2002,
     * other-code and 401 branches act.
     */
    Handler confirmWarnHandler = new Handler() {
        private String[] ret;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ret = new String[2];
            ret = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    ImageBean imageBean = gson.fromJson(ret[1], ImageBean.class);
                    if (imageBean.getCode().equals("1000")) {
                    } else if (imageBean.getCode().equals("2002")) {
                        Intent intent = new Intent(WitAndHotListener.this, MainActivity.class);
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
                        Intent intent = new Intent(WitAndHotListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Assigned in onCreate and again in setListener from the same "Baby" file; handlers use it to
     * log out, and the spinner uses it to store babyid.
     */
    private SharedPreferences.Editor editor;
    /**
     * For code 1000 it sets sex, shows the matching normal GIF and puts name at label position 0,
     * then requests the child list. The spinner is therefore built only after the current name is
     * known.
     */
    Handler userInfoHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String[] result = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    selectUserInfo = gson.fromJson(result[1], SelectUserInfo.class);
                    if (selectUserInfo.getCode().equals("1000")) {
                        sex = selectUserInfo.getData().getSex();
                        if (sex == 1) {
                            babyimg.setImageResource(R.mipmap.hot_boy_normal);
                        }
                        if (sex == 2) {
                            babyimg.setImageResource(R.mipmap.hot_girl_normal);
                        }
                        gifDrawable = (GifDrawable) babyimg.getDrawable();
                        gifDrawable.start();
                        slist.clear();
                        name = selectUserInfo.getData().getNickName();
                        slist.add(selectUserInfo.getData().getNickName());
                        try {
                            // The list request comes after name is set, because babyListHandler
                            // places name at label position 0.
                            HttpGetUserList();
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        try {
                            // Glide loads the head image asynchronously into the head view.
                            Glide.with(WitAndHotListener.this).load(selectUserInfo.getData().getHeadImg()).into(head);
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        Log.d("adds", selectUserInfo.getData().getNickName());
                    } else if (selectUserInfo.getCode().equals("2002")) {
                        Intent intent = new Intent(WitAndHotListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        // For other codes this handler shows a fixed network-error text instead of
                        // the server message.
                        Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                    }
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(result[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(WitAndHotListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Binds views and caches token and familyid. It needs sharedPreferences already assigned,
     * which onCreate does before calling it.
     */
    private void initView() {
        // Starting from zero, the first out-of-range reading is reported at once unless the stored
        // interval is larger than the current epoch time in milliseconds.
        lastWarnTime = 0;
        head = findViewById(R.id.head);
        back = findViewById(R.id.back);
        config = findViewById(R.id.config);
        notebook = findViewById(R.id.notebook);
        cloud = findViewById(R.id.cloud);
        professional = findViewById(R.id.professional);
        hot = findViewById(R.id.currenthot);
        wit = findViewById(R.id.currentwit);
        token = sharedPreferences.getString("token", "123");
        familyid = sharedPreferences.getInt("familyid", 0);
        highest = findViewById(R.id.hightest);
        babyimg = findViewById(R.id.babyimg);
        babylist = findViewById(R.id.babylist);
        lasttime = findViewById(R.id.lasttime);
        pointer = findViewById(R.id.pointer);
        pointer_wit = findViewById(R.id.pointer_wit);
        howtouse = findViewById(R.id.howtouse);
        //每5秒循环播放一次提示音
        if (countDownTimer == null) {
            // Duration and tick interval are both 5000 ms, so each run ticks once at its start and
            // finishes about five seconds later. onFinish then calls start() again, repeating the
            // sound every five seconds until cancel().
            countDownTimer = new CountDownTimer(5 * 1000, 5 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // The sound matches sex; for any other value the loop keeps running but plays
                    // nothing.
                    if (sex == 1)
                        Notification.notifications(WitAndHotListener.this, R.raw.boy_hot, 1);
                    if (sex == 2)
                        Notification.notifications(WitAndHotListener.this, R.raw.girl_hot, 1);
                }

                @Override
                public void onFinish() {
                    countDownTimer.start();
                }
            };
        }

    }

    /**
     * Attaches click handlers and picks the child to show: the "babyid" extra, else the stored
     * "babyid", else 0. It runs after initView, whose views it needs, and before the first profile
     * and month requests, which use babyid.
     */
    private void setListener() {
        back.setOnClickListener(this);
        config.setOnClickListener(this);
        notebook.setOnClickListener(this);
        // This local hides the field but opens the same "Baby" file, so the editor it yields
        // writes to the same preferences.
        SharedPreferences sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        cloud.setOnClickListener(this);
        professional.setOnClickListener(this);
        babyid = getIntent().getIntExtra("babyid", sharedPreferences.getInt("babyid", 0));
        howtouse.setOnClickListener(this);
    }

    //获取宝宝月数据
    public void HttpBabyMonthInfo(int babyid, int monthid) throws IOException, JSONException {
        // Builds the bean with the month first and the child second, and sends the token cached in
        // initView, so initView must run before the first call.
        BabyMonthInfoBean babyMonthInfoBean = new BabyMonthInfoBean(monthid, babyid);
        String temp = gson.toJson(babyMonthInfoBean);
        RequestBody requestBody = RequestBody.create(URLs.JSON, temp);
        Request request = new Request.Builder()
                .url(url.TaoIP + "/userArchives/getUserArchivesList")
                .addHeader("token", token)
                .post(requestBody)
                .build();
        // enqueue returns at once; the response is read on an OkHttp worker thread and reaches the
        // views only through babyMonthHandler.
        httpClient.newCall(request).enqueue(new Callback() {
            // A transport failure posts no message, so the labels keep their earlier text and no
            // toast is shown.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, so it is kept in result before the status
                // is checked.
                String result = response.body().string();
                Log.d("gaowen", result);
                Message message = babyMonthHandler.obtainMessage();
                message.obj = result;
                // 200 goes to the handler as what 0 and 401 as Enum.NOTOKEN; any other status
                // drops the body and shows the generic error toast.
                if (response.code() == 200) {
                    message.what = 0;
                    babyMonthHandler.sendMessage(message);
                } else if (response.code() == 401) {
                    message.what = Enum.NOTOKEN;
                    babyMonthHandler.sendMessage(message);
                } else {
                    message = errorHandler.obtainMessage();
                    errorHandler.sendMessage(message);
                }

            }
        });

    }

    /**
     * Reports an alarm for the account, type and child. It is called from the receiver at most
     * once per warning interval, and reads the token from preferences on each call.
     */
    public void HttpConfirmWarn(String accountNo, int type, int babyId) {
        // Each call replaces the shared httpClient field with a new client before enqueueing.
        httpClient = new OkHttpClient();
        URLs url = new URLs();
        ConfirmWarn confirmWarn = new ConfirmWarn(accountNo, type, babyId);
        Log.d("accountNo", accountNo);
        String temp = gson.toJson(confirmWarn);
        RequestBody requestBody = RequestBody.create(URLs.JSON, temp);
        Request request = new Request.Builder()
                .url(url.TaoIP + "/userArchives/AutoWarn")
                .addHeader("token", sharedPreferences.getString("token", "123"))
                .post(requestBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    // The parsed object is not used: a body that is not JSON only prints a stack
                    // trace, and the body is forwarded either way.
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(result);
                } catch (RuntimeException e) { // an error page is no JSON
                    e.printStackTrace();
                }
                Log.d("报警", result);
                // Index 1 carries the body, the slot confirmWarnHandler reads; index 0 stays null.
                String[] temp = new String[2];
                temp[1] = result;
                Message message = confirmWarnHandler.obtainMessage();
                message.obj = temp;
                if (response.code() == 200) {
                    message.what = 0;
                    confirmWarnHandler.sendMessage(message);
                } else if (response.code() == 401) {
                    message.what = Enum.NOTOKEN;
                    confirmWarnHandler.sendMessage(message);
                } else {
                    message = errorHandler.obtainMessage();
                    errorHandler.sendMessage(message);
                }
            }
        });
    }

    //请求获取温湿度报警配置信息
    public void HttpGetCONFIG(String accountNo, int type) {
        // Requests the alarm limits for an account and type. It runs from onCreate and from every
        // onResume, so the limits are reloaded whenever the screen comes back to the foreground.
        httpClient = new OkHttpClient();
        URLs url = new URLs();
        WitAndHotSUBBean witAndHotSUBBean = new WitAndHotSUBBean(accountNo, type);
        Log.d("accountNo", accountNo);
        String temp = gson.toJson(witAndHotSUBBean);
        RequestBody requestBody = RequestBody.create(URLs.JSON, temp);
        Request request = new Request.Builder()
                .url(url.TaoIP + "/warnTemperatureHumidity/getTemperatureHumidity")
                .addHeader("token", sharedPreferences.getString("token", "123"))
                .post(requestBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(result);
                } catch (RuntimeException e) { // an error page is no JSON
                    e.printStackTrace();
                }
                // Same two-element shape as the other handlers expect, with the body at index 1.
                String[] temp = new String[2];
                temp[1] = result;
                Message message = warnConfigHandler.obtainMessage();
                message.obj = temp;
                if (response.code() == 200) {
                    message.what = 0;
                    warnConfigHandler.sendMessage(message);
                } else if (response.code() == 401) {
                    message.what = Enum.NOTOKEN;
                    warnConfigHandler.sendMessage(message);
                } else {
                    message = errorHandler.obtainMessage();
                    errorHandler.sendMessage(message);
                }
            }
        });
    }

    //获取宠儿信息
    public void HttpGetUserInfo(String userId) {
        // GETs one child's profile from the IP base address, not TaoIP, with the cached token;
        // userInfoHandler then goes on to request the child list.
        httpClient = new OkHttpClient();
        URLs url = new URLs();
        Request request = new Request.Builder()
                .url(url.IP + "/ydy-account/userInfo/" + userId)
                .addHeader("token", token)
                .get()
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                String[] temp = new String[2];
                temp[1] = result;
                Message message = userInfoHandler.obtainMessage();
                message.obj = temp;
                if (response.code() == 200) {
                    message.what = 0;
                    userInfoHandler.sendMessage(message);
                } else if (response.code() == 401) {
                    message.what = Enum.NOTOKEN;
                    userInfoHandler.sendMessage(message);
                } else {
                    message = errorHandler.obtainMessage();
                    errorHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * GETs every child of the account for the spinner; in this class it is called only from
     * userInfoHandler after a successful profile load.
     */
    public void HttpGetUserList() {
        httpClient = new OkHttpClient();
        URLs url = new URLs();
        Request request = new Request.Builder()
                .url(url.IP + "/ydy-account/userInfo/all")
                .addHeader("token", token)
                .get()
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(result);
                } catch (RuntimeException e) { // an error page is no JSON
                    e.printStackTrace();
                }
                String[] temp = new String[2];
                temp[1] = result;
                Message message = babyListHandler.obtainMessage();
                message.obj = temp;
                if (response.code() == 200) {
                    message.what = 0;
                    babyListHandler.sendMessage(message);
                } else if (response.code() == 401) {
                    message.what = Enum.NOTOKEN;
                    babyListHandler.sendMessage(message);
                } else {
                    message = errorHandler.obtainMessage();
                    errorHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Each click opens one screen and overwrites the shared intent field. Only the cloud screen
     * gets extras: token, familyid and Enum.Type_WitAndHot as the type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.config:
                intent = new Intent(WitAndHotListener.this, WitAndHotWarn.class);
                startActivity(intent);
                break;
            case R.id.notebook:
                intent = new Intent(WitAndHotListener.this, RecordList.class);
                startActivity(intent);
                break;
            case R.id.cloud:
                intent = new Intent(WitAndHotListener.this, CloudHotAndWitListener.class);
                intent.putExtra("token", token);
                intent.putExtra("familyid", familyid);
                intent.putExtra("type", Enum.Type_WitAndHot);
                startActivity(intent);
                break;
            case R.id.professional:
                intent = new Intent(WitAndHotListener.this, Professional.class);
                startActivity(intent);
                break;
                case R.id.howtouse:
                    intent=new Intent(this,HowToUseHot.class);
                    startActivity(intent);
                    break;
        }
    }

    /**
     * Order matters here: preferences are assigned before the config request and initView read
     * them, initView binds views before setListener uses them, and setListener sets babyid before
     * the profile and month requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new Recceiver();   //实例化广播对象
        if (Build.VERSION.SDK_INT >= 33) {
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver. onReceive
            // runs on the main thread, so no reading is handled before onCreate has bound the
            // views.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);   //注册广播
        } else {
            // ContextCompat applies the same not-exported flag on releases before API 33.
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);   //注册广播
        }
        new HideStatBar().hide(this);//隐藏

        setContentView(R.layout.witandhotlistener);
        NotificationSinger.isNetConnect(this);
        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        try {
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"), Enum.Type_WitAndHot);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        initView();
        setListener();
        // With no child id, no profile is loaded here. When one is known the flag is cleared, so
        // the spinner's automatic first selection after the list loads is ignored.
        if (babyid != 0) {
            try {
                HttpGetUserInfo(String.valueOf(babyid));
            } catch (Exception e) {
                Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            spinnerFlag = 0;
        }
        try {
            Log.d("babyid", String.valueOf(babyid));
            // Month 1 is requested whether or not babyid is 0.
            HttpBabyMonthInfo(babyid, 1);
        } catch (IOException e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (JSONException e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Stops the looping alarm sound and unregisters the receiver; any exception from unregistering
     * is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same call with 2 is made by the dialog's positive button, and here only while the
        // named service is running.
        if (Notification.isServiceRunning(this, "com.milavex.service.notifyService"))
            Notification.notifications(this, R.raw.boy_hot, 2);
        // Without this cancel, onFinish would keep restarting the five-second loop after the
        // screen is gone.
        countDownTimer.cancel();
        try {
            // Nulling the field after unregistering makes any later pass skip the call.
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Also runs right after onCreate on first start, so the config request, and the profile
     * request when babyid is known, are sent twice then. Later resumes refresh the limits and the
     * child's profile, picture and list.
     */
    @Override
    protected void onResume() {
        try {
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"), Enum.Type_WitAndHot);
            HttpGetUserInfo(String.valueOf(babyid));
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候重试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        super.onResume();
    }

    //湿度换算为指针角度
    public static float caw(double x) {
        // Maps humidity 20..100 %RH linearly onto -75..165 degrees, 3 degrees per point: 20 gives
        // -75, 60 gives 45, 100 gives 165. The receiver clamps readings outside that range to
        // those end angles.
        return (float) ((x - 20) * (180 + 60) / 80 - 75);
    }

    //温度换算为指针角度
    public float ca(double x) {
        // Maps temperature 34..42 ℃ onto -74..166 degrees, 30 degrees per degree Celsius: 34 gives
        // -74, 37 gives 16, 42 gives 166. The receiver clamps values outside that range.
        return (float) ((x - 34) * (180 + 60) / 8 - 74);
    }

    //这个可能被调用多次哦
    public class Recceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every getDoubleExtra below needs a non-null intent, so a null one ends the update
            // here.
            if (intent == null) {
                return;
            }
            // Any exception below is swallowed and ends that update early without notice, for
            // example from a non-numeric stored "Temperature" string.
            try {
                // A temperature of 0.0, including a missing extra, counts as no reading: dashes
                // are shown and the alarm check is skipped.
                if (intent.getDoubleExtra("temperature", 0.0) != 0.0) {
                    Log.e("onReceive:", "内部的接收到");
                    wit.setText(String.valueOf(intent.getDoubleExtra("humidity", 0.0)) + "%RH");
                    hot.setText(String.valueOf(intent.getDoubleExtra("temperature", 0.0)) + "℃");
                    // The bar view is looked up on every broadcast and given a new one-second
                    // animator from 0 to humidity minus 20; for example, 65 %RH animates to 45.
                    greenKD = findViewById(R.id.greenkd);
                    animator = ObjectAnimator.ofFloat(greenKD, "progress", 0f, (float) (intent.getDoubleExtra("humidity", 0.0) - 20));
                    animator.setDuration(1 * 1000);
                    animator.setInterpolator(new FastOutSlowInInterpolator());
                    greenKD.setAnimator(animator);
                    // Above 42 the pointer stays at 166 and below 34 at -74, the values ca gives
                    // at those ends, so it never leaves the dial.
                    if (intent.getDoubleExtra("temperature", 0.0) > 42) {
                        pointer.setRotation(166.0f);
                    } else {
                        if (intent.getDoubleExtra("temperature", 0.0) < 34) {
                            pointer.setRotation(-74.0f);
                        } else {
                            pointer.setRotation(ca(intent.getDoubleExtra("temperature", 0.0)));
                        }
                    }
                    // Humidity is clamped the same way: above 100 the pointer stays at 165 and
                    // below 20 at -75, matching caw's end values.
                    if (intent.getDoubleExtra("humidity", 0.0f) > 100) {
                        pointer_wit.setRotation(165.0f);
                    } else {
                        if (intent.getDoubleExtra("humidity", 0.0) < 20) {
                            pointer_wit.setRotation(-75.0f);
                        } else {
                            pointer_wit.setRotation(caw(intent.getDoubleExtra("humidity", 0.0)));
                        }
                    }
                } else {
                    // With no reading, the pointers, bar and picture keep their last state; only
                    // the two labels change.
                    wit.setText("--.--%RH");
                    hot.setText("--.--℃");
                }
                Log.d("发烧了", String.valueOf(highhotinwitandhot) + "   " + String.valueOf(lowwitinwitandhot));
                Log.d("发烧了", intent.getDoubleExtra("temperature", 0.0) + "   " + intent.getDoubleExtra("humidity", 0.0) + "  " + intent.getDoubleExtra("humidity", 0.0));
                // 报警阈值尚未从云平台获取时不做比较，最高温度照常更新
                if (intent.getDoubleExtra("temperature", 0.0) != 0.0 && intent.getDoubleExtra("humidity", 0.0) != 0.0
                        && highhotinwitandhot != null && lowwitinwitandhot != null && highwitinwitandhot != null) {
                    // An alarm fires when temperature is above its high limit or humidity is
                    // outside the low..high band. Example: limits 38 ℃, 30 and 70 %RH with a
                    // reading of 38.2 ℃ at 50 %RH alarm on temperature alone.
                    if (intent.getDoubleExtra("temperature", 0.0) > highhotinwitandhot
                            || intent.getDoubleExtra("humidity", 0.0) < lowwitinwitandhot
                            || intent.getDoubleExtra("humidity", 0.0) > highwitinwitandhot) {
                        if (sex == 1) {
                            babyimg.setImageResource(R.mipmap.hot_boy_cry);
                        }
                        if (sex == 2) {
                            babyimg.setImageResource(R.mipmap.hot_girl_cry);
                        }
                        gifDrawable = (GifDrawable) babyimg.getDrawable();
                        gifDrawable.start();
                        long time = System.currentTimeMillis();
                        // Reports are throttled: one is sent only when more than the stored
                        // "warntime" milliseconds, default Enum.Fifteen, have passed since the
                        // last one.
                        if ((time - lastWarnTime) > sharedPreferences.getLong("warntime", Enum.Fifteen)) {
                            try {
                                HttpConfirmWarn(sharedPreferences.getString("accountNo", "123"), Enum.Type_WitAndHot, babyid);
                            } catch (Exception e) {
                                Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            // Set even when the report request throws, so no new report is
                            // attempted until the interval passes again.
                            lastWarnTime = time;
                            // The dialog is built once and reused; later alarms only show it again
                            // when it is not already showing.
                            if (dialog == null) {
                                dialog = new SelfDialog(WitAndHotListener.this);
                                dialog.setOnClickBottomListener(new SelfDialog.OnClickBottomListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // The positive button stops the repeating sound; the
                                        // negative one only dismisses, so the sound keeps looping.
                                        countDownTimer.cancel();
                                        if (Notification.isServiceRunning(WitAndHotListener.this, "com.milavex.service.notifyService"))
                                            Notification.notifications(WitAndHotListener.this, R.raw.boy_hot, 2);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegtiveClick() {
                                        dialog.dismiss();
                                        Toast.makeText(WitAndHotListener.this, "ssss", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                if (!dialog.isShowing())
                                    dialog.show();
                            } else {
                                if (!dialog.isShowing())
                                    dialog.show();
                            }
                            //重新开始循环播放提示音
                            countDownTimer.cancel();
                            // Restarting after cancel() plays the sound at once and then every
                            // five seconds.
                            countDownTimer.start();
                            Log.d("发烧了", String.valueOf(highhotinwitandhot));
                        }
                    } else {
                        // Within the limits, only a temperature strictly between 36 and 37 shows
                        // the smiling picture; exactly 36.0 or 37.0 shows the normal one.
                        if (intent.getDoubleExtra("temperature", 0.0) > 36 && intent.getDoubleExtra("temperature", 0.0) < 37) {
                            if (sex == 1) {
                                babyimg.setImageResource(R.mipmap.hot_boy_smile);
                            }
                            if (sex == 2) {
                                babyimg.setImageResource(R.mipmap.hot_girl_smile);
                            }
                            gifDrawable = (GifDrawable) babyimg.getDrawable();
                            gifDrawable.start();
                        } else {
                            if (sex == 1) {
                                babyimg.setImageResource(R.mipmap.hot_boy_normal);
                            }
                            if (sex == 2) {
                                babyimg.setImageResource(R.mipmap.hot_girl_normal);
                            }
                            gifDrawable = (GifDrawable) babyimg.getDrawable();
                            gifDrawable.start();
                        }
                    }
                }
                //获取最高温度
                if (intent.getDoubleExtra("temperature", 0.0) > Double.valueOf(sharedPreferences.getString("Temperature", "123")) -0.01) {
                    highest.setText(String.valueOf(intent.getDoubleExtra("temperature", 0.0)+"℃"));
                    Log.d("hight", sharedPreferences.getString("temperature", "123"));
                }
            } catch (Exception e) {
            }
        }
    }
}
