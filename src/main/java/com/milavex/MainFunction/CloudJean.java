/*
 * Shows one baby's latest humidity reading on a dial and compares it with a high-humidity limit
 * fetched from the server; when the reading is above that limit it raises a repeating sound alert
 * and a dialog. onCreate and onResume start two request chains. HttpGetCONFIG leads to handler2,
 * which stores the limit and then polls HttpCloud once a minute, with each reply handled by
 * handler1. HttpGetUserInfo leads to handler4, which sets the baby's sex, picture and name and
 * then calls HttpGetUserList so that handler can build the baby spinner. OkHttp callbacks only
 * post Messages, so view and preference changes happen in the handlers on the main thread. A reply
 * code of "2002" clears the preferences except "version" and opens MainActivity.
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

import androidx.annotation.NonNull;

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
import com.milavex.config.Jean;
import com.milavex.custom.GreenKD;
import com.milavex.custom.SelfDialogjean;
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

/**
 * Implements OnClickListener so the four toolbar images registered in setListener share the single
 * onClick switch.
 */
public class CloudJean extends BaseActivity implements View.OnClickListener{

    private ImageView back;
    private ImageView config;
    private ImageView notebook;
    private ImageView cloud;
    private Spinner babylist;
    private ImageView head;
    private GifImageView babyimg;
    private ObjectAnimator animator;
    /**
     * Needle view rotated by handler1; -73 degrees is the reset position it gets before every
     * reading is applied.
     */
    private LinearLayout pointer_wit;

    /**
     * Polling timer created by handler2; each config reply replaces it after cancelling the
     * previous one, and onDestroy cancels the last.
     */
    private Timer timer;
    /**
     * Repeating sound alert, created once in initView, restarted by handler1 whenever a warning
     * fires, and cancelled by the dialog's positive button and by onDestroy.
     */
    private CountDownTimer countDownTimer;

    private BabyInfoList babyInfoList;
    private SelectUserInfo selectUserInfo;

    /**
     * Client used by HttpCloud; the other request methods assign a new OkHttpClient to this field
     * before each call, so HttpCloud uses whichever instance was assigned last.
     */
    OkHttpClient client = new OkHttpClient();
    Gson gson = new Gson();
    URLs url = new URLs();
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * High-humidity limit from the config reply. It is null until handler2 stores it, and handler1
     * unboxes it in a comparison, so readings must not be requested before it is set; this holds
     * because handler2 is the only caller of HttpCloud.
     */
    private Float highhwitinJean;

    private android.app.Notification.Builder mBuilder;
    private NotificationManager manager;
    private EditText editText;
    private WitAndHotWarnBean witAndHotWarnBean;

    /**
     * Spinner labels: the current baby's nickname first, then the other babies' nicknames in
     * server order.
     */
    List<String> slist = new ArrayList<>();
    /**
     * Raw baby list from the last user-list reply.
     */
    private List<BabyInfoList.DataBean> mlist;
    /**
     * Babies in the same order as slist, so a spinner position indexes straight into this list to
     * find the chosen baby's id.
     */
    private List<BabyInfoList.DataBean> flist = new ArrayList<>();
    private TextView wit;

    /**
     * Looked up again in handler1 on every reading before its progress is set.
     */
    private GreenKD greenKD;

    private GifDrawable gifDrawable;
    /**
     * Warning dialog, built on the first warning and reused afterwards so that repeated warnings
     * only show it again.
     */
    private SelfDialogjean dialog;
    private IntentFilter filter;
    /**
     * Copy of the stored id made in setListener; the requests and handlers read the "babyid"
     * preference directly instead of this field.
     */
    private int babyid;
    private TextView babyname;
    private String name;
    /**
     * Set from the profile in handler4; 1 selects the boy resources and 2 the girl resources for
     * both pictures and sounds, and any other value leaves the picture unchanged and plays
     * nothing.
     */
    private int sex;
    /**
     * Read once in initView and used by HttpCloud, HttpGetUserInfo and HttpGetUserList, and passed
     * on to Cloud; HttpConfirmWarn and HttpGetCONFIG read the preference themselves.
     */
    private String token;

    /**
     * Launch extra "confirm"; a value of 1 hides the cloud button's parent view in onCreate.
     */
    private int confirm;
    private Intent intent;
    private Intent get;
    private int familyid;
    private TextView cloudtext;

    /**
     * Shared failure path for every request. Network failures and any status other than 200 or 401
     * post an empty message here, and the handler shows the toast that
     * NotificationSinger.getToast() returns.
     */
    Handler handlerError = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };

    /**
     * Must run after onCreate has set sharedPreferences, because it reads token and familyid from
     * it.
     */
    private void initView() {

        // Reset to 0 so the first reading above the limit always passes the Enum.JeanTime throttle
        // in handler1.
        lastWarnTime = 0;
        head = findViewById(R.id.head);

        back = findViewById(R.id.back);//返回键

        config = findViewById(R.id.config);

        notebook = findViewById(R.id.notebook);
        cloud = findViewById(R.id.cloud);
        // Kept so that onCreate can read the "confirm" extra after initView returns.
        get = getIntent();

        token = sharedPreferences.getString("token", "123");
        familyid = sharedPreferences.getInt("familyid", 0);

        babyname = findViewById(R.id.babyname);
        babylist = findViewById(R.id.babylist);
        babyimg = findViewById(R.id.babyimg);
        wit = findViewById(R.id.wit);
        pointer_wit = findViewById(R.id.pointer_wit);

        filter = new IntentFilter("com.milavex.hotandwit");

        if (countDownTimer == null) {//只检查一次
            // Both values are 5000 ms, and onFinish calls start again, so the timer keeps cycling
            // and replaying the sound chosen by sex until cancel is called.
            countDownTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (sex == 1) {
                        // Uses 1 as the last argument; the dialog's positive button and onDestroy
                        // make the same call with 2.
                        Notification.notifications(CloudJean.this, R.raw.boy_jean, 1);

                    }if (sex == 2) {
                        Notification.notifications(CloudJean.this, R.raw.girl_jean, 1);
                    }

                }
                @Override
                public void onFinish() {
                    // Restarting from onFinish is what makes the alert repeat; cancel is the only
                    // way to end the cycle.
                    countDownTimer.start();
                }
            };
        }
    }

    private void setListener() {

        // Registers the back, config, notebook and cloud images with the activity's onClick.
        back.setOnClickListener(this);
        config.setOnClickListener(this);
        notebook.setOnClickListener(this);
        cloud.setOnClickListener(this);
        babyid = sharedPreferences.getInt("babyid", 0);
    }

    // 把湿度换算成指针角度
    public static float cas(double humidity) {
        // Maps humidity linearly onto 240 degrees starting at -75, that is 3 degrees per percent:
        // 20 gives -75, 50 gives 15, 60 gives 45 and 100 gives 165. handler1 only calls it for
        // readings from 20 to 100 and sets the needle directly outside that range.
        return (float) ((humidity - 20.0) * 240.0 / 80.0 - 75.0);
    }

    public void HttpCloud(int babyId) throws IOException, JSONException {

        // The request body is the baby id wrapped in CloudResultBean and serialised by Gson.
        CloudResultBean bean = new CloudResultBean(babyId);
        String json = gson.toJson(bean);
        RequestBody body = RequestBody.create(URLs.JSON, json);

        // Uses the token field, so it depends on initView having run; handler2, its only caller,
        // runs after onCreate.
        Request request = new Request.Builder().url(url.TaoIP + "/temperatureHumidityHistoryMin/getTemperatureHumidityHistoryMin").addHeader("token", token).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            //在获取数据后
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread, so it only posts to the main-thread handler instead of
                // touching views.
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so that 401 replies also carry their
                // JSON to the handler, which reads its code.
                String ret = response.body().string();
                Log.d("获取云监控数据", ret);
                // Unlike the other requests, the raw body is passed as a plain String, and
                // handler1 casts msg.obj to String accordingly.
                Message msg = handler1.obtainMessage();
                msg.obj = ret;
                int code = response.code();
                // 200 goes to handler1 as what 0, 401 goes as Enum.NOTOKEN, and any other status
                // drops the body and goes to handlerError.
                if (code ==200){
                    msg.what = 0;
                    handler1.sendMessage(msg);
                }
                else if (code ==401) {
                    msg.what = Enum.NOTOKEN;
                    handler1.sendMessage(msg);
                }
                else{
                    Message msg1 = handlerError.obtainMessage();
                    handlerError.sendMessage(msg1);
                }

            }
        });
    }

    /**
     * Reports a warning for the given account, type and baby; handler1 calls it at most once per
     * Enum.JeanTime window. Its reply goes to handler3.
     */
    public void HttpConfirmWarn(String accountNo,int type,int babyid){
        client = new OkHttpClient();
        URLs url = new URLs();
        ConfirmWarn witWarn = new ConfirmWarn(accountNo, type,babyid);
        Log.d("accountNo", accountNo);
        String json = gson.toJson(witWarn);
        RequestBody body = RequestBody.create(URLs.JSON, json);

        // Reads the token from preferences rather than from the field.
        Request request = new Request.Builder().url(url.TaoIP + "/userArchives/AutoWarn").addHeader("token", sharedPreferences.getString("token", "123")).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            //在获取数据后
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String ret = response.body().string();
                Log.d("bbbbbbbbbbbbbb",ret);

                // Only index 1 is filled; the handlers that take String[] read the body from
                // result[1], and index 0 stays null.
                String[] result = new String[2];
                result[1] = ret;

                Message msg = handler3.obtainMessage();
                msg.obj = result;
                int code = response.code();
                if (code ==200){
                    msg.what = 0;
                    handler3.sendMessage(msg);
                }
                else if (code ==401) {
                    msg.what = Enum.NOTOKEN;
                    handler3.sendMessage(msg);
                }
                else{
                    Message msg1 = handlerError.obtainMessage();
                    handlerError.sendMessage(msg1);
                }
            }
        });
    }

    /**
     * Fetches the warning limits for an account and type. handler2 takes the first entry's
     * high-humidity value as the limit and then starts polling. Called from both onCreate and
     * onResume.
     */
    public void HttpGetCONFIG(String accountNo,int type){
        client = new OkHttpClient();
        URLs url = new URLs();
        WitAndHotSUBBean witWarn = new WitAndHotSUBBean(accountNo, type);
        Log.d("accountNo", accountNo);
        String json = gson.toJson(witWarn);
        RequestBody body = RequestBody.create(URLs.JSON, json);

        // Reads the token from preferences rather than from the field, which matters because
        // onCreate calls this method before initView has set the field.
        Request request = new Request.Builder().url(url.TaoIP + "/warnTemperatureHumidity/getTemperatureHumidity").addHeader("token", sharedPreferences.getString("token", "123")).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            //在获取数据后
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String ret = response.body().string();
                String[] result = new String[2];
                result[1] = ret;


                Message msg = handler2.obtainMessage();
                msg.obj = result;
                int code = response.code();
                if (code ==200){
                    msg.what = 0;
                    handler2.sendMessage(msg);
                }
                else if (code ==401) {
                    msg.what = Enum.NOTOKEN;
                    handler2.sendMessage(msg);
                }
                else{
                    Message msg1 = handlerError.obtainMessage();
                    handlerError.sendMessage(msg1);
                }

            }
        });
    }

    /**
     * Fetches one baby's profile by id; handler4 uses it to set sex, picture and name and then
     * requests the full list.
     */
    public void HttpGetUserInfo(String babyId){
        client = new OkHttpClient();
        URLs url = new URLs();

        // The id is appended to the path; onResume may pass "0" when no baby is stored. The token
        // field must already be set by initView.
        Request request = new Request.Builder().url(url.IP + "/ydy-account/userInfo/"+babyId).addHeader("token", token).get().build();

        client.newCall(request).enqueue(new Callback() {
            //在获取数据后
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String ret = response.body().string();
                String[] result = new String[2];
                result[1] = ret;


                Message msg = handler4.obtainMessage();
                msg.obj = result;
                int code = response.code();
                if (code ==200){
                    msg.what = 0;
                    handler4.sendMessage(msg);
                }
                else if (code ==401) {
                    msg.what = Enum.NOTOKEN;
                    handler4.sendMessage(msg);
                }
                else{
                    Message msg1 = handlerError.obtainMessage();
                    handlerError.sendMessage(msg1);
                }

            }
        });
    }

    /**
     * Fetches all babies for the account; handler rebuilds the spinner from the reply. Only
     * handler4 calls it, after setting name, because handler puts name first in the labels.
     */
    public void HttpGetUserList() {

        client = new OkHttpClient();
        URLs url = new URLs();

        Request request = new Request.Builder().url(url.IP + "/ydy-account/userInfo/all").addHeader("token", token).get().build();

        client.newCall(request).enqueue(new Callback() {
            //在获取数据后
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String ret = response.body().string();
                String[] result = new String[2];
                result[1] = ret;


                Message msg = handler.obtainMessage();
                msg.obj = result;
                int code = response.code();
                if (code ==200){
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
                else if (code ==401) {
                    msg.what = Enum.NOTOKEN;
                    handler.sendMessage(msg);
                }
                else{
                    Message msg1 = handlerError.obtainMessage();
                    handlerError.sendMessage(msg1);
                }

            }
        });
    }

    //设置 spinner值
    int selectEnabled = 1;
    /**
     * Builds the baby spinner from the user-list reply. With stored babyid 5 and a list of ids [3,
     * 5, 7], slist becomes [name, nickname of 3, nickname of 7] and flist ends as [5, 3, 7], so
     * position 0 is the current baby and every other position matches its label.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // This handler and the others receive the String[] that the request callbacks built,
            // with the body at index 1.
            String[] result = (String[])msg.obj;
            switch (msg.what) {
                case 0:
                    //将接收到的信息保存到数组
                    babyInfoList = gson.fromJson(result[1], BabyInfoList.class);
                    // "1000" is treated as success, "2002" signs out, and any other code only
                    // shows the server's message.
                    if (babyInfoList.getCode().equals("1000")) {
                        mlist = babyInfoList.getData();

                        //flist的是全部
                        //和slist数量一致
                        flist.clear();
                        // This first pass collects every baby except the stored one, only so that
                        // the labels can be built in server order.
                        for (BabyInfoList.DataBean data : mlist) {
                            if (data.getId() != sharedPreferences.getInt("babyid", 0)) {
                                flist.add(data);
                                Log.d("flist", data.getNickName());
                            }
                        }
                        // The labels are rebuilt from scratch even though handler4 already seeded
                        // slist with the name.
                        slist.clear();

                        slist.add(name);
                        for (BabyInfoList.DataBean data : flist) {
                            slist.add(data.getNickName());
                        }
                        // flist is rebuilt with the stored baby first and the rest after it,
                        // matching the label order.
                        flist.clear();
                        for (BabyInfoList.DataBean data : mlist) {
                            if (data.getId() == sharedPreferences.getInt("babyid", 0)) {
                                flist.add(data);

                                Log.d("flist", data.getNickName());
                            }
                        }
                        //设置首显值
                        for (BabyInfoList.DataBean data : mlist) {
                            // The second pass appends the other babies in the same order as their
                            // labels.
                            if (data.getId() != sharedPreferences.getInt("babyid", 0)) {
                                flist.add(data);

                                Log.d("flist", data.getNickName());
                            }
                        }

                        //写好数据开始以adapter方式将值赋给spinner显示
                        ArrayAdapter<String> spAdapter = new MySpinnerAdapter(CloudJean.this, slist);
                        // 设置下拉列表的风格
                        spAdapter.setDropDownViewResource(R.layout.spinnertype);
                        // 将adapter 添加到spinner中
                        babylist.setAdapter(spAdapter);
                        // Spinner also reports a selection by itself after an adapter is set.
                        // selectEnabled is 0 at that point once a selection has been handled, or
                        // when a non-zero id was stored at onCreate, so that automatic event does
                        // not trigger another HttpGetUserInfo and HttpGetUserList round. Only a
                        // touch re-enables it.
                        babylist.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                selectEnabled = 1;
                                v.setVisibility(View.VISIBLE);
                                // Returning false lets the Spinner handle the touch as usual, so
                                // the drop-down still opens.
                                return false;
                            }
                        });
                        babylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                if (selectEnabled == 1)//enable 的意思起到控制点击事件的开关，每次点击后会出发函数，将此值置零，并返回新值
                                {
                                    int babyId = flist.get(position).getId();

                                    // Committed synchronously so that HttpGetUserInfo below, and
                                    // later polls and warnings, read the newly chosen id.
                                    editor.putInt("babyid", babyId);
                                    editor.commit();
                                    // Disables selection handling again until the next touch, so
                                    // the selection reported after the rebuilt list arrives is
                                    // ignored.
                                    selectEnabled = 0;
                                    try {
                                        HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid", 0)));
                                    } catch (Exception e) {
                                        Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } else if (babyInfoList.getCode().equals("2002")) {
                        // Sign-out path: clear all preferences but carry "version" over, open
                        // MainActivity and close this screen. Every handler repeats this block for
                        // a "2002" code.
                        Intent intent = new Intent(CloudJean.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),babyInfoList.getMessage(),Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(),babyInfoList.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;

                // A 401 reply signs out only when its body's code is "2002"; any other 401 body is
                // ignored without a message.
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor =  gson.fromJson(result[1],BEANFOR401.class);
                    if (beanfor.getCode().equals("2002")){
                        Intent intent = new Intent(CloudJean.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),beanfor.getMsg(),Toast.LENGTH_LONG).show();
                    }
                    break;
            }

        }
    };

    Handler handler1 = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Returns early because a poll started before onDestroy can still deliver its reply
            // afterwards.
            if (isDestroyed()) return;
            String result = (String)msg.obj;
            switch (msg.what) {
                case 0:
                    CloudResultInfo cloudResultInfo = gson.fromJson(result, CloudResultInfo.class);
                    // The placeholder text and needle are set first, so an error reply or a "1000"
                    // reply without data leaves the dial showing --.-- at -73 degrees.
                    wit.setText("--.--");
                    pointer_wit.setRotation(-73);
                    if (cloudResultInfo.getCode().equals("1000")) {
                        if (cloudResultInfo.getData() != null) {
                            wit.setText(cloudResultInfo.getData().getHumidity() + "%RH");

                            greenKD = findViewById(R.id.greenkd);
                            // Progress is offset by the dial's 20% floor; for example, a reading
                            // of 55 gives 35.
                            greenKD.setProgress((float) cloudResultInfo.getData().getHumidity() - 20);

                            // For example, 50 goes through cas to 15 degrees, while 105 is pinned
                            // at 167.
                            if (cloudResultInfo.getData().getHumidity() > 100)
                                pointer_wit.setRotation(167);
                            else if (cloudResultInfo.getData().getHumidity() < 20)
                                pointer_wit.setRotation(-73);
                            else {
                                //167 =100 -73  =20
                                pointer_wit.setRotation(CloudJean.cas(cloudResultInfo.getData().getHumidity()));
                            }

                            Log.d("走到这了", cloudResultInfo.getData().getHumidity() + " " + highhwitinJean);
                            // Strictly greater: with a limit of 70, a reading of 70 shows the
                            // smiling picture and 70.5 the crying one.
                            if (cloudResultInfo.getData().getHumidity() > highhwitinJean) {
                                if (sex == 1)
                                    babyimg.setImageResource(R.mipmap.jean_boy_cry);
                                if (sex == 2)
                                    babyimg.setImageResource(R.mipmap.jean_girl_cry);

                                // The animation is started again after the image resource changes;
                                // the null check skips it when no drawable is set.
                                gifDrawable = (GifDrawable) babyimg.getDrawable();
                                if (gifDrawable != null) gifDrawable.start();
                                long nowWarnTime= System.currentTimeMillis();
                                // Because lastWarnTime starts at 0, the first high reading always
                                // passes. A later high reading within Enum.JeanTime milliseconds
                                // of the last warning only changes the picture, with no report,
                                // dialog or sound restart.
                                if (nowWarnTime-lastWarnTime>Enum.JeanTime){
                                    lastWarnTime=nowWarnTime;
                                    Log.d("测试过没","跑到了");
                                    try {
                                        HttpConfirmWarn(sharedPreferences.getString("accountNo", "123l"),Enum.Type_Jean,sharedPreferences.getInt("babyid", 0));
                                    } catch (Exception e) {
                                        Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                    // The listener is attached once when the dialog is built, and
                                    // later warnings only show the existing dialog again.
                                    if (dialog == null) {
                                        //提示框
                                        dialog = new SelfDialogjean(CloudJean.this);
                                        dialog.setOnClickBottomListener(new SelfDialogjean.OnClickBottomListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                // The positive button also cancels the repeating
                                                // countdown, so the sound stops cycling; the
                                                // negative button only closes the dialog and leaves
                                                // the timer cycling.
                                                Notification.notifications(CloudJean.this, R.raw.boy_jean, 2);
                                                countDownTimer.cancel();
                                                dialog.dismiss();

                                            }

                                            @Override
                                            public void onNegtiveClick() {
                                                dialog.dismiss();

                                            }
                                        });
                                        if (!dialog.isShowing())
                                            dialog.show();

                                    } else {
                                        if (!dialog.isShowing())
                                            dialog.show();

                                    }

                                    countDownTimer.cancel();//不管多少次都启动计时等待，设置警告关闭时间
                                    // Cancelling before starting resets the cycle to a full 5000
                                    // ms instead of leaving an earlier countdown running.
                                    countDownTimer.start();

                                    Log.d("发烧了",String.valueOf(highhwitinJean));
                                }

                            } else {
                                // At or below the limit the picture goes back to smiling for the
                                // current sex.
                                if (sex == 1)
                                    babyimg.setImageResource(R.mipmap.jean_boy_smile);
                                if (sex == 2)
                                    babyimg.setImageResource(R.mipmap.jean_girl_smile);
                                gifDrawable = (GifDrawable) babyimg.getDrawable();
                                if (gifDrawable != null) gifDrawable.start();
                            }
                        }
                    } else if (cloudResultInfo.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudJean.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),cloudResultInfo.getMessage(),Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(),cloudResultInfo.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor =  gson.fromJson(result,BEANFOR401.class);
                    if (beanfor.getCode().equals("2002")){
                        Intent intent = new Intent(CloudJean.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),beanfor.getMsg(),Toast.LENGTH_LONG).show();
                    }
                    break;
            }

        }
    };

    /**
     * Handles the config reply by storing the first entry's high-humidity limit, fetching a
     * reading at once and then starting the polling. A missing or empty data list leaves the
     * earlier limit and any existing timer unchanged.
     */
    Handler handler2 = new Handler(){
        private String[] ret;
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Returns early so that a config reply arriving after onDestroy cannot start a new
            // Timer.
            if (isDestroyed()) return;
            ret = new String[2];
            ret = (String[])msg.obj;
            switch (msg.what) {
                case 0:
                    Log.d("code", String.valueOf(ret[0]));
                    witAndHotWarnBean = gson.fromJson(ret[1], WitAndHotWarnBean.class);
                    if (witAndHotWarnBean.getCode().equals("1000")) {
                        if (witAndHotWarnBean.getData() != null && !witAndHotWarnBean.getData().isEmpty()) {
                            Log.d("设置值为",String.valueOf(witAndHotWarnBean.getData().get(0).getHighHumidityWarn()));
                            // Only the first entry is used, even if the server returns several.
                            highhwitinJean = witAndHotWarnBean.getData().get(0).getHighHumidityWarn();
                            try {
                                // This immediate fetch runs on the main thread; HttpCloud only
                                // enqueues the request, and its reply comes back through handler1.
                                HttpCloud(sharedPreferences.getInt("babyid",0));
                            } catch (IOException e) {
                                Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            //其他加载都在此处执行
                            TimerTask task = new TimerTask() {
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

                            // 先停掉之前的轮询，避免重复计时
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new Timer();
                            // A delay of 0 and a period of 60000 ms mean the first tick runs right
                            // away and then once a minute until cancel is called.
                            timer.schedule(task, 0, 60000);
                        }
                    } else if (witAndHotWarnBean.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudJean.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),witAndHotWarnBean.getMessage(),Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(),witAndHotWarnBean.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;

                case Enum.NOTOKEN:
                    BEANFOR401 beanfor =  gson.fromJson(ret[1],BEANFOR401.class);
                    if (beanfor.getCode().equals("2002")){
                        Intent intent = new Intent(CloudJean.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),beanfor.getMsg(),Toast.LENGTH_LONG).show();
                    }
                    break;
            }


        }
    };
    /**
     * Reply to HttpConfirmWarn; a "1000" code needs no action, and other codes either show the
     * message or sign out.
     */
    Handler handler3 = new Handler(){
        private String[] ret;
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ret = new String[2];
            ret = (String[])msg.obj;
            switch (msg.what) {
                case 0:
                    //返回值
                    ImageBean imageBean = gson.fromJson(ret[1], ImageBean.class);
                    if(imageBean.getCode().equals("1000")) {
                    }else if (imageBean.getCode().equals("2002")){
                        Intent intent = new Intent(CloudJean.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),imageBean.getMessage(),Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(BaseApp.getContext(),imageBean.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;

                case Enum.NOTOKEN:
                    BEANFOR401 beanfor =  gson.fromJson(ret[1],BEANFOR401.class);
                    if (beanfor.getCode().equals("2002")){
                        Intent intent = new Intent(CloudJean.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),beanfor.getMsg(),Toast.LENGTH_LONG).show();
                    }
                    break;
            }


        }
    };
    /**
     * Applies one baby's profile: sex selects the picture and the sounds used later, Glide loads
     * the head image, and name is stored before HttpGetUserList so that handler can put it first
     * in the spinner.
     */
    Handler handler4 = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String[] result = (String[])msg.obj;
            switch (msg.what) {
                case 0:
                    //将接收到的信息保存到数组
                    selectUserInfo = gson.fromJson(result[1], SelectUserInfo.class);
                    if (selectUserInfo.getCode().equals("1000")) {

                        // This value is also read later by the countDownTimer and handler1 when
                        // they choose a sound or picture.
                        sex =selectUserInfo.getData().getSex();
                        if (sex == 1)
                            babyimg.setImageResource(R.mipmap.jean_boy_smile);
                        if (sex == 2)
                            babyimg.setImageResource(R.mipmap.jean_girl_smile);
                        gifDrawable = (GifDrawable) babyimg.getDrawable();
                        gifDrawable.start();

                        //宝宝头像
                        try {
                            // Loads the profile's head image into the round head view; the catch
                            // only covers exceptions thrown while the request is set up.
                            Glide.with(CloudJean.this).load(selectUserInfo.getData().getHeadImg()).into(head);
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        //开始加载数据
                        slist.clear();
                        name = selectUserInfo.getData().getNickName();
                        slist.add(selectUserInfo.getData().getNickName());
                        try {
                            // Chains the list request after the profile, which is the order
                            // handler depends on to label the current baby first.
                            HttpGetUserList();
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else if (selectUserInfo.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudJean.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),selectUserInfo.getMessage(),Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(),selectUserInfo.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;

                case Enum.NOTOKEN:
                    BEANFOR401 beanfor =  gson.fromJson(result[1],BEANFOR401.class);
                    if (beanfor.getCode().equals("2002")){
                        Intent intent = new Intent(CloudJean.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),beanfor.getMsg(),Toast.LENGTH_LONG).show();
                    }
                    break;
            }

        }
    };
    private Intent service;
    long lastWarnTime;

    @Override
    public void onClick(View v) {
        // The intent field is overwritten on each click; only the Cloud screen gets extras.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.config:
                intent = new Intent(CloudJean.this,Jean.class);
                startActivity(intent);
                break;

            case R.id.notebook:
                intent = new Intent(CloudJean.this, RecordList.class);
                startActivity(intent);
                break;

            case R.id.cloud:
                intent = new Intent(CloudJean.this, Cloud.class);
                // Passes the token and family id read in initView, plus Enum.Type_Jean as the
                // type.
                intent.putExtra("token",token);
                intent.putExtra("familyid",familyid);
                intent.putExtra("type", Enum.Type_Jean);
                startActivity(intent);
                break;

            case R.id.professional:
                intent = new Intent(CloudJean.this, Professional.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: sharedPreferences must exist before HttpGetCONFIG and
        // initView read it, and initView must set the token and views before HttpGetUserInfo uses
        // them. Handlers only run after onCreate returns, because replies are posted to the main
        // looper.
        super.onCreate(savedInstanceState);

        new HideStatBar().hide(this);
        setContentView(R.layout.cloudjean);
        NotificationSinger.isNetConnect(this);

        // Private preferences file "Baby", holding the token, account number, baby id, family id
        // and version that this screen reads.
        sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);

        editor = sharedPreferences.edit();
        editor.commit();

        try {
            // Safe to call before initView because it reads the token from preferences, and its
            // reply only reaches handler2 after onCreate has finished.
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"),Enum.Type_Jean);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        Log.d("ConfigType", String.valueOf(sharedPreferences.getInt("ConfigType", 12)));

        initView();
        setListener();
        // With no stored baby (0) the profile fetch is skipped here, but onResume still calls it
        // with "0".
        if (sharedPreferences.getInt("babyid",0)!=0) {
            try {
                HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid", 0)));
            } catch (Exception e) {
                Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            // Keeps the spinner's automatic selection after the first list load from triggering
            // another profile fetch.
            selectEnabled = 0;
        }
        confirm = get.getIntExtra("confirm",0);
        if (confirm == 1){
            ((View) cloud.getParent()).setVisibility(View.INVISIBLE);
            if (cloudtext != null) {
                cloudtext.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Uses 2 as the last argument, as the dialog's positive button does; the countdown always
        // exists here because initView creates it.
        Notification.notifications(CloudJean.this, R.raw.girl_jean, 2);
        countDownTimer.cancel();
        // The Timer exists only after handler2 has handled a config reply with data, hence the
        // null check; replies already in flight are dropped by the isDestroyed checks in handler1
        // and handler2.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate on first open as well, so the config and profile are requested twice
        // then; handler2 cancels the earlier Timer each time, which leaves only the newest polling
        // loop. Each later resume fetches the limit and profile again.
        try {
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"),Enum.Type_Jean);
            HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid", 0)));
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(),"服务器错误，请稍候重试",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        super.onResume();
    }
}
