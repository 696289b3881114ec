/*
 * Shows a live room-temperature reading for the selected baby and raises a repeating alarm when
 * the reading drops below a lower limit set on the server. onCreate and onResume request the alarm
 * settings, whose reply goes to handler2, and the baby's profile, whose reply goes to handler4.
 * handler2 stores the limit and starts a one-minute Timer that polls HttpCloud, whose replies
 * reach handler1, while handler4 sets the sex-specific image and then loads the account's baby
 * list into the spinner through handler. Each request runs on OkHttp's background threads and
 * passes its body to a Handler, so view and state changes happen on the main thread. Session loss,
 * seen as HTTP 401 or body code 2002, clears preferences except "version" and returns to the login
 * activity.
 */
package com.milavex.MainFunction;

import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.BabyInfoList;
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
import com.milavex.config.Quilt;
import com.milavex.custom.GreenKD;
import com.milavex.custom.SelfDialogquilt;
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

import pl.droidsonroids.gif.GifImageView;

/**
 * Handles its own clicks; setListener registers back, config, notebook and cloud with onClick.
 */
public class CloudQuilt extends BaseActivity implements View.OnClickListener {
    private ImageView back,config,head,notebook,cloud;
    private Intent intent, get;
    private BabyInfoList babyInfoList;
    private EditText editText;
    /**
     * Millisecond time of the last alarm sent to the server; initView resets it to 0, so for the
     * first low reading the gap check in handler1 measures from the epoch.
     */
    private long lastWarnTime;
    /**
     * Full baby list from the most recent list reply; handler scans it twice to build the spinner
     * data.
     */
    private List<BabyInfoList.DataBean> mlist;
    private String token;
    private int familyid;
    private TextView babyname,cloudtext,hot;
    private Spinner babylist;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Scratch list in handler, then rebuilt with the stored baby first and the others after, so
     * its index i matches spinner position i in slist.
     */
    private List<BabyInfoList.DataBean> flist = new ArrayList<>();
    private int babyid;
    private NotificationManager manager;
    private android.app.Notification.Builder mBuilder;
    OkHttpClient client = new OkHttpClient();
    Gson gson = new Gson();
    URLs url = new URLs();
    private String name;
    /**
     * sex is 1 or 2 from the profile reply and picks the boy or girl image and sound; any other
     * value leaves the image and sound unchanged. confirm comes from the launching intent, with 0
     * as the default.
     */
    private int confirm,sex;
    private IntentFilter filter;
    private CountDownTimer countDownTimer;
    private GreenKD greenKD;
    private WitAndHotWarnBean witAndHotWarnBean;
    private SelfDialogquilt dialog;
    private GifImageView babyimg;
    private LinearLayout pointer;
    /**
     * Lower temperature limit from the first entry of the settings reply; handler1 compares each
     * reading with it, and handler2 sets it before starting the polls that feed handler1.
     */
    private Float lowhotinQuiltWarn;
    /**
     * Spinner labels; position 0 is always name, the current baby's nickname, followed by the
     * other babies.
     */
    List<String> slist = new ArrayList<>();
    private pl.droidsonroids.gif.GifDrawable gifDrawable;
    private SelectUserInfo selectUserInfo;


    /**
     * Gate for the spinner's selection listener: 1 only after a real touch, so the selection
     * Android reports when an adapter is set does not change the stored baby.
     */
    int spinnerEnabled = 1;
    /**
     * Receives every network failure and every reply that is neither 200 nor 401, and only shows
     * the shared toast from NotificationSinger; the message content is ignored.
     */
    Handler handlerError = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                NotificationSinger.getToast().show();
        }
    };
    /**
     * Handles the baby-list reply from HttpGetUserList and rebuilds the baby spinner; it runs
     * after handler4 has set name.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The callback sends a two-element array with the body at index 1; index 0 is never
            // set.
            String[] string = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    babyInfoList = gson.fromJson(string[1], BabyInfoList.class);
                    if (babyInfoList.getCode().equals("1000")) {
                        mlist = babyInfoList.getData();
                        // First pass: collect every baby except the stored one, so slist below
                        // gets the current nickname once, at the top.
                        flist.clear();
                        for (BabyInfoList.DataBean dataBeen : mlist) {

                            // babyid is 0 when nothing is stored, and then every baby whose id is
                            // not 0 counts as "other".
                            if (dataBeen.getId() != sharedPreferences.getInt("babyid",0)) {

                                flist.add(dataBeen);

                                Log.d("flist", dataBeen.getNickName());
                            }
                        }
                        slist.clear();
                        slist.add(name);
                        for (BabyInfoList.DataBean dataBeen : flist) {
                            slist.add(dataBeen.getNickName());
                        }
                        // Second pass rebuilds flist in the same order as slist, the stored baby
                        // first and then the others, so a spinner position maps straight to a baby
                        // id.
                        flist.clear();
                        for (BabyInfoList.DataBean dataBeen : mlist) {
                            if (dataBeen.getId() == sharedPreferences.getInt("babyid",0)) {
                                flist.add(dataBeen);
                                Log.d("flist", dataBeen.getNickName());
                            }
                        }
                        for (BabyInfoList.DataBean dataBeen : mlist) {
                            if (dataBeen.getId() != sharedPreferences.getInt("babyid",0)) {
                                flist.add(dataBeen);
                                Log.d("flist", dataBeen.getNickName());
                            }
                        }
                        ArrayAdapter<String> adapter;
                        adapter = new MySpinnerAdapter(CloudQuilt.this, slist);
                        adapter.setDropDownViewResource(R.layout.spinnertype);
                        babylist.setAdapter(adapter);
                        // Returns false so the spinner still opens its dropdown; it only opens the
                        // gate, marking the next selection as one the user made.
                        babylist.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                spinnerEnabled = 1;
                                view.setVisibility(View.VISIBLE);
                                return false;
                            }
                        });
                        babylist.setOnItemSelectedListener
                                (new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // Ignores selections made by setAdapter or by any
                                        // selection while the gate is closed; the gate closes
                                        // again at once so only one change goes through per touch.
                                        if (spinnerEnabled == 1) {
                                            // Example: slist ["A","B","C"] with A stored; tapping
                                            // "C" gives i 2, flist.get(2) is C's bean, and C's id
                                            // becomes the stored babyid.
                                            int id = flist.get(i).getId();
                                            // commit writes synchronously, so the read on the next
                                            // line already sees the new id.
                                            editor.putInt("babyid", id).commit();
                                            spinnerEnabled = 0;
                                            try {
                                                // Reloads the profile for the new baby; handler4
                                                // then requests the list again, and the spinner is
                                                // rebuilt with this baby at position 0.
                                                HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid",0)));
                                            } catch (Exception e) {
                                                Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }

                                    }

                                    }


                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                    } else if (babyInfoList.getCode().equals("2002")) {
                        // Body code 2002 ends the session: clear all preferences but keep
                        // "version", open the login activity and close this one.
                        Intent intent1 = new Intent(CloudQuilt.this, MainActivity.class);
                        String verson = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", verson).commit();
                        startActivity(intent1);
                        finish();
                        Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                    break;
                // HTTP 401 reply; only body code 2002 triggers the logout, and other codes are
                // ignored.
                case Enum.NOTOKEN:
                    BEANFOR401 beanFOR401 = gson.fromJson(string[1], BEANFOR401.class);
                    if (beanFOR401.getCode().equals("2002")) {
                        Intent intent1 = new Intent(CloudQuilt.this, MainActivity.class);
                        String verson = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", verson).commit();
                        startActivity(intent1);
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanFOR401.getMsg(), Toast.LENGTH_LONG).show();

                    }
                    break;
            }
        }

    };

    private Intent service;

    /**
     * Must run after onCreate has assigned sharedPreferences, because the token and familyid reads
     * below use it before it is fetched again.
     */
    private void initView() {
        lastWarnTime = 0;
        back = (ImageView) findViewById(R.id.back);
        config = (ImageView) findViewById(R.id.config);
        notebook = (ImageView) findViewById(R.id.notebook);
        head= (ImageView) findViewById(R.id.head);
        cloud = (ImageView) findViewById(R.id.cloud);
        get = getIntent();
        // The token is read once here; HttpCloud, HttpGetUserInfo, HttpGetUserList and the Cloud
        // screen use this copy, while HttpGetCONFIG and HttpConfirmWarn read preferences on every
        // call.
        token = sharedPreferences.getString("token", "123");
        familyid = sharedPreferences.getInt("familyid", 0);
        babyname = (TextView) findViewById(R.id.babyname);
        babylist = (Spinner) findViewById(R.id.babylist);
        sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Missing extra gives 0.
        confirm=get.getIntExtra("confirm",0);
        babyid = sharedPreferences.getInt("babyid", 0);
        hot=findViewById(R.id.hot);
        filter=new IntentFilter("com.milavex.hotandwit");
        babyimg=findViewById(R.id.babyimg);

        pointer=findViewById(R.id.pointer);
        // Created once per activity; handler1 only cancels and restarts this same instance.
        if (countDownTimer == null) {

            // Interval equal to duration with onFinish calling start again makes the timer run
            // until cancel() is called by the dialog's positive button, by handler1 before a
            // restart, or by onDestroy.
            countDownTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Passes the boy or girl sound with mode 1 on each tick; with any other sex
                    // the tick does nothing.
                    if(sex==1)
                      Notification.notifications(CloudQuilt.this, R.raw.boy_quilt,1);
                    if(sex==2)
                      Notification.notifications(CloudQuilt.this,R.raw.girl_quilt,1);
                }

                @Override
                public void onFinish() {
                    countDownTimer.start();
                }
            };

        }
    }

    /**
     * back, config, notebook and cloud are registered here.
     */
    private void setListener() {
        back.setOnClickListener(this);
        config.setOnClickListener(this);
        notebook.setOnClickListener(this);
        cloud.setOnClickListener(this);
    }

    /**
     * Routes each registered view to its target: back closes this screen, config, notebook and
     * cloud start their activities.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.config:
                intent = new Intent(this, Quilt.class);
                startActivity(intent);
                break;
            case R.id.notebook:
                intent = new Intent(this, RecordList.class);
                startActivity(intent);

                break;
            case R.id.cloud:
                intent = new Intent(this, Cloud.class);
                // Cloud receives the cached token and familyid plus Enum.Type_Quilt, so it knows
                // which monitor opened it.
                intent.putExtra("token",token);
                intent.putExtra("familyid",familyid);
                intent.putExtra("type", Enum.Type_Quilt);
                startActivity(intent);
                break;
            case R.id.professional:
                intent = new Intent(this, Professional.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Handles each temperature reply from HttpCloud: shows the reading, turns the gauge pointer
     * and decides whether to raise the alarm.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Timer polls can still be answered after the activity is gone, so replies arriving
            // after destroy are dropped before any view is touched.
            if (isDestroyed()) return;
            // Unlike the other handlers, this one receives the body as a plain String, not a
            // String array.
            String string = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    CloudResultInfo info=gson.fromJson(string, CloudResultInfo.class);
                    // Placeholder text and the lowest pointer angle are set first, so any reply
                    // without data leaves the gauge at "--.--" and -74.
                    hot.setText("--.--");
                    pointer.setRotation(-74);
                    if(info.getCode().equals("1000")){
                        if(info.getData()!=null) {
                            hot.setText(String.valueOf(info.getData().getEnvTemperature()));
                            // Readings are clamped to the 14..30 range: 31 gives 166, 10 gives
                            // -74, and 22 goes through ca and gives 46.
                            if (info.getData().getEnvTemperature()>30){
                                pointer.setRotation(166);
                            }else if(info.getData().getEnvTemperature()<14){
                                pointer.setRotation(-74);
                            }else{
                                pointer.setRotation(ca(info.getData().getEnvTemperature()));
                            }
                            // Below the limit the "no" GIF is shown; at or above it, the else
                            // branch shows the "yes" GIF.
                            if(info.getData().getEnvTemperature()<lowhotinQuiltWarn) {
                                if (sex==1){babyimg.setImageResource(R.mipmap.quilt_boy_no);}
                                if(sex==2){babyimg.setImageResource(R.mipmap.quilt_girl_no);}
                                // The cast expects the mipmap to decode as a GifDrawable; a null
                                // drawable skips the animation.
                                gifDrawable = (pl.droidsonroids.gif.GifDrawable) babyimg.getDrawable();
                                if (gifDrawable != null) gifDrawable.start();
                                long now = System.currentTimeMillis();

                                // The gap is measured from lastWarnTime, which is updated only
                                // when an alarm actually goes out, so repeated low readings inside
                                // the window change only the image.
                                if (now - lastWarnTime > Enum.QuiltTime) {
                                    //最多每5分钟报警一次

                                    //这里启动报警服务
                                    lastWarnTime = now;//更新报警时间
                                    try {
                                        // Reports the alarm to the server; the reply goes to
                                        // handler3, which acts only on errors.
                                        HttpConfirmWarn(sharedPreferences.getString("accountNo", "123l"), Enum.Type_Quilt, sharedPreferences.getInt("babyid",0));
                                    } catch (Exception e) {
                                        Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                        // The dialog and its listener are made once and reused;
                                        // later alarms only show it again if it is hidden.
                                        if (dialog == null) {
                                            dialog = new SelfDialogquilt(CloudQuilt.this);
                                            dialog.setOnClickBottomListener(new SelfDialogquilt.OnClickBottomListener() {
                                                @Override
                                                public void onPositiveClick() {
                                                    // Positive button: calls the notification with mode
                                                    // 2, stops the repeating sound timer, then closes
                                                    // the dialog.
                                                    Notification.notifications(CloudQuilt.this,R.raw.boy_quilt,2);
                                                    countDownTimer.cancel();
                                                    dialog.dismiss();

                                                }


                                                @Override
                                                public void onNegtiveClick() {
                                                    // Negative button only closes the dialog, so
                                                    // countDownTimer keeps sounding.
                                                    dialog.dismiss();
                                                    Toast.makeText(CloudQuilt.this, "ssss", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            if (!dialog.isShowing()) {
                                                dialog.show();
                                            }
                                        } else {
                                            if (!dialog.isShowing())
                                                dialog.show();
                                        }
                                        // Cancel before start restarts the five-second sound cycle
                                        // from this alarm, even if it was already running.
                                        countDownTimer.cancel();
                                        countDownTimer.start();
                                        Log.d("发烧了",String.valueOf(lowhotinQuiltWarn));

                                }

                            }
                            else {
                                // At or above the limit only the image changes to the "yes" GIF;
                                // the dialog and the countDownTimer are left as they are.
                                if (sex==1){babyimg.setImageResource(R.mipmap.quilt_boy_yes);}
                                if(sex==2){babyimg.setImageResource(R.mipmap.quilt_girl_yes);}
                                gifDrawable = (pl.droidsonroids.gif.GifDrawable) babyimg.getDrawable();
                                if (gifDrawable != null) gifDrawable.start();
                            }
                        }
                    }else if(info.getCode().equals("2002")) {
                        // Body code 2002 logs out the same way as in handler.
                        Intent intent1 = new Intent(CloudQuilt.this, MainActivity.class);
                        String verson = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", verson).commit();
                        startActivity(intent1);
                        finish();
                        Toast.makeText(BaseApp.getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(BaseApp.getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
                    break;
                case Enum.NOTOKEN:
                    // HTTP 401 reply; the logout happens only when the body's code is 2002.
                    BEANFOR401 beanFOR401 = gson.fromJson(string, BEANFOR401.class);
                    if(beanFOR401.getCode().equals("2002")){
                        Intent intent1 = new Intent(CloudQuilt.this, MainActivity.class);
                        String verson = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", verson).commit();
                        startActivity(intent1);
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanFOR401.getMsg(), Toast.LENGTH_LONG).show();

                    }
                    break;

            }
        }
    };
    /**
     * Posts the baby id as JSON to the temperature history service using the cached token; enqueue
     * returns at once, and the reply is handled on an OkHttp thread and then in handler1.
     */
    public void HttpCloud(int babyId ) throws IOException, JSONException {
        CloudResultBean bean = new CloudResultBean(babyId);
        String string = gson.toJson(bean);
        RequestBody body = RequestBody.create(URLs.JSON, string);
        Request request = new Request.Builder()
                .url(url.TaoIP+"/temperatureHumidityHistoryMin"+"/getTemperatureHumidityHistoryMin")
                .addHeader("token", token)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in a local string before logging
                // and forwarding.
                String string = response.body().string();
                Log.d("踢被子云监控",string);


                Message message = handler1.obtainMessage();
                message.obj = string;
                int code = response.code();
                // 200 goes to handler1 as what 0, 401 as Enum.NOTOKEN; every other status only
                // reaches handlerError.
                if (code == 200) {
                    message.what = 0;
                    handler1.sendMessage(message);
                } else if (code == 401) {
                    message.what = Enum.NOTOKEN;
                    handler1.sendMessage(message);
                }else{
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }
    /**
     * Handles the profile reply from HttpGetUserInfo: stores sex, shows the matching image and
     * avatar, records the nickname and then requests the baby list.
     */
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String[] string = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    selectUserInfo = gson.fromJson(string[1], SelectUserInfo.class);
                    if (selectUserInfo.getCode().equals("1000")) {
                       // sex must be set here before handler1 and the countDownTimer can pick a
                       // boy or girl asset.
                       sex=selectUserInfo.getData().getSex();
                       if (sex==1){babyimg.setImageResource(R.mipmap.quilt_boy_yes);}
                       if(sex==2){babyimg.setImageResource(R.mipmap.quilt_girl_yes);}
                       gifDrawable = (pl.droidsonroids.gif.GifDrawable) babyimg.getDrawable();
                       gifDrawable.start();
                        try{
                            // Glide loads the avatar URL into the head view; a thrown exception
                            // only shows the network-error toast.
                            Glide.with(CloudQuilt.this).load(selectUserInfo.getData().getHeadImg()).into(head);

                        }catch (Exception e){
                            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();

                        }
                        // name is stored so handler can put this baby first in the spinner when
                        // the list arrives.
                        slist.clear();
                        name=selectUserInfo.getData().getNickName();
                        slist.add(selectUserInfo.getData().getNickName());

                        try {
                            // Chains the list request, so the spinner is always rebuilt after a
                            // profile load, including after a spinner change.
                            HttpGetUserList();
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                    } else if (selectUserInfo.getCode().equals("2002")) {
                        Intent intent1 = new Intent(CloudQuilt.this, MainActivity.class);
                        String verson = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", verson).commit();
                        startActivity(intent1);
                        finish();
                        Toast.makeText(BaseApp.getContext(), selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(BaseApp.getContext(), selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanFOR401 = gson.fromJson(string[1], BEANFOR401.class);
                    if (beanFOR401.getCode().equals("2002")) {
                        Intent intent1 = new Intent(CloudQuilt.this, MainActivity.class);
                        String verson = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", verson).commit();
                        startActivity(intent1);
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanFOR401.getMsg(), Toast.LENGTH_LONG).show();

                    }
                    break;
            }
        }

    };
    /**
     * Posts account number, monitor type and baby id to the auto-warn endpoint; the client field
     * is replaced by a new OkHttpClient on each call.
     */
    public void HttpConfirmWarn(String accountNo,int type,int babyID) {
        client = new OkHttpClient();
        new URLs();
        ConfirmWarn confirmWarn= new ConfirmWarn(accountNo, type,babyID);
        Log.d("accountNo",accountNo);
        String string = gson.toJson(confirmWarn);
        RequestBody body = RequestBody.create(URLs.JSON, string);
        // The token is read from preferences here rather than from the cached field.
        Request request = new Request.Builder().url(url.TaoIP+"/userArchives/AutoWarn")
                .addHeader("token", sharedPreferences.getString("token", "123"))
                .post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                String[] strings = new String[2];
                strings[1] = string;
                // The reply goes to handler3, wrapped in a two-element array with the body at
                // index 1.
                Message message = handler3.obtainMessage();
                message.obj = strings;
                int code = response.code();
                if (code == 200) {
                    message.what = 0;
                    handler3.sendMessage(message);
                } else if (code == 401) {
                    message.what = Enum.NOTOKEN;
                    handler3.sendMessage(message);
                }else{
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }


    /**
     * Handles the alarm-settings reply: stores the lower temperature limit and starts the
     * one-minute polling of HttpCloud.
     */
    Handler handler2 = new Handler() {
        private String[] ret;

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Replies that arrive after the activity is destroyed are dropped, so no new Timer is
            // started for a closed screen.
            if (isDestroyed()) return;
            ret = new String[2];
            ret = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    witAndHotWarnBean = gson.fromJson(ret[1], WitAndHotWarnBean.class);
                    if (witAndHotWarnBean.getCode().equals("1000")) {
                        // With no settings the handler exits before any poll starts, so the gauge
                        // stays unset and no alarm can fire.
                        if (witAndHotWarnBean.getData() == null || witAndHotWarnBean.getData().isEmpty()) break;
                        // Only the first settings entry is used, even if the list holds more.
                        lowhotinQuiltWarn=witAndHotWarnBean.getData().get(0).getDownTemperatureWarn();
                       try {
                           // Polls once straight away, so the gauge fills without waiting for the
                           // Timer.
                           HttpCloud(sharedPreferences.getInt("babyid",0));
                       } catch (IOException e) {
                           Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                           e.printStackTrace();
                       } catch (JSONException e) {
                           Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                           e.printStackTrace();
                       }
                       // The task runs on the Timer's own thread; HttpCloud only enqueues a call,
                       // and the reply is still handled on the main thread by handler1.
                       TimerTask task=new TimerTask() {
                           @Override
                           public void run() {
                               try {
                                   HttpCloud(sharedPreferences.getInt("babyid",0));
                               } catch (IOException e) {
                                   Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                                   e.printStackTrace();
                               } catch (JSONException e) {
                                   Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                                   e.printStackTrace();
                               }

                           }
                       };
                       // Each settings reply, one from onCreate and one from each onResume,
                       // replaces the previous Timer, so only one polling loop runs.
                       if (timer != null) {
                           timer.cancel();
                       }
                       timer=new Timer();
                       // First run after 0 ms, then every 60 000 ms until cancelled here or in
                       // onDestroy.
                       timer.schedule(task,0,60*1000);
                    } else if (witAndHotWarnBean.getCode().equals("2002")) {
                        Intent intent1 = new Intent(CloudQuilt.this, MainActivity.class);
                        String verson = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", verson).commit();
                        startActivity(intent1);
                        finish();
                        Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanFOR401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (beanFOR401.getCode().equals("2002")) {
                        Intent intent1 = new Intent(CloudQuilt.this, MainActivity.class);
                        String verson = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", verson).commit();
                        startActivity(intent1);
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanFOR401.getMsg(), Toast.LENGTH_LONG).show();

                    }
                    break;
            }
        }
    };
    /**
     * Handles the auto-warn reply from HttpConfirmWarn; only the code and message are read from
     * the ImageBean parse.
     */
    Handler handler3 = new Handler() {
        private String[] ret;

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ret = new String[2];
            ret = (String[]) msg.obj;

            switch (msg.what) {
                case 0:
                    ImageBean imageBean = gson.fromJson(ret[1], ImageBean.class);
                    if (imageBean.getCode().equals("1000")) {
//                       成功后不作处理
                    } else if (imageBean.getCode().equals("2002")) {
                        Intent intent1 = new Intent(CloudQuilt.this, MainActivity.class);
                        String verson = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", verson).commit();
                        startActivity(intent1);
                        finish();
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    break;
                case Enum.NOTOKEN:
                    // HTTP 401 reply; the logout happens only when the body's code is 2002.
                    BEANFOR401 beanFOR401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (beanFOR401.getCode().equals("2002")) {
                        Intent intent1 = new Intent(CloudQuilt.this, MainActivity.class);
                        String verson = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", verson).commit();
                        startActivity(intent1);
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanFOR401.getMsg(), Toast.LENGTH_LONG).show();

                    }
                    break;
            }
        }
    };
    /**
     * Requests the temperature alarm settings for the account and monitor type; the reply goes to
     * handler2.
     */
    public void HttpGetCONFIG(String accountNo,int type) {
        client = new OkHttpClient();
        new URLs();
        WitAndHotSUBBean bean = new WitAndHotSUBBean(accountNo,type);
        Log.d("accountNo",accountNo);
        String string = gson.toJson(bean);
        RequestBody body = RequestBody.create(URLs.JSON, string);
        // onCreate calls this before initView has cached token, so the token is read straight from
        // preferences here.
        Request request = new Request.Builder().url(url.TaoIP+"/warnTemperatureHumidity"+"/getTemperatureHumidity")
                .addHeader("token", sharedPreferences.getString("token", "123"))
                .post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                String[] strings = new String[2];
                strings[1] = string;
                Message message = handler2.obtainMessage();
                message.obj = strings;
                int code = response.code();
                if (code == 200) {
                    message.what = 0;
                    handler2.sendMessage(message);
                } else if (code == 401) {
                    message.what = Enum.NOTOKEN;
                    handler2.sendMessage(message);
                }else{
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }
    /**
     * Fetches one baby's profile by id from the account service on url.IP rather than url.TaoIP;
     * the reply goes to handler4.
     */
    public void HttpGetUserInfo(String babyID) {
        client = new OkHttpClient();
        new URLs();
        // The id is part of the path; onResume can pass "0" when no baby is stored.
        Request request = new Request.Builder().url(url.IP + "/ydy-account"+"/userInfo/"+babyID)
                .addHeader("token",token)
                .get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                String[] strings = new String[2];
                strings[1] = string;
                Message message = handler4.obtainMessage();
                message.obj = strings;
                int code = response.code();
                if (code == 200) {
                    message.what = 0;
                    handler4.sendMessage(message);
                } else if (code == 401) {
                    message.what = Enum.NOTOKEN;
                    handler4.sendMessage(message);
                }else{
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }

    /**
     * Fetches all babies for the logged-in account; the reply goes to handler, which fills the
     * spinner.
     */
    public void HttpGetUserList() {
        client = new OkHttpClient();
        new URLs();
        Request request = new Request.Builder().url(url.IP + "/ydy-account/userInfo/all")
                .addHeader("token", token)
                .get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                String[] strings = new String[2];
                strings[1] = string;
                Message message = handler.obtainMessage();
                message.obj = strings;
                int code = response.code();
                if (code == 200) {
                    message.what = 0;
                    handler.sendMessage(message);
                } else if (code == 401) {
                    message.what = Enum.NOTOKEN;
                    handler.sendMessage(message);
                }else{
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }

    /**
     * The order matters: preferences must be ready before HttpGetCONFIG and initView, and initView
     * must run before any reply handler touches the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideStatBar hideStatBar=new HideStatBar();
        hideStatBar.hide(this);
        setContentView(R.layout.cloudquilt);
        // Assigned here, before initView, because initView reads the token from sharedPreferences
        // before assigning it again.
        sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        try {
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"),Enum.Type_Quilt);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        initView();
        setListener();
        // A stored id of 0 means no baby is chosen yet, so no profile is requested from onCreate.
        if (sharedPreferences.getInt("babyid", 0) != 0) {
            try {
                HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid", 0)));
            } catch (Exception e) {
                Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            // Closes the selection gate before the profile and list replies call setAdapter, so
            // only a later touch can change the stored baby.
            spinnerEnabled = 0;
        }

    }
    private ObjectAnimator animator;
    private Timer timer;

    /**
     * Stops everything that could keep running after the screen is gone: the sound loop and the
     * polling Timer.
     */
    @Override
    protected void onDestroy() {
        // Calls the notification with mode 2, the same value the dialog's positive button passes
        // before it stops the sound timer.
        Notification.notifications(this,R.raw.girl_quilt,2);
        countDownTimer.cancel();
        if (timer != null) {
            timer.cancel();
        }

        super.onDestroy();
    }

    /**
     * Reloads settings and profile each time the screen becomes visible; on first start this runs
     * after onCreate, so those requests are sent twice and handler2 keeps only the newest Timer.
     */
    @Override
    protected void onResume() {
        try {
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"),Enum.Type_Quilt);
            HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid",0)));
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(),"服务器错误，请稍候重试",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        super.onResume();
    }

    // 把14到30度的温度换算成指针的旋转角度（-74到166度）
    public float ca(double temperature){
        // 240 degrees of sweep over 16 degrees of temperature gives 15 degrees of pointer per
        // degree: 14 gives -74, 22 gives (8*15)-74 = 46, and 30 gives 166.
        return (float) ((temperature - 14) * 240 /16 - 74);
    }
}
