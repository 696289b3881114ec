/*
 * Shows a live humidity screen for one baby and raises a repeating sound and a dialog when
 * humidity goes above a limit loaded from the server. Readings arrive through an in-app broadcast,
 * and one latest cloud reading is also pushed through the same receiver. onCreate opens the shared
 * preferences, requests the limit, binds views and the receiver, then asks for the baby's profile
 * and the newest cloud reading; onResume repeats the limit and profile requests. Each HTTP
 * callback runs off the main thread and passes the body, for status 200 or 401, to a Handler,
 * which parses it with Gson on the main thread and branches on the body's code. The profile reply
 * starts the family list request, whose reply rebuilds the baby spinner, and picking another baby
 * stores its id and runs that chain again.
 */
package com.milavex.MainFunction;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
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
import android.widget.ArrayAdapter;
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
import com.milavex.config.Jean;
import com.milavex.custom.GreenKD;
import com.milavex.custom.SelfDialogjean;
import com.milavex.record.RecordList;
import com.milavex.service.Notification;
import com.milavex.statbar.HideStatBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import org.json.JSONException;

import pl.droidsonroids.gif.GifImageView;

/**
 * Activity that holds both the monitor state and all request logic; it implements OnClickListener
 * so setListener can pass itself to each toolbar view.
 */
public class JeanWarn extends BaseActivity implements View.OnClickListener {
    private ImageView head, back, config, notebook,cloud;
    private Intent get, intent;
    private LinearLayout pointer_wit, howtouse;
    private IntentFilter filter;
    private Recceiver receiver;
    private TextView wit, time;
    private SelfDialogjean dialog;
    private GreenKD greenKD;
    private ObjectAnimator animator;
    /**
     * Upper humidity limit taken from the first warn-config entry. It stays null until
     * handlerWitHot stores one, and the receiver makes no alarm check while it is null.
     */
    private Float highhwitinJean;
    private GifImageView babyimg;
    private pl.droidsonroids.gif.GifDrawable gifDrawable;
    private Spinner babylist;
    private String token;
    /**
     * babyid is the baby on screen; setListener takes it from the launching intent or preferences,
     * and a spinner pick replaces it. confirm comes from the intent and hides the cloud button's
     * container when it equals 1.
     */
    private int familyid, babyid,confirm;
    /**
     * Becomes 1 once the first reading has started the five-minute countdown, so later readings do
     * not restart it.
     */
    int isstart;
    private ImageView wait;
    private Animation mAnimation;
    private ConstraintLayout run, quiet;
    /**
     * Five-minute countdown shown in the time label once monitoring starts; onCreate creates it
     * only when it is still null.
     */
    private CountDownTimer timer;
    private List<BabyInfoList.DataBean> mlist;
    private AlertDialog.Builder builder;
    private BabyInfoList babyInfoList;
    private int sex;
    private SelectUserInfo selectUserInfo;
    private String name;
    private WitAndHotWarnBean witAndHotWarnBean;
    /**
     * Short timer that replays the alert sound; its own onFinish starts it again, so the sound
     * keeps repeating until cancel is called.
     */
    private CountDownTimer countDownTimer;
    /**
     * Baby entries in spinner order, the current baby first and then the others, so a spinner
     * position indexes straight into this list.
     */
    private List<BabyInfoList.DataBean> flist = new ArrayList<>();
    OkHttpClient client = new OkHttpClient();
    Gson gson = new Gson();
    URLs url = new URLs();
    /**
     * Spinner labels that line up with flist by position: the current user's nickname first, then
     * the other nicknames.
     */
    List<String> slist = new ArrayList<>();
    /**
     * While 1, the next spinner selection acts. A touch on the spinner sets it to 1; acting on a
     * selection, or loading a known baby in onCreate, sets it to 0, so the callback a freshly set
     * adapter fires on its own is ignored.
     */
    int spinnerSelectEnabled = 1;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
     /**
      * Becomes 1 after the start-up notice dialog has been shown, so it appears once per screen.
      */
     int flag=0;
    /**
     * Time of the last warning sent to the server. initView sets it to the opening time, so a
     * first warning needs the full interval to pass after the screen opens.
     */
    long lastWarnTime;
    /**
     * Used for any HTTP status other than 200 or 401; it just shows the toast prepared by
     * NotificationSinger on the main thread.
     */
    Handler handlerError = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };
    /**
     * Handles the family list reply posted by HttpGetUserList.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Each request callback wraps the body in a two-slot array and fills only index 1.
            String[] ret = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    babyInfoList = gson.fromJson(ret[1], BabyInfoList.class);
                    // Code 1000 is the success path. Code 2002 logs out: preferences are wiped
                    // except the stored version and MainActivity opens. Any other code only shows
                    // the server message.
                    if (babyInfoList.getCode().equals("1000")) {
                        mlist = babyInfoList.getData();
                        // This first pass collects the other babies only to build the labels;
                        // flist is cleared and rebuilt in spinner order right after.
                        flist.clear();
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            if (dataBean.getId() != babyid) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }
                        slist.clear();
                        slist.add(name);
                        for (BabyInfoList.DataBean dataBean : flist) {
                          slist.add(dataBean.getNickName());
                        }
                        // Rebuild flist with the current baby first and the rest in server order,
                        // matching slist. Example: ids 7, 3, 9 with babyid 3 give flist 3, 7, 9
                        // and labels name, nick7, nick9, so position 1 picks id 7.
                        flist.clear();
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            if (dataBean.getId() == babyid) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            if (dataBean.getId() != babyid) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }

                        // A new adapter is set on every list load; setting it can fire
                        // onItemSelected for the first position, which spinnerSelectEnabled blocks
                        // when it is 0.
                        ArrayAdapter<String> adapter = new MySpinnerAdapter(JeanWarn.this, slist);
                        adapter.setDropDownViewResource(R.layout.spinnertype);
                        babylist.setAdapter(adapter);
                        // Any touch re-arms selection; returning false leaves the touch to the
                        // spinner so its drop-down still opens.
                        babylist.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                spinnerSelectEnabled = 1;
                                v.setVisibility(View.VISIBLE);
                                return false;
                            }
                        });
                        babylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Acts only while armed. The local babyid shadows the field, which
                                // the next line updates.
                                if (spinnerSelectEnabled == 1) {
                                    int babyid = flist.get(position).getId();
                                    JeanWarn.this.babyid = babyid;
                                    // Persist the pick so later launches fall back to it, then
                                    // reload the profile, whose reply reloads the list and
                                    // rebuilds this spinner.
                                    editor.putInt("babyid", babyid);
                                    editor.commit();
                                    // Disarm before the reload so the rebuilt spinner's own first
                                    // callback does not count as a new pick.
                                    spinnerSelectEnabled = 0;
                                    try {
                                        HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid", 0)));
                                    } catch (Exception e) {
                                        Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候重试", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } else {
                        if (babyInfoList.getCode().equals("2002")) {
                            Intent intent = new Intent(JeanWarn.this, MainActivity.class);
                            // Only the stored version survives the clear; token, account, family
                            // and baby ids are all dropped, with 123 as the fallback if no version
                            // was stored.
                            String version = sharedPreferences.getString("version", "123");
                            editor.clear();
                            editor.putString("version", version);
                            editor.commit();
                            startActivity(intent);
                            Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // A 401 body is read with the smaller BEANFOR401 shape; only code 2002 leads to
                // the logout, other codes do nothing.
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(JeanWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the newest cloud reading. Unlike the other handlers, msg.obj here is the plain body
     * string, because HttpCloud sends it without the array.
     */
    Handler handlerCloudResult = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String ret = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    CloudResultInfo cloudResultInfo = gson.fromJson(ret, CloudResultInfo.class);
                    if (cloudResultInfo.getCode().equals("1000")) {
                        if (cloudResultInfo.getData() != null) {
                            // Pushes the cloud reading through the receiver as an Intent with the
                            // same extra names, so gauge, countdown and alarm update exactly as
                            // for a broadcast. A null data field leaves the screen as it is.
                            receiver.onReceive(JeanWarn.this, new Intent().putExtra("temperature", cloudResultInfo.getData().getTemperature())
                                    .putExtra("humidity", cloudResultInfo.getData().getHumidity()).putExtra("envTemp", cloudResultInfo.getData().getEnvTemperature()));
                        }
                    } else {
                        if (cloudResultInfo.getCode().equals("2002")) {
                            Intent intent = new Intent(JeanWarn.this, MainActivity.class);
                            String version = sharedPreferences.getString("version", "123");
                            editor.clear();
                            editor.putString("version", version);
                            editor.commit();
                            startActivity(intent);
                            // In this branch the screen also closes after opening MainActivity;
                            // the 401 branch below keeps it open.
                            finish();
                            Toast.makeText(BaseApp.getContext(), cloudResultInfo.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BaseApp.getContext(), cloudResultInfo.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(ret, BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(JeanWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the warn-config reply posted by HttpGetCONFIG.
     */
    Handler handlerWitHot = new Handler() {
        // The array allocated here is replaced by msg.obj on every message.
        private String[] ret = new String[2];

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ret = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    witAndHotWarnBean = gson.fromJson(ret[1], WitAndHotWarnBean.class);
                    if (witAndHotWarnBean.getCode().equals("1000")) {
                        // An empty data list keeps the previous limit, which is still null on
                        // first load, so alarms stay off until a limit arrives.
                        if (witAndHotWarnBean.getData().size() != 0) {
                            highhwitinJean=witAndHotWarnBean.getData().get(0).getHighHumidityWarn();
                        }
                        Log.e("我设置的",String.valueOf(highhwitinJean));
                    } else if (witAndHotWarnBean.getCode().equals("2002")) {
                        Intent intent = new Intent(JeanWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(JeanWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the reply to a warning report; success needs no UI, so only error codes show
     * anything.
     */
    Handler handlerConfirm = new Handler() {
        private String[] ret = new String[2];

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ret = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    ImageBean imageBean = gson.fromJson(ret[1], ImageBean.class);
                    if (imageBean.getCode().equals("1000")) {
                    } else {
                        if (imageBean.getCode().equals("2002")) {
                            Intent intent = new Intent(JeanWarn.this, MainActivity.class);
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
                    }
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(JeanWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the baby profile reply and then requests the family list.
     */
    Handler handlerUserInfo = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String[] ret = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    selectUserInfo = gson.fromJson(ret[1], SelectUserInfo.class);
                    if (selectUserInfo.getCode().equals("1000")) {
                        // Sex 1 picks the boy smiling image and 2 the girl one; any other value
                        // keeps the drawable already shown.
                        sex = selectUserInfo.getData().getSex();
                        if (sex == 1) {
                            babyimg.setImageResource(R.mipmap.jean_boy_smile);
                        }
                        if (sex == 2) {
                            babyimg.setImageResource(R.mipmap.jean_girl_smile);

                        }
                        // The drawable is cast to GifDrawable and started so the newly set image
                        // animates.
                        gifDrawable = (pl.droidsonroids.gif.GifDrawable) babyimg.getDrawable();
                        gifDrawable.start();
                        try {
                            // Glide loads the head image in the background; the catch only covers
                            // exceptions thrown while the load is being set up.
                            Glide.with(JeanWarn.this).load(selectUserInfo.getData().getHeadImg()).into(head);
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        // name is set before the list request because handler puts it first in the
                        // labels when the list reply arrives.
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
                        Intent intent = new Intent(JeanWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(JeanWarn.this, selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(JeanWarn.this, selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(JeanWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds views and reads the token and family id from preferences, so it must run after
     * onCreate has opened them. It registers the receiver for the in-app humidity action, not
     * exported to other apps, and onDestroy unregisters it.
     */
    private void initView() {
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.rotaterepeat);
        lastWarnTime=System.currentTimeMillis();
        head = findViewById(R.id.head);
        back = findViewById(R.id.back);
        config = findViewById(R.id.config);
        notebook = findViewById(R.id.notebook);
        cloud=findViewById(R.id.cloud);
        get = getIntent();
        // 123 is the fallback when no token is stored; this field is the token that HttpCloud,
        // HttpGetUserInfo and HttpGetUserList send.
        token = sharedPreferences.getString("token", "123");
        familyid = sharedPreferences.getInt("familyid", 0);
        babylist = findViewById(R.id.babylist);
        wit = findViewById(R.id.wit);
        pointer_wit = findViewById(R.id.pointer_wit);
        filter = new IntentFilter("com.milavex.hotandwit");
        receiver = new Recceiver();
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        howtouse = findViewById(R.id.howtouse);
        wait = findViewById(R.id.wait);
        run = findViewById(R.id.run);
        quiet = findViewById(R.id.quiet);
        time = findViewById(R.id.time);

        // Created once. Each run plays the sound for the boy or girl image depending on sex, and
        // stays silent while sex is still 0 because no profile has loaded.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(5*1000, 5*1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (sex==1){
                        Notification.notifications(JeanWarn.this,R.raw.boy_jean,1);
                    }
                    if (sex==2){
                        Notification.notifications(JeanWarn.this,R.raw.girl_jean,1);
                    }
                }

                @Override
                public void onFinish() {
                    // Starting again here makes the timer loop; onPositiveClick and onDestroy end
                    // the loop with cancel.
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
        // The intent extra wins; without it the id stored in preferences is used, and 0 if none is
        // stored. This must happen before onCreate's requests that use babyid.
        babyid = get.getIntExtra("babyid", sharedPreferences.getInt("babyid", 0));
        howtouse.setOnClickListener(this);
    }

    /**
     * Posts the baby id as JSON with the token field, so initView must have run first. A 200 reply
     * goes to handlerCloudResult as what 0, a 401 as NOTOKEN, and any other status to
     * handlerError.
     */
    public void HttpCloud(int id) throws IOException, JSONException {
        CloudResultBean cloudResultBean = new CloudResultBean(id);
        String jsonStr = gson.toJson(cloudResultBean);
        RequestBody re = RequestBody.create(URLs.JSON, jsonStr);
        Request request = new Request.Builder()
                .url(url.TaoIP + "/temperatureHumidityHistoryMin/getTemperatureHumidityHistoryMin")
                .addHeader("token", token)
                .post(re)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // onResponse runs on an OkHttp worker thread, so views are not touched here and
                // the body is handed to a Handler; string() reads the whole body once.
                String ret = response.body().string();
                Log.d("lalalalalla", ret);
                Message message = handlerCloudResult.obtainMessage();
                message.obj = ret;
                int result = response.code();
                if (result == 200) {
                    message.what = 0;
                    handlerCloudResult.sendMessage(message);
                } else if (result == 401) {
                    message.what = Enum.NOTOKEN;
                    handlerCloudResult.sendMessage(message);
                } else {
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }

    /**
     * Reports a limit breach for the account, the warning type and the baby; the reply goes to
     * handlerConfirm with the same 200, 401 or error routing.
     */
    public void HttpConfirmWarn(String accountNo, int type, int babyId) {
        this.client = new OkHttpClient();
        URLs url = new URLs();
        ConfirmWarn confirmWarn = new ConfirmWarn(accountNo, type, babyId);
        Log.d("accountNo", accountNo);
        String jsonStr = gson.toJson(confirmWarn);
        RequestBody re = RequestBody.create(URLs.JSON, jsonStr);
        Request request = new Request.Builder()
                .url(url.TaoIP + "/userArchives/AutoWarn")
                .addHeader("token", sharedPreferences.getString("token", "123"))
                .post(re)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String ret = response.body().string();
                String[] string = new String[2];
                string[1] = ret;
                Message message = handlerConfirm.obtainMessage();
                message.obj = string;
                int result = response.code();
                if (result == 200) {
                    message.what = 0;
                    handlerConfirm.sendMessage(message);
                } else if (result == 401) {
                    message.what = Enum.NOTOKEN;
                    handlerConfirm.sendMessage(message);
                } else {
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }

    /**
     * Fetches the humidity warning config for the account and type. It reads the token from
     * preferences rather than the field because onCreate calls it before initView fills the token
     * field.
     */
    public void HttpGetCONFIG(String accountNo, int type) {
        this.client = new OkHttpClient();
        URLs url = new URLs();
        WitAndHotSUBBean witAndHotSUBBean = new WitAndHotSUBBean(accountNo, type);
        Log.d("accountNo", accountNo);
        String jsonStr = gson.toJson(witAndHotSUBBean);
        RequestBody re = RequestBody.create(URLs.JSON, jsonStr);
        Request request = new Request.Builder()
                .url(url.TaoIP + "/warnTemperatureHumidity/getTemperatureHumidity")
                .addHeader("token", sharedPreferences.getString("token", "123"))
                .post(re)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String ret = response.body().string();
                Log.d("我的设置",ret);
                String[] string = new String[2];
                string[1] = ret;
                Message message = handlerWitHot.obtainMessage();
                message.obj = string;
                int result = response.code();
                if (result == 200) {
                    message.what = 0;
                    handlerWitHot.sendMessage(message);
                } else if (result == 401) {
                    message.what = Enum.NOTOKEN;
                    handlerWitHot.sendMessage(message);
                } else {
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }

    /**
     * Loads the profile of the given baby id, sent as the last path segment with the field token;
     * 200 and 401 replies go to handlerUserInfo.
     */
    public void HttpGetUserInfo(String babyid) {
        client = new OkHttpClient();
        URLs url = new URLs();
        Request request = new Request.Builder()
                .url(url.IP+"/ydy-account/userInfo/" + babyid)
                .addHeader("token", token)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String ret = response.body().string();
                Log.d("bbbbbbbbbbbbbb", ret);
                String[] string = new String[2];
                string[1] = ret;
                Message message = handlerUserInfo.obtainMessage();
                message.obj = string;
                int result = response.code();
                if (result == 200) {
                    message.what = 0;
                    handlerUserInfo.sendMessage(message);
                } else if (result == 401) {
                    message.what = Enum.NOTOKEN;
                    handlerUserInfo.sendMessage(message);
                } else {
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }

    /**
     * Loads every user entry for the token to fill the spinner; replies go to the Handler field
     * named handler.
     */
    public void HttpGetUserList() {
        client = new OkHttpClient();
        URLs url = new URLs();
        Request request = new Request.Builder()
                .url(url.IP + "/ydy-account/userInfo/all")
                .addHeader("token", token)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String ret = response.body().string();
                Log.d("bbbbbbbbbbbbbb", ret);
                String[] string = new String[2];
                string[1] = ret;
                Message message = handler.obtainMessage();
                message.obj = string;
                int result = response.code();
                if (result == 200) {
                    message.what = 0;
                    handler.sendMessage(message);
                } else if (result == 401) {
                    message.what = Enum.NOTOKEN;
                    handler.sendMessage(message);
                } else {
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each button opens one screen; the cloud screen gets the token, the family id and
        // Enum.Type_Jean as extras.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cloud:
                intent=new Intent(JeanWarn.this,CloudJean.class);
                intent.putExtra("token",token);
                intent.putExtra("familyid",familyid);
                intent.putExtra("type", Enum.Type_Jean);
                startActivity(intent);
                break;
            case R.id.config:
                intent = new Intent(JeanWarn.this, Jean.class);
                startActivity(intent);
                break;
            case R.id.notebook:
                intent = new Intent(JeanWarn.this, RecordList.class);
                startActivity(intent);
                break;
            case R.id.howtouse:
                intent = new Intent(JeanWarn.this, HowToUseJean.class);
                startActivity(intent);
                break;
            case R.id.professional:
                intent = new Intent(JeanWarn.this, Professional.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Receives the humidity broadcast, and the cloud reading that handlerCloudResult passes in,
     * and updates countdown, gauge, images and alarm. Any exception in an update is caught and
     * ignored, ending that update early.
     */
    class Recceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
          try {
              // Each reading spins the wait indicator; the countdown's onFinish stops and hides
              // it.
              wait.startAnimation(mAnimation);
              // Only the first reading starts the countdown; isstart keeps later readings from
              // restarting it.
              if (isstart == 0) {
                  timer.start();
                  isstart = 1;
              }
              // Switch from the idle layout to the running layout.
              run.setVisibility(View.VISIBLE);
              quiet.setVisibility(View.INVISIBLE);

              // Only the first reading on this screen shows the start-up notice.
              if (flag==0){
                  builder=new AlertDialog.Builder(JeanWarn.this)
                          .setIcon(R.mipmap.l144)
                          .setTitle("提醒")
                          .setMessage("该功能已开启，5分钟后数据稳定").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                  dialog.dismiss();
                              }
                          });
                  builder.create().show();
                  flag=1;
              }
              // A temperature of exactly 0 counts as no data: the label shows placeholders and, by
              // the check further down, no alarm check runs.
              if (intent.getDoubleExtra("temperature", 0) != 0) {
                  Log.e("onReceive:","内部的接收到");
                  wit.setText((String.valueOf(intent.getDoubleExtra("humidity", 0)) + "%RH"));
                  greenKD = (GreenKD) findViewById(R.id.greenkd);
                  // The gauge animates from 0 to humidity minus 20 over one second; humidity 55
                  // ends at 35.
                  animator =
                          ObjectAnimator.ofFloat(greenKD, "progress", 0f, (float) intent.getDoubleExtra("humidity", 0) - 20f);
                  animator.setDuration(1 * 1000);
                  animator.setInterpolator(new FastOutSlowInInterpolator());
                  greenKD.setAnimator(animator);
                  // The pointer is clamped outside 20 to 100: above 100 it sits at 167 degrees,
                  // below 20 at -73, and in range CloudJean.cas gives the angle.
                  if (intent.getDoubleExtra("humidity", 0) > 100) {
                      pointer_wit.setRotation(167);
                  } else if (intent.getDoubleExtra("humidity", 0) < 20) {
                      pointer_wit.setRotation(-73);
                  } else {
                      pointer_wit.setRotation(CloudJean.cas(intent.getDoubleExtra("humidity", 0)));
                  }
              } else {
                  wit.setText("--.--");
              }
              Log.e("onReceive:", String.valueOf(highhwitinJean));
              if (intent.getDoubleExtra("temperature", 0) != 0 && highhwitinJean != null) { // 报警阈值尚未从云平台获取时不做比较

                  // Above the limit the image switches to crying; at or below it, back to smiling.
                  // Example: limit 70, reading 72 cries, reading 70 smiles.
                  if ((intent.getDoubleExtra("humidity", 0)) > highhwitinJean) {
                      if (sex == 1) {
                          babyimg.setImageResource(R.mipmap.jean_boy_cry);
                      }
                      if (sex == 2) {
                          babyimg.setImageResource(R.mipmap.jean_girl_cry);
                      }
                      gifDrawable = (pl.droidsonroids.gif.GifDrawable) babyimg.getDrawable();
                      gifDrawable.start();
                      Log.e("onReceive:", String.valueOf(highhwitinJean));
                      long currentTime = System.currentTimeMillis();
                      Log.d("时间测试", "上次的时间为" + lastWarnTime + "现在的时间为" + currentTime);
                      // warn the server and show the dialog at most once every five minutes
                      if (currentTime - lastWarnTime > Enum.JeanTime) {
                          // Updating before the request means readings within the next interval do
                          // not report again, whether or not the request succeeds.
                          lastWarnTime = currentTime;
                          Log.e("我跑了:","lalala");
                          try {
                              HttpConfirmWarn(sharedPreferences.getString("accountNo", "123"), Enum.Type_Jean, babyid);
                          } catch (Exception e) {
                              Toast.makeText(BaseApp.getContext(), "网络错误，请稍候重试", Toast.LENGTH_LONG).show();
                              e.printStackTrace();
                          }
                          // The dialog is built once and reused; later breaches only show it again
                          // when it is not already visible.
                          if (dialog == null) {
                              dialog = new SelfDialogjean(JeanWarn.this);
                              dialog.setOnClickBottomListener(new SelfDialogjean.OnClickBottomListener() {
                                  @Override
                                  public void onPositiveClick() {
                                      // Confirming calls the sound helper with 2 and cancels the
                                      // repeat timer; the other button only closes the dialog, so
                                      // the sound keeps repeating.
                                      Notification.notifications(JeanWarn.this,R.raw.boy_jean, 2);
                                      countDownTimer.cancel();
                                      dialog.dismiss();
                                  }

                                  @Override
                                  public void onNegtiveClick() {
                                      dialog.dismiss();
                                      Toast.makeText(JeanWarn.this, "ssss", Toast.LENGTH_SHORT).show();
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
                          // Cancel before start makes the repeat cycle begin again from this
                          // breach.
                          countDownTimer.cancel();
                          countDownTimer.start();
                          Log.d("发烧了", String.valueOf(highhwitinJean));
                      }
                  } else {
                      if (sex == 1) {
                          babyimg.setImageResource(R.mipmap.jean_boy_smile);
                      }
                      if (sex == 2) {
                          babyimg.setImageResource(R.mipmap.jean_girl_smile);
                      }
                      gifDrawable = (pl.droidsonroids.gif.GifDrawable) babyimg.getDrawable();
                      gifDrawable.start();
                  }
              }
          }
          catch (Exception e){

          }
        }
    }


    /**
     * Order matters: preferences first, because the request below, initView and every handler use
     * them; initView before setListener, which uses the intent and views it sets; setListener
     * before the requests that use babyid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(JeanWarn.this);
        setContentView(R.layout.jeanwarn);
        sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        babyimg = findViewById(R.id.babyimg);
        try {
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"), Enum.Type_Jean);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候重试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        initView();
        setListener();
        if (timer == null) {
            Log.d("为空", "为空");
            // Counts down five minutes in one-second ticks, matching the notice the receiver shows
            // on the first reading.
            timer = new CountDownTimer(5 * 60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Formats the rest as m:ss; 185000 ms gives minutes 3, remainder 5000, second
                    // 5, shown as 3:05.
                    long minutes = millisUntilFinished / 60000;
                    long minutes_mod = millisUntilFinished - minutes * 60000;
                    long second = minutes_mod / 1000;
                    if (second >= 10) {
                        time.setText(String.valueOf(minutes) + ":" + String.valueOf(second));
                    } else {
                        time.setText(String.valueOf(minutes) + ":" + "0" + String.valueOf(second));
                    }
                }

                @Override
                public void onFinish() {
                    // At zero the label switches to the monitoring text and the spinning wait
                    // indicator stops and hides.
                    time.setText("开始监测中");
                    wait.clearAnimation();
                    wait.setVisibility(View.INVISIBLE);
                }
            };
        }
        // With no baby id no profile is requested here and the spinner stays armed.
        if (babyid != 0) {
            try {
                HttpGetUserInfo(String.valueOf(babyid));
            } catch (Exception e) {
                Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候重试", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            // Disarm so the adapter built from this load does not treat its first selection as a
            // user pick.
            spinnerSelectEnabled = 0;
        }
        confirm=get.getIntExtra("confirm",0);
        if (confirm==1) {
            ((View) cloud.getParent()).setVisibility(View.INVISIBLE);
        }
        try {
            Log.d("babyid", String.valueOf(babyid));
            // Requests the newest stored reading so the gauge can show data before the next
            // broadcast arrives.
            HttpCloud(babyid);
        } catch (IOException e) {
            Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候重试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (JSONException e) {
            Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候重试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Stops the alert sound and its repeat timer, and unregisters the receiver registered in
     * initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Notification.notifications(this,R.raw.boy_jean, 2);
        countDownTimer.cancel();
        unregisterReceiver(receiver);


    }

    /**
     * Reloads the limit and the profile each time the screen comes back, picking up a limit
     * changed while away. On first launch this follows onCreate, so both requests go out twice.
     */
    @Override
    protected void onResume() {
        try {
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"), Enum.Type_Jean);
            HttpGetUserInfo(String.valueOf(babyid));
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候重试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
