/*
 * Shows the live in-clothing temperature and humidity of the selected baby and lets the user
 * switch babies. On create and on resume it requests the account's warning limits and the current
 * baby's user info. The limits reply stores four thresholds and starts a Timer that polls the
 * temperature and humidity endpoint once a minute. Each poll reply turns two gauge pointers, picks
 * a crying, smiling or normal GIF, shows too-high or too-low labels, and reports a warning when a
 * reading is out of range. The user-info reply sets the GIF's sex and the avatar, then fetches the
 * user list to fill the spinner; a selection there saves a new babyid to SharedPreferences and
 * reloads. OkHttp answers off the UI thread, so each request hands its body to its own Handler,
 * and a server code 2002 in any of them clears preferences and opens MainActivity.
 */
package com.milavex.MainFunction;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.milavex.baby.Cloud;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.config.InClothWarn;
import com.milavex.custom.GreenKD;
import com.milavex.record.RecordList;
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
 * Every network reply becomes UI work through the Handler fields below. They are created with the
 * no-argument constructor while the activity is constructed, so they bind to the main Looper and
 * their handleMessage runs on the UI thread.
 */
public class CloudInCloud extends BaseActivity implements View.OnClickListener {
    /**
     * Shared OkHttp client. HttpConfirmWarn, HttpGetCONFIG, HttpGetUserInfo and HttpGetUserList
     * each replace it with a new instance before use, while HttpCloud uses whatever instance is
     * current.
     */
    OkHttpClient client = new OkHttpClient();
    Gson gson =new Gson();
    private Intent intent;
    URLs url=new URLs();
    private ImageView head,back,config,notebook,cloud;
    private GifImageView babyimg;
    private Spinner babylist;
    private String token,name;
    /**
     * Spinner labels: index 0 is the current baby's nickname, followed by the other babies.
     * Rebuilt by handler4 and by handler.
     */
    List<String> slist = new ArrayList<>();
    private BabyInfoList babyInfoList;
    /**
     * mlist holds the baby list in server order. flist is reordered so that flist.get(i) is the
     * baby shown at spinner position i.
     */
    private List<BabyInfoList.DataBean> mlist, flist = new ArrayList<>();
    private int familyid, sex;
    /**
     * Gate for the spinner's selection callback: 1 lets the next selection switch babies, 0
     * ignores it. It is set to 0 after a switch and in onCreate when a baby is stored, and back to
     * 1 on any touch, so selections that fire without a touch are skipped.
     */
    int allowSelection = 1;
    /**
     * Preferences file "Baby", holding token, familyid, babyid, accountNo and version. It must be
     * assigned before initView runs, because initView reads from it first.
     */
    private SharedPreferences sharedPreferences;


    private IntentFilter filter;
    private GreenKD greenKD;
    private Intent get;
    private Double hight;
    /**
     * babyid is a snapshot taken in initView. The request code rereads babyid from preferences
     * instead, so a spinner switch takes effect without updating this field.
     */
    private int babyid, confirm;
    private TextView cloudtext;
    private TextView hot;
    private TextView wit;
    private LinearLayout pointer, pointer_wit;
    private TextView wittoohigh;
    private TextView wittoolow;
    private TextView hottoohigh;
    private TextView hottoolow;
    private ObjectAnimator animator;

    /**
     * Warning limits taken from the first entry of the limits reply. They are boxed and stay null
     * until handler2 sets them. handler1 compares against them, so it relies on HttpCloud being
     * called only from handler2 and its timer, which is true of the code here.
     */
    private Float highwitincloth, lowwitinclth, highhotincloth, lowhotincloth;

    private SharedPreferences.Editor editor;

    private WitAndHotWarnBean witAndHotWarnBean;
    private GifDrawable gifDrawable;
    /**
     * Polling timer for HttpCloud. It is replaced on each successful limits reply and cancelled in
     * onDestroy.
     */
    private Timer timer;
    private SelectUserInfo selectUserInfo;

    private Button professional;

    /**
     * Shared failure path: network errors and any status other than 200 or 401 land here. It only
     * shows NotificationSinger's toast and ignores the message content.
     */
    Handler handlerError = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();

        }
    };

    /**
     * Binds the views and loads token, familyid, babyid and the intent's confirm extra. It reads
     * sharedPreferences before reassigning it, so onCreate must set sharedPreferences first. The
     * token read here is the one sent by HttpCloud, HttpGetUserInfo and HttpGetUserList.
     */
    private void initView() {
        head = (ImageView) findViewById(R.id.head);
        back = (ImageView) findViewById(R.id.back);
        config = (ImageView) findViewById(R.id.config);
        notebook = (ImageView) findViewById(R.id.notebook);
        cloud = (ImageView) findViewById(R.id.cloud);
        get = getIntent();
        babyimg = (GifImageView) findViewById(R.id.babyimg);
        token = sharedPreferences.getString("token", "123");
        familyid = sharedPreferences.getInt("familyid", 0);
        babylist = (Spinner) findViewById(R.id.babylist);
        // Reopens the same "Baby" file and creates a fresh editor; the reads above already used
        // the instance set in onCreate.
        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        babyid = sharedPreferences.getInt("babyid", 0);
        confirm = get.getIntExtra("confirm", 0);
        hot = (TextView) findViewById(R.id.hot);
        wit = (TextView) findViewById(R.id.wit);
        filter = new IntentFilter("com.milavex.hotandwit");
        pointer = (LinearLayout) findViewById(R.id.pointer);
        pointer_wit = (LinearLayout) findViewById(R.id.pointer_wit);
        hottoohigh = (TextView) findViewById(R.id.hottoohigh);
        hottoolow = (TextView) findViewById(R.id.hottoolow);
        wittoohigh = (TextView) findViewById(R.id.wittoohigh);
        wittoolow = (TextView) findViewById(R.id.wittoolow);
    }

    /**
     * Only the four header icons get click handling here; the spinner's listeners are attached
     * once the baby list arrives.
     */
    private void setListener() {

        back.setOnClickListener(this);
        config.setOnClickListener(this);
        notebook.setOnClickListener(this);
        cloud.setOnClickListener(this);
    }

    /**
     * Handles HttpCloud replies. msg.obj is the raw body as a String, not the String[] the other
     * handlers use. what 0 means HTTP 200 and Enum.NOTOKEN means 401.
     */
    Handler handler1 = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String ret_json_two = (String) msg.obj;
            switch (msg.what) {
                case 0:

                    final CloudResultInfo info = gson.fromJson(ret_json_two, CloudResultInfo.class);
                    // Placeholders go in first, so a non-1000 reply or empty data shows dashes
                    // instead of the previous reading.
                    wit.setText("--.--" + "%RH");
                    hot.setText("--.--" + "℃");

                    if (info.getCode().equals("1000")) {
                        if (info.getData() != null) {
                            wit.setText(String.valueOf(info.getData().getHumidity()) + "%RH");
                            hot.setText(String.valueOf(info.getData().getEnvTemperature()) + "℃");
                            Log.d("云监控温度", String.valueOf(info.getData().getEnvTemperature()) + "℃");
                            // Temperatures outside 30–38 are pinned to the gauge ends at -74 and
                            // 166 degrees, which are exactly what ca returns at 30 and 38.
                            if (info.getData().getEnvTemperature() > 38) {
                                pointer.setRotation(166);
                            } else if (info.getData().getEnvTemperature() < 30) {
                                pointer.setRotation(-74);
                            } else {
                                // Linear mapping inside the range. For example, 34 gives 30 * (34
                                // - 30) - 74 = 46 degrees.
                                float des = ca(info.getData().getEnvTemperature());
                                pointer.setRotation(des);
                            }
                            // The humidity bar is looked up on each reply and given humidity minus
                            // 20, so 20 %RH becomes progress 0.
                            greenKD = (GreenKD) findViewById(R.id.greenkd);
                            greenKD.setProgress((float) info.getData().getHumidity() - 20);
                            // Humidity is pinned to -75 degrees below 20 and to 165 degrees above
                            // 100; between those values caw computes the angle.
                            if (info.getData().getHumidity() > 100) {
                                pointer_wit.setRotation(165);
                            } else if (info.getData().getHumidity() < 20) {
                                pointer_wit.setRotation(-75);
                            } else {
                                float des = WitAndHotListener.caw(info.getData().getHumidity());
                                pointer_wit.setRotation(des);
                            }
                            ///////////////////////////////////////////////////////////警告
                            if(info.getData().getHumidity()>highwitincloth||info.getData().getHumidity()<lowwitinclth
                                    ||info.getData().getEnvTemperature()>highhotincloth||info.getData().getEnvTemperature()<lowhotincloth){
                                // This branch runs when any reading is outside its limit. It shows
                                // the crying GIF for sex 1 or 2, while other values keep the
                                // current image, and sends a warning report. The report goes out
                                // on each poll reply that is out of range.
                                if(sex==1){babyimg.setImageResource(R.mipmap.cloth_boy_cry);}
                                if(sex==2){babyimg.setImageResource(R.mipmap.cloth_girl_cry);}
                                // The cast assumes the mipmap resource decodes to a GifDrawable in
                                // the GifImageView; a null drawable is skipped.
                                gifDrawable = (GifDrawable) babyimg.getDrawable();
                                if (gifDrawable != null) gifDrawable.start();
                                //发通知**************************************
                                try {
                                    // Reports with the in-cloth warn type and the babyid stored
                                    // now; the reply goes to handler3.
                                    HttpConfirmWarn(sharedPreferences.getString("accountNo", "123"), Enum.Type_InCloth, sharedPreferences.getInt("babyid", 0));
                                } catch (Exception e) {
                                    Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                            }else if(info.getData().getEnvTemperature()>33&&info.getData().getEnvTemperature()<35){
                                // Reached only when every reading is inside its limits. The
                                // smiling GIF needs a temperature strictly between 33 and 35, so
                                // exactly 33 or 35 falls through to the normal GIF.
                                if(sex==1){babyimg.setImageResource(R.mipmap.cloth_boy_smile);}
                                if(sex==2){babyimg.setImageResource(R.mipmap.cloth_girl_smile);}
                                gifDrawable = (GifDrawable) babyimg.getDrawable();
                                if (gifDrawable != null) gifDrawable.start();
                            }else {
                                if(sex==1){babyimg.setImageResource(R.mipmap.cloth_boy_normal);}
                                if(sex==2){babyimg.setImageResource(R.mipmap.cloth_girl_normao);}
                                gifDrawable = (GifDrawable) babyimg.getDrawable();
                                if (gifDrawable != null) gifDrawable.start();
                            }
                            // All four labels are hidden first, so a reading back in range clears
                            // an earlier alert.
                            hottoohigh.setVisibility(View.INVISIBLE);
                            hottoolow.setVisibility(View.INVISIBLE);
                            wittoohigh.setVisibility(View.INVISIBLE);
                            wittoolow.setVisibility(View.INVISIBLE);

                            // The else-if keeps too-high and too-low exclusive for each measure,
                            // but a temperature alert and a humidity alert can show together.
                            if (info.getData().getHumidity() > highwitincloth) {
                                wittoohigh.setVisibility(View.VISIBLE);
                            } else if (info.getData().getHumidity() < lowwitinclth) {
                                wittoolow.setVisibility(View.VISIBLE);

                            }
                            if (info.getData().getEnvTemperature() > highhotincloth) {
                                hottoohigh.setVisibility(View.VISIBLE);
                            } else if (info.getData().getEnvTemperature() < lowhotincloth) {
                                hottoolow.setVisibility(View.VISIBLE);

                            }

                        } else {
                            Log.d("最高溫度", "沒數據");
                        }
                    } else if (info.getCode().equals("2002")) {
                        // Code 2002 clears every stored preference except version and commits
                        // synchronously. It then opens MainActivity and finishes this screen.
                        Intent intent = new Intent(CloudInCloud.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;

                // A 401 body is parsed as BEANFOR401. Only its code 2002 triggers the logout; any
                // other 401 body is ignored.
                case Enum.NOTOKEN:
                    BEANFOR401 mBEANFOR401 = gson.fromJson(ret_json_two, BEANFOR401.class);

                    if (mBEANFOR401.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudInCloud.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), mBEANFOR401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }

        }
    };
    /**
     * Handles HttpGetCONFIG replies. msg.obj is a String[] with the body at index 1. A 1000 reply
     * stores the limits and restarts polling.
     */
    Handler handler2 = new Handler() {
        private String[] ret;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Replies can arrive after onDestroy; returning here keeps a destroyed activity from
            // starting a new polling timer.
            if (isDestroyed()) return;
            ret = new String[2];
            ret = (String[]) msg.obj;

            switch (msg.what) {
                case 0:

                    witAndHotWarnBean = gson.fromJson(ret[1], WitAndHotWarnBean.class);

                    if (witAndHotWarnBean.getCode().equals("1000")) {
                        // With no limit entries, nothing is stored and HttpCloud is never called,
                        // so no readings are requested.
                        if (witAndHotWarnBean.getData() == null || witAndHotWarnBean.getData().isEmpty()) break;
                        // Only the first entry is used; any later entries are ignored.
                        highhotincloth = witAndHotWarnBean.getData().get(0).getHighTemperatureWarn();
                        lowwitinclth = witAndHotWarnBean.getData().get(0).getDownHumidityWarn();
                        lowhotincloth = witAndHotWarnBean.getData().get(0).getDownTemperatureWarn();
                        highwitincloth = witAndHotWarnBean.getData().get(0).getHighHumidityWarn();

                        try {

                            // Immediate fetch, so readings appear without waiting for the timer.
                            HttpCloud(sharedPreferences.getInt("babyid", 0));
                        } catch (IOException e) {
                            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (JSONException e) {
                            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        // Runs on the Timer's own thread. HttpCloud only enqueues the call, and
                        // its reply still reaches handler1 on the main thread.
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    HttpCloud(sharedPreferences.getInt("babyid", 0));
                                } catch (IOException e) {
                                    Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        };
                        // Stop the previous polling timer so only one keeps running
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        // Delay 0, then every 60000 ms, which is one poll a minute. The first
                        // timed run fires right after the direct call above, so two requests go
                        // out at the start.
                        timer.schedule(timerTask, 0, 60000);
                    } else if (witAndHotWarnBean.getCode().equals("2002")) {
                        // Same logout sequence as in handler1.
                        Intent intent = new Intent(CloudInCloud.this, MainActivity.class);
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
                    BEANFOR401 mBEANFOR401 = gson.fromJson(ret[1], BEANFOR401.class);

                    if (mBEANFOR401.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudInCloud.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), mBEANFOR401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }

        }
    };
    /**
     * Handles HttpConfirmWarn replies. A 1000 success needs no UI change, so only other codes are
     * acted on.
     */
    Handler handler3 = new Handler() {
        private String[] ret;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ret = new String[2];
            ret = (String[]) msg.obj;

            switch (msg.what) {
                case 0:

                    ImageBean bean = gson.fromJson(ret[1], ImageBean.class);

                    if (!bean.getCode().equals("1000")) {
                        // On 2002 it clears preferences except version and opens MainActivity;
                        // other codes show the server message.
                        if (bean.getCode().equals("2002")) {
                            Intent intent = new Intent(CloudInCloud.this, MainActivity.class);
                            String version = sharedPreferences.getString("version", "123");
                            editor.clear();
                            editor.putString("version", version);
                            editor.commit();
                            startActivity(intent);
                            Toast.makeText(BaseApp.getContext(), bean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BaseApp.getContext(), bean.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case Enum.NOTOKEN:
                    BEANFOR401 mBEANFOR401 = gson.fromJson(ret[1], BEANFOR401.class);

                    if (mBEANFOR401.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudInCloud.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), mBEANFOR401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }

        }
    };
    /**
     * Handles HttpGetUserInfo replies. It sets the baby's sex, GIF and avatar, stores the
     * nickname, and then chains to HttpGetUserList.
     */
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String[] ret = (String[]) msg.obj;

            switch (msg.what) {
                case 0:

                    selectUserInfo = gson.fromJson(ret[1], SelectUserInfo.class);
                    if(selectUserInfo.getCode().equals("1000")){
                        // sex drives every later GIF choice in handler1; only the values 1 and 2
                        // map to images.
                        sex=selectUserInfo.getData().getSex();
                        if(sex==1){babyimg.setImageResource(R.mipmap.cloth_boy_normal);}
                        if(sex==2){babyimg.setImageResource(R.mipmap.cloth_girl_normao);}
                        gifDrawable = (GifDrawable) babyimg.getDrawable();
                        // The cast and start assume the chosen resource is a GIF. With a sex other
                        // than 1 or 2, the drawable is whatever was set before.
                        gifDrawable.start();
                        try {
                            // Glide loads the avatar URL into head asynchronously. Exceptions
                            // thrown while starting the load show a network toast.
                            Glide.with(CloudInCloud.this).load(selectUserInfo.getData().getHeadImg()).into(head);
                        } catch (Exception e){
                            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        // slist restarts with only the current nickname. name is kept because
                        // handler rebuilds slist starting from it.
                        slist.clear();
                        name=selectUserInfo.getData().getNickName();
                        slist.add(selectUserInfo.getData().getNickName());
                        try {
                            // The list is fetched only after the current baby is known, so name is
                            // already set when handler runs.
                            HttpGetUserList();
                        } catch (Exception e){
                            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }else if (selectUserInfo.getCode().equals("2002")){
                        Intent intent = new Intent(CloudInCloud.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),selectUserInfo.getMessage(),Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(BaseApp.getContext(),selectUserInfo.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;

                case Enum.NOTOKEN:
                    BEANFOR401 mBEANFOR401 = gson.fromJson(ret[1], BEANFOR401.class);

                    if (mBEANFOR401.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudInCloud.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), mBEANFOR401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }

        }
    };

    /**
     * Handles HttpGetUserList replies. It builds the parallel slist and flist and wires the
     * spinner's listeners.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String ret[] = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    babyInfoList = gson.fromJson(ret[1], BabyInfoList.class);

                    if (babyInfoList.getCode().equals("1000")) {
                        mlist = babyInfoList.getData();
                        flist.clear();

                        // First pass collects the babies whose id differs from the stored babyid,
                        // in server order, for the labels.
                        for (BabyInfoList.DataBean bean : mlist) {

                            if (bean.getId() != sharedPreferences.getInt("babyid", 0)) {
                                flist.add(bean);
                                Log.d("flist", bean.getNickName());
                            }
                        }
                        // Labels are the current nickname first, then the others.
                        slist.clear();
                        slist.add(name);
                        for (BabyInfoList.DataBean bean : flist) {
                            slist.add(bean.getNickName());
                        }
                        // flist is rebuilt in the same order as slist: the stored baby first, then
                        // the others. For example, a server list A(1), B(2), C(3) with babyid 2
                        // gives slist [name, A, C] and flist [B, A, C], so position 2 selects C
                        // with id 3. The alignment needs exactly one entry whose id matches
                        // babyid.
                        flist.clear();
                        for (BabyInfoList.DataBean bean : mlist) {
                            if (bean.getId() == sharedPreferences.getInt("babyid", 0)) {
                                flist.add(bean);
                                Log.d("flist", bean.getNickName());
                            }
                        }

                        for (BabyInfoList.DataBean bean : mlist) {
                            if (bean.getId() != sharedPreferences.getInt("babyid", 0)) {
                                flist.add(bean);
                                Log.d("flist", bean.getNickName());
                            }
                        }

                        // A new MySpinnerAdapter over the current slist is set on each reply.
                        final ArrayAdapter<String> adapter = new MySpinnerAdapter(CloudInCloud.this, slist);
                        adapter.setDropDownViewResource(R.layout.spinnertype);
                        babylist.setAdapter(adapter);
                        // Any touch re-arms allowSelection. Returning false lets the spinner still
                        // handle the touch and open its list.
                        babylist.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {

                                allowSelection = 1;
                                view.setVisibility(View.VISIBLE);
                                return false;
                            }
                        });
                        babylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                if (allowSelection == 1) {

                                    // Index i maps into flist, which is aligned with slist.
                                    // Picking position 0 re-selects the current baby and still
                                    // refetches.
                                    int newbabyid = flist.get(i).getId();

                                    editor.putInt("babyid", newbabyid);//新的讀取babyid保存到本地
                                    editor.commit();
                                    // Disarmed before the refetch, so any selection fired while
                                    // the list is rebuilt is ignored until the next touch.
                                    allowSelection = 0;
                                    // Refetching user info reruns handler4 and then handler,
                                    // rebuilding the spinner with the new baby first. HttpCloud
                                    // rereads babyid from preferences, so the next poll reports
                                    // the new baby.
                                    try {
                                        //获取当前babyID信息
                                        HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid", 0)));
                                    } catch (Exception e) {
                                        Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                    } else if (babyInfoList.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudInCloud.this, MainActivity.class);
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
                case Enum.NOTOKEN:
                    BEANFOR401 mBEANFOR401 = gson.fromJson(ret[1], BEANFOR401.class);

                    if (mBEANFOR401.getCode().equals("2002")) {
                        Intent intent = new Intent(CloudInCloud.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), mBEANFOR401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };


    /**
     * Navigation from the header icons; config and notebook open screens without extras.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Passes the token, familyid and the in-cloth type to Cloud.
            case R.id.cloud:
                intent = new Intent(CloudInCloud.this, Cloud.class);
                intent.putExtra("token", token);
                intent.putExtra("familyid", familyid);
                intent.putExtra("type", Enum.Type_InCloth);
                startActivity(intent);
                break;
            case R.id.back:

                finish();
                break;
            case R.id.config:

                intent = new Intent(this, InClothWarn.class);
                startActivity(intent);
                break;
            case R.id.notebook:
                intent = new Intent(this, RecordList.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Sets the layout, starts the limits request, binds the views, then fetches the stored baby's
     * info. The limits reply is handled on the main thread only after onCreate returns, so the
     * token field HttpCloud uses is already set by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.cloudincloth);
        NotificationSinger.isNetConnect(this);
        // Must precede initView, which reads token and familyid from this instance.
        sharedPreferences = getSharedPreferences("Baby",MODE_PRIVATE);
        editor = sharedPreferences.edit();
        try {
            // Can run before initView because HttpGetCONFIG takes its token from preferences
            // itself.
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"), Enum.Type_InCloth);
        } catch (Exception e){
            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        initView();

        // A babyid of 0 means no baby is stored; then no user info is requested here and
        // allowSelection stays 1.
        if (sharedPreferences.getInt("babyid", 0)!=0) {
            try {
                HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid", 0)));
            } catch (Exception e){
                Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            // Set right after enqueueing, well before handler builds the spinner, so the first
            // selection callback is skipped.
            allowSelection=0;

        }



        setListener();


    }
    /**
     * Stops polling. Requests already enqueued can still deliver replies to the handlers
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Also runs right after onCreate on first start, so both requests then go out from both
     * methods. When the user returns from another screen, it reloads the limits, and handler2
     * replaces the timer. Unlike onCreate, it requests user info even when babyid is 0.
     */
    @Override
    protected void onResume() {
        try {
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"), Enum.Type_InCloth);
            HttpGetUserInfo(String.valueOf(sharedPreferences.getInt("babyid", 0)));
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候重试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        super.onResume();
    }

    //处理体温到角度
    public float ca(double temperature) {
        // 240 / 8 is integer division giving 30, so the pointer turns 30 degrees per degree
        // Celsius, and the 8 degrees from 30 to 38 span 240 degrees of dial.
        float k = 240 / 8;
        double a = -74;
        // For example, 32.5 gives 30 * 2.5 - 74 = 1 degree. Callers clamp to 30–38 first; this
        // method itself does not.
        double b = (k * (temperature - 30)) + a;

        return (float) b;
    }

    /**
     * Posts the baby id as JSON to the temperature and humidity history endpoint, with the token
     * loaded in initView, and hands the reply to handler1.
     */
    public void HttpCloud(int babyId) throws IOException, JSONException {
        String getUrlString = url.TaoIP + "/temperatureHumidityHistoryMin/getTemperatureHumidityHistoryMin";

        CloudResultBean cloudResultBean = new CloudResultBean(babyId);
        String aString = gson.toJson(cloudResultBean);
        RequestBody json = RequestBody.create(URLs.JSON, aString);

        Request.Builder requestBuilder = new
                Request.Builder().url(getUrlString).addHeader("token", token)
                .post(json);
        Request request = requestBuilder.build();
        /**创建Call 对象 并执行*/

        Call call = client.newCall(request);

        /**okhttp异步请求*/
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Transport failures show the generic toast; handler1 is not called, so the gauges
                // keep their last values.
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

    /**okhttp 在非UI线程返回, 所以请求成功后 需要在UI线程更新UI */
                String ret_json_two = response.body().string();
                Log.d("lalalalalla", ret_json_two);
                // Unlike the other requests, the body is passed as a plain String, matching
                // handler1's cast.
                Message message = handler1.obtainMessage();
                message.obj = ret_json_two;
                // The body is read before the status check because it can be consumed only once,
                // and 401 bodies are parsed as well.
                int code = response.code();

                //返回成功
                if (code == 200) {
                    message.what = 0;
                    handler1.sendMessage(message);

                }
                //处理失败
                else if (code == 401) {
                    message.what = Enum.NOTOKEN;
                    handler1.sendMessage(message);

                } else {
                    // Any other status swaps in a handlerError message, so the body is dropped.
                    message = handlerError.obtainMessage();
                    handlerError.sendMessage(message);
                }
            }
        });
    }
    /**
     * Reports an out-of-range reading for the given account, warn type and baby. The reply goes to
     * handler3 as a String[] with the body at index 1.
     */
    public void HttpConfirmWarn(String accountNo, int warnType, int babyId) {
        client = new OkHttpClient();
        new URLs();
        ConfirmWarn warn = new ConfirmWarn(accountNo, warnType, babyId);
        Log.d("accountNo", accountNo);
        String aString = gson.toJson(warn);
        RequestBody json = RequestBody.create(URLs.JSON, aString);

        // The token is read from preferences here, not from the token field.
        Request request = new Request.Builder().url(url.TaoIP + "/userArchives/AutoWarn")
                .addHeader("token", sharedPreferences.getString("token", "123"))
                .post(json).build();

        /**创建Call 对象 并执行*/
        Call call = client.newCall(request);
        /**okhttp异步请求*/
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String ret_json_two = response.body().string();
                Log.d("bbbbbbbbbbbbbb", ret_json_two);

                // Index 0 stays null; each String[] handler reads only ret[1].
                String[] ret = new String[2];
                ret[1] = ret_json_two;
                Message message = handler3.obtainMessage();
                message.obj = ret;

                int code = response.code();

                //返回成功
                if (code == 200) {
                    message.what = 0;

                    handler3.sendMessage(message);

                }
                //处理失败
                else if (code == 401) {
                    message.what = Enum.NOTOKEN;

                    handler3.sendMessage(message);
                } else {
                    message = handlerError.obtainMessage();
                    handlerError.sendMessage(message);
                }
            }
        });
    }

    /**
     * Requests the account's temperature and humidity warning limits for the given type; handler2
     * receives the reply and starts polling. It can be called before initView because it takes its
     * token from preferences.
     */
    public void HttpGetCONFIG(String accountNo, int type) {
        client = new OkHttpClient();
        new URLs();
        WitAndHotSUBBean warn = new WitAndHotSUBBean(accountNo, type);
        Log.d("accountNo", accountNo);
        String aString = gson.toJson(warn);
        RequestBody json = RequestBody.create(URLs.JSON, aString);

        Request request = new Request.Builder().url(url.TaoIP + "/warnTemperatureHumidity/getTemperatureHumidity")
                .addHeader("token", sharedPreferences.getString("token", "123"))
                .post(json).build();

        /**创建Call 对象 并执行*/
        Call call = client.newCall(request);
        /**okhttp异步请求*/
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String ret_json_two = response.body().string();
                Log.d("bbbbbbbbbbbbbb", ret_json_two);

                String[] ret = new String[2];
                ret[1] = ret_json_two;
                // Same 200 / 401 / other split as the other requests, here feeding handler2.
                Message message = handler2.obtainMessage();
                message.obj = ret;

                int code = response.code();

                //返回成功
                if (code == 200) {
                    message.what = 0;

                    handler2.sendMessage(message);

                }
                //处理失败
                else if (code == 401) {
                    message.what = Enum.NOTOKEN;

                    handler2.sendMessage(message);
                } else {
                    message = handlerError.obtainMessage();
                    handlerError.sendMessage(message);
                }
            }
        });
    }

    //获取用户信息
    public void HttpGetUserInfo(String babyId) {
        // Fetches the user info for babyId with a GET using the token field, and sends the body to
        // handler4 as a String[] with the body at index 1.
        client = new OkHttpClient();
        new URLs();

        // This request and the user list use url.IP, while the limits, readings and warning
        // requests use url.TaoIP.
        Request.Builder requestBuilder = new Request.Builder()
                .url(url.IP + "/ydy-account/userInfo/" + babyId)
                .addHeader("token", token)
                .get();
        Request request = requestBuilder.build();
        /**创建Call 对象 并执行*/
        Call call = client.newCall(request);
        //okhttp异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                /**okhttp 在非UI线程返回, 所以请求成功后 需要在UI线程更新UI */
                String responseLogin = response.body().string();
                JsonParser baseJson = new JsonParser();
                try {
                    // The parsed object is discarded. A body that is not JSON only prints a stack
                    // trace here and is still forwarded unchanged to handler4.
                    JsonObject jsonObject = (JsonObject) baseJson.parse(responseLogin);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                Log.d("bbbbbbbbbbbbbb", responseLogin);

                String[] ret = new String[2];
                ret[1] = responseLogin;
                Message message = handler4.obtainMessage();
                message.obj = ret;


                int code = response.code();

                //返回成功
                if (code == 200) {
                    message.what = 0;

                    handler4.sendMessage(message);


                }
                //处理失败
                else if (code == 401) {
                    message.what = Enum.NOTOKEN;

                    handler4.sendMessage(message);
                } else {
                    message = handlerError.obtainMessage();
                    handlerError.sendMessage(message);
                }
            }
        });
    }

    /**
     * Fetches the full user list with a GET using the token field, and sends the body to handler,
     * which rebuilds the spinner.
     */
    public void HttpGetUserList() {
        client = new OkHttpClient();
        new URLs();
        Request.Builder requestBuilder = new Request.Builder()
                .url(url.IP + "/ydy-account/userInfo/all")
                .addHeader("token", token)
                .get();
        Request request = requestBuilder.build();
        /**创建Call 对象 并执行*/
        Call call = client.newCall(request);
        //okhttp异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                /**okhttp 在非UI线程返回, 所以请求成功后 需要在UI线程更新UI */
                String responseLogin = response.body().string();
                Log.d("bbbbbbbbbbbbbb", responseLogin);

                String[] ret = new String[2];
                ret[1] = responseLogin;
                // The message comes from handler, the spinner handler. For statuses other than 200
                // and 401 it is replaced by a handlerError message.
                Message message = handler.obtainMessage();
                message.obj = ret;

                int code = response.code();

                //返回成功
                if (code == 200) {
                    message.what = 0;

                    handler.sendMessage(message);
                }
                //处理失败
                else if (code == 401) {
                    message.what = Enum.NOTOKEN;

                    handler.sendMessage(message);
                } else {
                    message = handlerError.obtainMessage();
                    handlerError.sendMessage(message);
                }
            }
        });
    }
}
