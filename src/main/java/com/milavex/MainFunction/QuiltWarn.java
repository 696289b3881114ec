/*
 * Runs a monitoring screen for one baby. It reads an environment temperature from app broadcasts
 * and from a cloud query, shows it as a readout and a dial angle, and raises a repeating sound
 * plus a dialog when the value falls below a lower limit fetched from the server. Each HTTP method
 * enqueues its call on OkHttp's background threads and passes the body to its own Handler, which
 * runs on the main thread and updates fields and views there. onCreate loads the limit, binds
 * views, then chains the user profile into the full baby list; the cloud reply is fed into the
 * same receiver as live broadcasts. A server code of 2002 from any request clears the stored
 * preferences except "version" and opens MainActivity.
 */
package com.milavex.MainFunction;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import com.milavex.baby.Professional;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.config.Quilt;
import com.milavex.custom.GreenKD;
import com.milavex.custom.SelfDialogquilt;
import com.milavex.record.RecordList;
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

public class QuiltWarn extends BaseActivity implements View.OnClickListener {
    OkHttpClient client = new OkHttpClient();
    Gson gson = new Gson();
    URLs url = new URLs();
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private TextView babyname, hot, time;
    private Spinner babylist;
    private Intent intent;
    private ImageView head, back, config, notebook, cloud, wait;
    private Intent get;
    private Intent service;
    private String token;
    /**
     * familyid is read in initView and only forwarded to CloudQuilt. babyid is the baby currently
     * shown and is rewritten when the spinner switches babies.
     */
    private int familyid, babyid;
    private BabyInfoList babyInfoList;
    private List<BabyInfoList.DataBean> mlist;
    /**
     * slist holds the nicknames the spinner shows, and flist holds the profile entries at the same
     * positions, so a spinner position can be mapped back to an id.
     */
    List<String> slist = new ArrayList<>();
    private List<BabyInfoList.DataBean> flist = new ArrayList<>();
    /**
     * Gate for the baby spinner: 1 lets the next item selection switch babies and 0 ignores it. A
     * touch sets it to 1 and each switch sets it back to 0.
     */
    int allowBabySwitch = 1;
    private Notification.Builder mBuilder;
    /**
     * The lower temperature limit from the server config. It stays null until handler2 gets a 1000
     * reply with at least one entry, and the receiver skips the comparison while it is null.
     */
    private Float lowhotinQuiltWarn;
    private WitAndHotWarnBean witAndHotWarnBean;
    /**
     * Set to 1 after the first reading, so the five-minute settling notice appears only once per
     * activity instance.
     */
    int flag = 0;
    private GifImageView babyimg;
    private EditText editText;
    private SelectUserInfo selectUserInfo;
    GifDrawable gifDrawable;
    private String name;
    private int sex;
    private NotificationManager manager;
    private ObjectAnimator animator;
    private AlertDialog.Builder builder;
    /**
     * Taken from the launching intent. A value of 1 makes onCreate hide the cloud button's
     * container.
     */
    private int confirm;
    private GreenKD greenKD;
    private ConstraintLayout run, quiet;
    private LinearLayout pointer, howtouse;
    /**
     * countDownTimer loops the alarm sound. timer drives the five-minute settling countdown shown
     * in time.
     */
    private CountDownTimer countDownTimer;
    private CountDownTimer timer;
    private Recceiver receiver;
    private IntentFilter filter;
    /**
     * Becomes 1 when the first reading starts the settling timer, so later readings do not restart
     * the countdown.
     */
    int isstart = 0;
    private Animation mAnimation;

    /**
     * Binds the views, reads the token, family id, baby id and confirm flag, registers the
     * receiver and prepares the alarm timer. The token and family id are read before
     * sharedPreferences is reassigned below, so onCreate must assign sharedPreferences before
     * calling this.
     */
    private void initView() {
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.rotaterepeat);
        // Starting the alarm throttle at open time means the first alarm can fire only after
        // Enum.QuiltTime milliseconds have passed since the screen opened.
        lastWarnTime = System.currentTimeMillis();
        head = (ImageView) findViewById(R.id.head);
        back = (ImageView) findViewById(R.id.back);
        config = (ImageView) findViewById(R.id.config);
        notebook = (ImageView) findViewById(R.id.notebook);
        cloud = (ImageView) findViewById(R.id.cloud);
        get = getIntent();
        token = sharedPreferences.getString("token", "123");
        familyid = sharedPreferences.getInt("familyid", 0);
        babyname = (TextView) findViewById(R.id.babyname);
        babylist = findViewById(R.id.babylist);
        // This reopens the same "Baby" preferences file that onCreate already opened, and
        // refreshes the editor with it.
        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        confirm = get.getIntExtra("confirm", 0);
        // The intent extra wins, then the stored babyid, then 0. onCreate treats 0 as no baby
        // chosen and skips the profile request.
        babyid = get.getIntExtra("babyid", sharedPreferences.getInt("babyid", 0));
        hot = findViewById(R.id.hot);
        filter = new IntentFilter("com.milavex.hotandwit");
        run = findViewById(R.id.run);
        quiet = findViewById(R.id.quiet);
        receiver = new Recceiver();
        // Registered here and unregistered in onDestroy. RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering this action to it.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        babyimg = findViewById(R.id.babyimg);
        pointer = findViewById(R.id.pointer);
        howtouse = findViewById(R.id.howtouse);
        wait = (ImageView) findViewById(R.id.wait);
        time = (TextView) findViewById(R.id.time);
        if (countDownTimer == null) {
            // A 5000 ms timer with a 5000 ms interval ticks at the start of each run, and onFinish
            // restarts it, so the sex-specific sound repeats about every five seconds. A sex other
            // than 1 or 2 plays nothing.
            countDownTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (sex == 1) {
                        com.milavex.service.Notification.notifications(QuiltWarn.this, R.raw.boy_quilt, 1);
                    }
                    if (sex == 2) {
                        com.milavex.service.Notification.notifications(QuiltWarn.this, R.raw.girl_quilt, 1);
                    }
                }

                @Override
                public void onFinish() {
                    // Restarting from onFinish turns the one-shot timer into a loop. It stops only
                    // when cancel() runs without a following start(), as in the dialog's positive
                    // button or onDestroy.
                    countDownTimer.start();
                }
            };
        }
    }

    private void setListener() {
        back.setOnClickListener(this);
        config.setOnClickListener(this);
        notebook.setOnClickListener(this);
        cloud.setOnClickListener(this);
        howtouse.setOnClickListener(this);
    }

    /**
     * Posts the baby id to the minute-history endpoint. The body goes to handler1 as a plain
     * String, not the two-slot array the other requests use. A 401 goes there as NOTOKEN and any
     * other status shows the shared error toast. onFailure is empty, so a network failure leaves
     * the screen as it was.
     */
    public void HttpCloud(int babyid) throws IOException, JSONException {
        CloudResultBean bean = new CloudResultBean(babyid);
        String json = gson.toJson(bean);
        RequestBody requestBody = RequestBody.create(URLs.JSON, json);
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder
                .url(url.TaoIP + "/temperatureHumidityHistoryMin/getTemperatureHumidityHistoryMin")
                .addHeader("token", this.token)
                .post(requestBody)
                .build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, so it is read into t first and then reused
                // for whichever status branch follows.
                String t = response.body().string();
                Log.d("lalalalalla", t);
                Message message = handler1.obtainMessage();
                message.obj = t;
                int responseCode = response.code();
                if (responseCode == 200) {
                    message.what = 0;
                    handler1.sendMessage(message);
                } else if (responseCode == 401) {
                    message.what = Enum.NOTOKEN;
                    handler1.sendMessage(message);
                } else {
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }

    /**
     * Reports an alarm to the AutoWarn endpoint with the account, the monitor type and the baby.
     * The receiver calls it only after its throttle check passes, and the reply goes to handler3
     * in slot 1.
     */
    public void HttpConfirmWarn(String accountNo, int type, int babyid) {
        client = new OkHttpClient();
        URLs urls = new URLs();
        ConfirmWarn confirmWarn = new ConfirmWarn(accountNo, type, babyid);
        Log.d("accountNo", accountNo);
        String json = gson.toJson(confirmWarn);
        RequestBody requestBody = RequestBody.create(URLs.JSON, json);
        Request.Builder requestBuilder = new Request.Builder();
        // Unlike HttpCloud, this request re-reads the token from preferences at call time instead
        // of using the token field.
        Request request = requestBuilder
                .url(url.TaoIP + "/userArchives/AutoWarn")
                .addHeader("token", sharedPreferences.getString("token", "123"))
                .post(requestBody)
                .build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String[] strings = new String[2];
                String t = response.body().string();
                strings[1] = t;
                Message message = handler3.obtainMessage();
                message.obj = strings;
                int responseCode = response.code();
                if (responseCode == 200) {
                    message.what = 0;
                    handler3.sendMessage(message);
                } else if (responseCode == 401) {
                    message.what = Enum.NOTOKEN;
                    handler3.sendMessage(message);
                } else {
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }

    /**
     * Fetches the warning configuration for the account and monitor type, and handler2 keeps the
     * lower limit from the first entry. It runs in onCreate and again in every onResume, so limits
     * changed on the config screen are picked up on return.
     */
    public void HttpGetCONFIG(String accountNo, int type) {
        client = new OkHttpClient();
        URLs urls = new URLs();
        WitAndHotSUBBean witAndHotSUBBean = new WitAndHotSUBBean(accountNo, type);
        Log.d("accountNo", accountNo);
        String json = gson.toJson(witAndHotSUBBean);
        RequestBody requestBody = RequestBody.create(URLs.JSON, json);
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder
                .url(url.TaoIP + "/warnTemperatureHumidity/getTemperatureHumidity")
                .addHeader("token", sharedPreferences.getString("token", "123"))
                .post(requestBody)
                .build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String[] strings = new String[2];
                String t = response.body().string();
                strings[1] = t;
                Message message = handler2.obtainMessage();
                message.obj = strings;
                int responseCode = response.code();
                if (responseCode == 200) {
                    message.what = 0;
                    handler2.sendMessage(message);
                } else if (responseCode == 401) {
                    message.what = Enum.NOTOKEN;
                    handler2.sendMessage(message);
                } else {
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }

    /**
     * Gets one profile from the account service at url.IP, not url.TaoIP, and hands it to
     * handler4. That handler sets sex, image and name, then requests the full list.
     */
    public void HttpGetUserInfo(String userid) {
        client = new OkHttpClient();
        URLs urls = new URLs();
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder
                .url(url.IP + "/ydy-account/userInfo/" + userid)
                .addHeader("token", token)
                .get()
                .build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String[] strings = new String[2];
                String t = response.body().string();
                strings[1] = t;
                Message message = handler4.obtainMessage();
                message.obj = strings;
                int responseCode = response.code();
                if (responseCode == 200) {
                    message.what = 0;
                    handler4.sendMessage(message);
                } else if (responseCode == 401) {
                    message.what = Enum.NOTOKEN;
                    handler4.sendMessage(message);
                } else {
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }

    /**
     * Fetches all profiles for the spinner. handler4 calls this only after storing the current
     * name, because the reply handler puts that name at position 0.
     */
    public void HttpGetUserList() {
        client = new OkHttpClient();
        URLs urls = new URLs();
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder
                .url(url.IP + "/ydy-account/userInfo/all")
                .addHeader("token", token)
                .get()
                .build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String t = response.body().string();
                try {
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(t);
                } catch (RuntimeException e) { // an error page is no JSON
                    e.printStackTrace();
                }
                Log.d("bbbbbbbbbbbbbb", t);

                // Slot 0 stays null. Every handler that takes an array reads only slot 1.
                String[] strings = new String[2];
                strings[1] = t;
                Message message = handler.obtainMessage();
                message.obj = strings;
                int responseCode = response.code();
                if (responseCode == 200) {
                    message.what = 0;
                    handler.sendMessage(message);
                } else if (responseCode == 401) {
                    message.what = Enum.NOTOKEN;
                    handler.sendMessage(message);
                } else {
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });


    }

    /**
     * Built during activity construction, so it runs on the main thread, where it can touch views.
     * It turns the list reply into the spinner contents.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull final Message msg) {
            super.handleMessage(msg);
            String[] retm = (String[]) msg.obj;
            int code = msg.what;

            switch (code) {
                case Enum.NOTOKEN:
                    BEANFOR401 bean401 = gson.fromJson(retm[1], BEANFOR401.class);
                    // Only a 401 body with code 2002 logs out. Other 401 bodies fall through to
                    // break with no visible effect.
                    if (bean401.getCode().equals("2002")) {
                        Intent intent = new Intent(QuiltWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), bean401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 0:
                    babyInfoList = gson.fromJson(retm[1], BabyInfoList.class);
                    if (babyInfoList.getCode().equals("1000")) {
                        mlist = babyInfoList.getData();
                        // The first pass collects every baby other than the current one, so slist
                        // can hold the current name followed by the other nicknames.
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
                        for (BabyInfoList.DataBean i : flist) {
                            slist.add(i.getNickName());
                        }

                        // flist is rebuilt in spinner order: entries matching babyid first, then
                        // the rest. Example: mlist A(3), B(5), C(7) with babyid 5 gives slist
                        // [name, A, C] and flist [B, A, C], so position 2 picks C with id 7. The
                        // positions stay aligned while mlist has exactly one entry with the
                        // current id.
                        flist.clear();
                        for (BabyInfoList.DataBean i : mlist) {
                            if (i.getId() == babyid) {
                                flist.add(i);
                                Log.d("flist", i.getNickName());
                            }
                        }
                        for (BabyInfoList.DataBean i : mlist) {
                            if (i.getId() != babyid) {
                                flist.add(i);
                                Log.d("flist", i.getNickName());
                            }
                        }


                        MySpinnerAdapter adapter = new MySpinnerAdapter(QuiltWarn.this, slist);
                        adapter.setDropDownViewResource(R.layout.spinnertype);
                        babylist.setAdapter(adapter);
                        // Any touch on the spinner re-enables switching, so the selection that
                        // follows a user's touch is acted on. Returning false lets the spinner
                        // still handle the touch itself.
                        babylist.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                allowBabySwitch = 1;
                                v.setVisibility(View.VISIBLE);
                                return false;
                            }
                        });
                        babylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The flag drops to 0 after one switch. The new id is committed to
                                // preferences before HttpGetUserInfo reads it back, which reloads
                                // the profile and then the list with this baby first.
                                if (allowBabySwitch == 1) {
                                    int bbid = flist.get(position).getId();
                                    babyid = bbid;
                                    editor.putInt("babyid", bbid);
                                    editor.commit();
                                    allowBabySwitch = 0;
                                    try {
                                        HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid", 0)));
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
                        // A 2002 code inside a 200 reply also logs out, and here this screen
                        // finishes as well.
                        Intent intent = new Intent(QuiltWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                    }
            }

        }
    };
    /**
     * Handles the cloud query reply. A 1000 reply with data is passed straight to the receiver's
     * onReceive, so cloud and broadcast readings share one display and alarm path.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String retm = (String) msg.obj;
            int code = msg.what;
            switch (code) {
                case Enum.NOTOKEN:
                    BEANFOR401 bean401 = gson.fromJson(retm, BEANFOR401.class);
                    if (bean401.getCode().equals("2002")) {
                        Intent intent = new Intent(QuiltWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), bean401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 0:
                    CloudResultInfo cloudResultInfo = gson.fromJson(retm, CloudResultInfo.class);
                    if (!cloudResultInfo.getCode().equals("1000")) {
                        // A non-1000 code is either 2002, which logs out and finishes, or any
                        // other code, which only shows the server message.
                        if (cloudResultInfo.getCode().equals("2002")) {
                            Intent intent = new Intent(QuiltWarn.this, MainActivity.class);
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
                    } else if (cloudResultInfo.getData() != null) {
                        // Temperature and humidity are attached too, but the receiver reads only
                        // envTemp from this intent.
                        receiver.onReceive(QuiltWarn.this, new Intent().putExtra("temperature", cloudResultInfo.getData().getTemperature())
                                .putExtra("humidity", cloudResultInfo.getData().getHumidity()).putExtra("envTemp", cloudResultInfo.getData().getEnvTemperature()));
                    }

            }
        }
    };

    /**
     * Shared by every request for any status other than 200 or 401, and shows the toast that
     * NotificationSinger supplies.
     */
    Handler handlerError = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };

    /**
     * Keeps the lower limit from the first config entry. An empty data list leaves the previous
     * value, or null, in place, and the receiver then skips its comparison.
     */
    Handler handler2 = new Handler() {
        private String[] ret;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ret = new String[2];
            ret = (String[]) msg.obj;
            int code = msg.what;
            switch (code) {
                case Enum.NOTOKEN:
                    BEANFOR401 bean401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (bean401.getCode().equals("2002")) {
                        Intent intent = new Intent(QuiltWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), bean401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 0:
                    witAndHotWarnBean = gson.fromJson(ret[1], WitAndHotWarnBean.class);
                    if (witAndHotWarnBean.getCode().equals("1000")) {
                        if (witAndHotWarnBean.getData().size() != 0) {
                            lowhotinQuiltWarn = witAndHotWarnBean.getData().get(0).getDownTemperatureWarn();
                        }

                    } else if (witAndHotWarnBean.getCode().equals("2002")) {
                        Intent intent = new Intent(QuiltWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Handles the AutoWarn reply. A 1000 reply needs no UI change, so only the other codes produce
     * a toast or a logout.
     */
    Handler handler3 = new Handler() {
        private String[] ret;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ret = new String[2];
            ret = (String[]) msg.obj;
            int code = msg.what;
            switch (code) {
                case Enum.NOTOKEN:
                    BEANFOR401 bean401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (bean401.getCode().equals("2002")) {
                        Intent intent = new Intent(QuiltWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), bean401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 0:
                    ImageBean imageBean = gson.fromJson(ret[1], ImageBean.class);
                    if (!imageBean.getCode().equals("1000")) {
                        if (imageBean.getCode().equals("2002")) {
                            Intent intent = new Intent(QuiltWarn.this, MainActivity.class);
                            String version = sharedPreferences.getString("version", "123");
                            editor.clear();
                            editor.putString("version", version);
                            editor.commit();
                            startActivity(intent);
                            Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };


    /**
     * Applies the loaded profile to the screen and chains the list request that fills the spinner.
     */
    Handler handler4 = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String[] retm = (String[]) msg.obj;
            int code = msg.what;
            switch (code) {
                case Enum.NOTOKEN:
                    BEANFOR401 bean401 = gson.fromJson(retm[1], BEANFOR401.class);
                    if (bean401.getCode().equals("2002")) {
                        Intent intent = new Intent(QuiltWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), bean401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 0:
                    selectUserInfo = gson.fromJson(retm[1], SelectUserInfo.class);
                    if (selectUserInfo.getCode().equals("1000")) {
                        // sex 1 or 2 picks the boy or girl animation, and the receiver and the
                        // alarm timer branch on the same value. The image is then started as a
                        // GifDrawable.
                        sex = selectUserInfo.getData().getSex();
                        if (sex == 1) {
                            babyimg.setImageResource(R.mipmap.quilt_boy_yes);
                        }
                        if (sex == 2) {
                            babyimg.setImageResource(R.mipmap.quilt_girl_yes);
                        }
                        gifDrawable = (GifDrawable) babyimg.getDrawable();
                        gifDrawable.start();
                        try {
                            // The head image is loaded from the profile's URL by Glide into the
                            // head view.
                            Glide.with(QuiltWarn.this).load(selectUserInfo.getData().getHeadImg()).into(head);
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        // slist is reset to just this name here, and the list reply appends the
                        // others behind it.
                        slist.clear();
                        name = selectUserInfo.getData().getNickName();
                        slist.add(selectUserInfo.getData().getNickName());
                        try {
                            HttpGetUserList();
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else if (selectUserInfo.getCode().equals("2002")) {
                        Intent intent = new Intent(QuiltWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    }
            }
        }
    };


    @Override
    public void onClick(View v) {
        // Dispatches the clicks registered in setListener. The cloud button passes the token,
        // family id and quilt type on to CloudQuilt.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.config:
                intent = new Intent(QuiltWarn.this, Quilt.class);
                startActivity(intent);
                break;
            case R.id.notebook:
                intent = new Intent(QuiltWarn.this, RecordList.class);
                startActivity(intent);
                break;
            case R.id.cloud:
                intent = new Intent(QuiltWarn.this, CloudQuilt.class);
                intent.putExtra("token", token);
                intent.putExtra("familyid", familyid);
                intent.putExtra("type", Enum.Type_Quilt);
                startActivity(intent);
                break;
            case R.id.professional:
                intent = new Intent(QuiltWarn.this, Professional.class);
                startActivity(intent);
                break;
            case R.id.howtouse:
                intent = new Intent(QuiltWarn.this, HowtoUseQuilt.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Order matters. sharedPreferences must be set before initView reads the token from it. The
     * config request goes out before the views are bound, but its reply is handled on the main
     * thread only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.quiltwarn);
        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        try {
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"), Enum.Type_Quilt);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }


        initView();
        setListener();

        if (timer == null) {
            // A five-minute settling countdown that ticks each second and writes minutes and
            // seconds into time. The receiver starts it on the first reading.
            timer = new CountDownTimer(5 * 60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long minutes = millisUntilFinished / 60000;
                    // Example: 125000 ms left gives minutes 2 and seconds (125000 - 120000) / 1000
                    // = 5, which is padded below and shown as 2:05.
                    long seconds = (millisUntilFinished - (60000 * minutes)) / 1000;
                    // pad seconds below 10 with a leading zero
                    if (seconds < 10) {
                        time.setText(String.valueOf(minutes) + ":0" + String.valueOf(seconds));
                    } else {
                        time.setText(String.valueOf(minutes) + ":" + String.valueOf(seconds));

                    }
                }

                @Override
                public void onFinish() {
                    // When settling ends, the rotating wait icon is stopped and hidden and the
                    // label shows a status text instead of a count.
                    time.setText("开始监测中");
                    wait.clearAnimation();
                    wait.setVisibility(View.INVISIBLE);
                }
            };
        }

        // A babyid of 0 means no baby is chosen. A known baby loads its profile, and switching
        // stays off until the spinner is touched.
        if (babyid != 0) {

            try {
                HttpGetUserInfo(String.valueOf(babyid));
            } catch (Exception e) {
                Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            allowBabySwitch = 0;
        }
        if (confirm == 1) {
            ((View) cloud.getParent()).setVisibility(View.INVISIBLE);
        }
        try {

            Log.d("babyid", String.valueOf(babyid));
            // Sent even when babyid is 0. A 1000 reply with data reaches the receiver, which may
            // start the settling timer and show the first-reading notice.
            HttpCloud(babyid);
        } catch (IOException e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (JSONException e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }


    }

    private SelfDialogquilt dialog;

    /**
     * Stops the sound with mode 2, the same argument the dialog's positive button uses, while the
     * alarm loop plays with 1. It then cancels both timers and unregisters the receiver, all of
     * which onCreate and initView created.
     */
    @Override
    protected void onDestroy() {
        com.milavex.service.Notification.notifications(QuiltWarn.this, R.raw.girl_quilt, 2);
        countDownTimer.cancel();
        timer.cancel();
        unregisterReceiver(receiver);
        super.onDestroy();


    }

    /**
     * Refreshes the limit and the profile each time the screen comes back. This includes the first
     * start right after onCreate, so the config request is sent twice then, and the profile
     * request runs even when babyid is 0.
     */
    @Override
    protected void onResume() {
        try {
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"), Enum.Type_Quilt);
            HttpGetUserInfo(String.valueOf(babyid));
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候重试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        super.onResume();


    }

    /**
     * Time of the last reported alarm, in milliseconds since the epoch. initView sets it to the
     * opening time.
     */
    private long lastWarnTime = 0;

    /**
     * Maps 14 to 30 °C linearly onto the dial's sweep from -74 to 166 degrees, 15 degrees per
     * degree Celsius. For example, 22 °C gives (22 - 14) * 240 / 16 - 74 = 46. Values are not
     * clamped here; the receiver clamps before calling.
     */
    public float ca(double temp) {
        double min = 14;
        double max = 30;
//        min~max ---> -74~166 degree (240 degree spread)
        float angle = (float) ((temp - min) * 240.0 / (max - min) + (-74));

        return angle;
    }


    /**
     * Handles every reading, whether it comes as the com.milavex.hotandwit broadcast or is
     * forwarded by handler1. Both paths run it on the main thread.
     */
    class Recceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception thrown while handling a reading is caught and ignored, so it ends
            // processing of that reading only.
            try {
                wait.startAnimation(mAnimation);
                if (isstart == 0) {
                    timer.start();
                    isstart = 1;
                }
                // The first reading switches the layout from the quiet state to the running state.
                run.setVisibility(View.VISIBLE);
                quiet.setVisibility(View.INVISIBLE);
                if (flag == 0) {
                    builder = new AlertDialog.Builder(QuiltWarn.this)
                            .setIcon(R.mipmap.l144)
                            .setTitle("提醒")
                            .setMessage("该功能已开启，5分钟后数据稳定")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                    builder.create().show();

                    flag = 1;
                }
                // An envTemp of 0, including a missing extra, which reads as the default 0, counts
                // as no data and shows dashes. An exact reading of 0 °C therefore looks the same.
                if (intent.getDoubleExtra("envTemp", 0) != 0) {
                    Log.e("onReceive:", "内部的接收到");
                    hot.setText(String.valueOf(intent.getDoubleExtra("envTemp", 0))+"℃");
                    // Readings above 30 pin the pointer at 166 and below 14 at -74. In between,
                    // ca() interpolates; for example, 18 °C rotates to (18 - 14) * 15 - 74 = -14.
                    if (intent.getDoubleExtra("envTemp", 0) > 30) {
                        pointer.setRotation(166);
                    } else if (intent.getDoubleExtra("envTemp", 0) < 14) {
                        pointer.setRotation(-74);
                    } else {
                        pointer.setRotation(ca(intent.getDoubleExtra("envTemp", 0)));
                    }
                } else {
                    hot.setText("--.--");
                }

                if (intent.getDoubleExtra("envTemp", 0) != 0 && lowhotinQuiltWarn != null) { // 报警阈值尚未从云平台获取时不做比较
                    // Below the limit the image switches to the warning animation on every
                    // reading. The report, dialog and sound below are throttled separately.
                    if (intent.getDoubleExtra("envTemp", 0) < lowhotinQuiltWarn) {
                        if (sex == 1) {
                            babyimg.setImageResource(R.mipmap.quilt_boy_no);
                        }
                        if (sex == 2) {
                            babyimg.setImageResource(R.mipmap.quilt_girl_no);
                        }
                        gifDrawable = (GifDrawable) babyimg.getDrawable();
                        gifDrawable.start();
                        long nowTime = System.currentTimeMillis();
                        // Throttle: a reading under the limit reports, shows the dialog and
                        // restarts the sound at most once per Enum.QuiltTime milliseconds.
                        // Readings in between only update the image.
                        if (nowTime - lastWarnTime > Enum.QuiltTime) {
                            lastWarnTime = nowTime;
                            HttpConfirmWarn(sharedPreferences.getString("accountNo", "123l"), Enum.Type_Quilt, babyid);
                            // The dialog is created once and reused, and its listener is attached
                            // only at creation. Its positive button stops the sound loop; the
                            // negative button only dismisses it.
                            if (dialog == null) {
                                dialog = new SelfDialogquilt(QuiltWarn.this);

                                dialog.setOnClickBottomListener(new SelfDialogquilt.OnClickBottomListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        com.milavex.service.Notification.notifications(QuiltWarn.this, R.raw.girl_quilt, 2);
                                        countDownTimer.cancel();
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegtiveClick() {
                                        dialog.dismiss();
                                        Toast.makeText(QuiltWarn.this, "ssss", Toast.LENGTH_SHORT).show();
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
                            // cancel() then start() restarts the five-second sound loop from the
                            // beginning, even when it was already running.
                            countDownTimer.cancel();
                            countDownTimer.start();
                            Log.d("发烧了", String.valueOf(lowhotinQuiltWarn));
                        }
                    } else {

                        // At or above the limit the image returns to the normal animation. The
                        // sound loop keeps running until the dialog's positive button or onDestroy
                        // cancels it.
                        if (sex == 1) {
                            babyimg.setImageResource(R.mipmap.quilt_boy_yes);
                        }
                        if (sex == 2) {
                            babyimg.setImageResource(R.mipmap.quilt_girl_yes);
                        }
                        gifDrawable = (GifDrawable) babyimg.getDrawable();
                        gifDrawable.start();
                    }
                }
            } catch (Exception e) {

            }

        }
    }


}
