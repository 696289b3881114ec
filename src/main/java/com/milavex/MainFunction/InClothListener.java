/*
 * Shows a live in-clothing temperature and humidity gauge for one baby and flags readings that
 * fall outside the alarm limits fetched from the server. onCreate loads the "Baby" preferences and
 * requests the alarm limits (HttpGetCONFIG to handler2). It then resolves the baby id in initView,
 * loads the baby's profile (HttpGetUserInfo to handler4, which chains HttpGetUserList to handler
 * to fill the spinner) and asks for the latest reading (HttpCloud to handler1). Each request runs
 * on OkHttp's worker thread and posts its body to a Handler built on the main thread, which parses
 * it and updates views. Readings reach Recceiver as app broadcasts or as a direct call from
 * handler1; it turns the needles, swaps the baby animation and, when a reading breaks a limit,
 * sends HttpConfirmWarn.
 */
package com.milavex.MainFunction;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.milavex.config.InClothWarn;
import com.milavex.custom.GreenKD;
import com.milavex.record.RecordList;
import com.milavex.statbar.HideStatBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Also serves as the click listener for the header icons and the how-to-use panel; setListener
 * registers them and onClick dispatches on the view id.
 */
public class InClothListener extends BaseActivity implements View.OnClickListener {

    private GreenKD greenKD;
    private String name;
    private ObjectAnimator animator;
    private LinearLayout pointer;
    private LinearLayout pointer_wit;
    private TextView wit;
    private TextView hot;
    private ImageView head;
    private ImageView back;
    private ImageView config;
    private ImageView notebook;
    private ImageView cloud;
    private Intent get;
    private Intent intent;
    private Spinner babylist;
    /**
     * Shared by the handlers, to map response bodies onto the HTTPBEAN classes, and by the request
     * methods, to serialise their request beans.
     */
    Gson gson = new Gson();
    URLs url = new URLs();
    private Recceiver receiver;
    private IntentFilter filter;
    private WitAndHotWarnBean witAndHotWarnBean;
    private SelectUserInfo selectUserInfo;
    /**
     * HttpConfirmWarn, HttpGetCONFIG, HttpGetUserInfo and HttpGetUserList each replace this with a
     * fresh OkHttpClient; HttpCloud uses whichever instance is current.
     */
    OkHttpClient client = new OkHttpClient();
    /**
     * Baby entries ordered to match the spinner rows: the entry carrying the current babyid first,
     * then the rest in server order. A spinner position can therefore index straight into this
     * list.
     */
    private List<BabyInfoList.DataBean> flist = new ArrayList<>();
    /**
     * Spinner labels: row 0 is the current baby's name, followed by the other babies' nicknames in
     * the same order as flist after its first entry.
     */
    List<String> slist = new ArrayList<>();
    /**
     * 1 arms the spinner listener. A selection is acted on only while this is 1, and the listener
     * sets it back to 0, so automatic selection callbacks are ignored until the user touches the
     * spinner again.
     */
    int userSelecting = 1;
    /**
     * 1 selects the boy animations and 2 the girl ones; any other value leaves whatever image is
     * currently set.
     */
    private int sex;
    private GifDrawable gifDrawable;
    private GifImageView babyimg;
    private LinearLayout howtouse;
    /**
     * The four alarm limits are filled by handler2 and stay null until the config response
     * arrives.
     */
    private Float highhotincloth;
    private Float highwitincloth;
    /**
     * Read once in initView. HttpCloud, HttpGetUserInfo and HttpGetUserList send this cached copy,
     * while HttpGetCONFIG and HttpConfirmWarn read the preference again on each call.
     */
    private String token;
    private int familyid;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    /**
     * Taken from the launching intent, else from the stored preference, else 0. A spinner choice
     * overwrites both this field and the stored value.
     */
    private int babyid;
    /**
     * Launch flag from the intent; a value of 1 hides the cloud button's container in onCreate.
     */
    private int confirm;
    private TextView hottoohigh;
    private TextView hottoolow;
    private TextView wittoohigh;
    private TextView wittoolow;
    private Float lowwitinclth;
    private Float lowhotincloth;
    private long lastWarnTime = 0;//告警的最后一次时间
    /**
     * Last temperature from the cloud response; it is used only in Recceiver's log lines.
     */
    private Double hight;

    //温度映射为指针角度（30℃对应-74度，38℃对应166度）
    public float ca(double temperature) {

        // Linear map in which each degree moves the needle 240 / 8 = 30 degrees: 34 ℃ gives (34 −
        // 30) × 30 − 74 = 46. Input outside 30..38 is not clamped here; Recceiver clamps before
        // calling.
        float angle = 0;
        double A = 30.0;
        double B = 38.0;
        double C = 74.0;
        double D = 166.0;
        angle = (float) ((temperature - A) * (D + C) / (B - A) - C);

        return angle;
    }

    private List<BabyInfoList.DataBean> mlist;
    private BabyInfoList babyInfoList;
    /**
     * Created during activity construction, so it is bound to the main looper. The request
     * callbacks post to it for any HTTP status other than 200 or 401, and it only shows the toast
     * from NotificationSinger.getToast().
     */
    Handler handlerError = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {


            super.handleMessage(msg);
            NotificationSinger.getToast().show();

        }
    };
    /**
     * Receives the all-babies response from HttpGetUserList. Code 1000 rebuilds the spinner, 2002
     * logs out, and any other code toasts the server message.
     */
    Handler handler = new Handler() {


        @Override
        public void handleMessage(@NonNull Message msg) {

            super.handleMessage(msg);
            // The senders pack the body as {null, body}, so only index 1 is read.
            String[] ret = (String[]) msg.obj;


            switch (msg.what) {

                // Reached on HTTP 401. Only a body code of 2002 triggers the logout; any other 401
                // body is ignored.
                case Enum.NOTOKEN:
                    Intent intent1;
                    BEANFOR401 beanfor401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        intent1 = new Intent(InClothListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        // On commit, Editor.clear is applied before any puts regardless of call
                        // order, so every stored key is dropped except the saved version, which is
                        // written back.
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent1);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 0:
                    babyInfoList = gson.fromJson(ret[1], BabyInfoList.class);

                    //准备spinner列表及id
                    if (babyInfoList.getCode().equals("1000")) {
                        // mlist keeps the full server list; flist and slist below are both derived
                        // from it in two passes.
                        mlist = babyInfoList.getData();

                        //先把非当前shareperference的id放入flist里面
                        flist.clear();

                        // This first pass only gathers the other babies so their nicknames can
                        // become the spinner labels after row 0.
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            if (dataBean.getId() != babyid) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }


                        //准备slist，slist将放入spinner
                        slist.clear();
                        // name is assigned by handler4 just before it calls HttpGetUserList, so
                        // row 0 shows the current baby.
                        slist.add(name);
                        // Example: with babies A (id 5), B (id 7) and C (id 9) and babyid 7, slist
                        // becomes [name, A, C].
                        for (BabyInfoList.DataBean dataBean : flist) {
                            slist.add(dataBean.getNickName());
                        }

                        //清空flist
                        flist.clear();
                        //先把当前shareperference的id放入flist里面
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            // Rebuilding flist with the current baby first makes it [B, A, C] in
                            // the example, so each slist row and flist index refer to the same
                            // baby. The rows line up only when exactly one entry carries babyid.
                            if (dataBean.getId() == babyid) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }
                        //再把非当前id放入flist
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            if (dataBean.getId() != babyid) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }

                        Log.d("list长度", String.valueOf(slist.size()));

                        final List<String> mlist = slist;
                        // Setting an adapter makes the Spinner report a selection of row 0 on its
                        // next layout; onItemSelected ignores that callback while userSelecting is
                        // 0.
                        ArrayAdapter adapter = new MySpinnerAdapter(InClothListener.this, slist);
                        adapter.setDropDownViewResource(R.layout.spinnertype);
                        babylist.setAdapter(adapter);
                        // Any touch arms userSelecting so the choice that follows is treated as
                        // the user's. Returning false lets the Spinner still handle the touch and
                        // open its drop-down.
                        babylist.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                userSelecting = 1;
                                v.setVisibility(View.VISIBLE);
                                return false;
                            }
                        });

                        //当下拉选择item时，获取相应的id
                        babylist.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                                //设置了userSelecting==1才执行

                                if (userSelecting == 1) {

                                    // position is a slist row, used directly as an index into
                                    // flist because the two lists share the same order.
                                    int newbabyid = flist.get(position).getId();
                                    babyid = newbabyid;
                                    //存新的babyid;
                                    editor.putInt("babyid", newbabyid);
                                    editor.commit();
                                    // Disarming before the reload stops the spinner rebuilt by the
                                    // next handler run from triggering another selection.
                                    userSelecting = 0;
                                    try {
                                        // Reloading the profile leads handler4 to request the list
                                        // again, which puts the newly chosen baby first. The
                                        // reading from HttpCloud is not requested again here.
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
                        // Same logout as the 401 path, but triggered by code 2002 inside an HTTP
                        // 200 response.
                        intent1 = new Intent(InClothListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent1);
                        Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    break;


            }
        }
    };
    /**
     * Receives the HttpCloud body as a plain String, unlike the {null, body} array the other
     * handlers use.
     */
    Handler handler1 = new Handler() {


        @Override
        public void handleMessage(@NonNull Message msg) {

            super.handleMessage(msg);
            String ret = (String) msg.obj;


            switch (msg.what) {

                case Enum.NOTOKEN:
                    Intent intent1;
                    BEANFOR401 beanfor401 = gson.fromJson(ret, BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        intent1 = new Intent(InClothListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent1);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();

                    }

                    break;
                case 0:
                    CloudResultInfo cloudResultInfo = gson.fromJson(ret, CloudResultInfo.class);
                    // Both readouts are reset before parsing, so a response without data leaves
                    // dashes rather than the previous values.
                    wit.setText("--.--%RH");
                    hot.setText("--.--℃");
                    //如果接口返回最高温度是空的，则什么也不做

                    if (cloudResultInfo.getData() != null) {
                        Log.d("最高溫度", String.valueOf(cloudResultInfo.getData().getTemperature()) + "℃");
                        hight = cloudResultInfo.getData().getTemperature();
                        try { // 阈值和宝宝信息未到时只显示读数
                            // Passes the reading through the same code as an app broadcast by
                            // calling the receiver directly on the main thread, with the values
                            // packed into extras.
                            receiver.onReceive(InClothListener.this, new Intent().putExtra("temperature", cloudResultInfo.getData().getTemperature())
                                    .putExtra("humidity", cloudResultInfo.getData().getHumidity()).putExtra("envTemp", cloudResultInfo.getData().getEnvTemperature()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.d("最高溫度", "沒數據");
                    }

                    break;

            }
        }
    };
    /**
     * Handles the alarm-limit response from HttpGetCONFIG, which is requested from both onCreate
     * and onResume.
     */
    Handler handler2 = new Handler() {
        private String[] ret;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ret = new String[2];
            ret = (String[]) msg.obj;
            switch (msg.what) {

                case Enum.NOTOKEN:
                    Intent intent1;
                    BEANFOR401 beanfor401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        intent1 = new Intent(InClothListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent1);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 0:

                    witAndHotWarnBean = gson.fromJson(ret[1], WitAndHotWarnBean.class);


                    if (witAndHotWarnBean.getCode().equals("1000")) {


                        // Only the first config entry is used. An empty list leaves the limits as
                        // they were, which is null on first load, so warnings stay off.
                        if (witAndHotWarnBean.getData().size() != 0) {
                            highhotincloth = witAndHotWarnBean.getData().get(0).getHighTemperatureWarn();
                            lowwitinclth = witAndHotWarnBean.getData().get(0).getDownHumidityWarn();
                            lowhotincloth = witAndHotWarnBean.getData().get(0).getDownTemperatureWarn();
                            highwitincloth = witAndHotWarnBean.getData().get(0).getHighHumidityWarn();
                        }

                    } else if (witAndHotWarnBean.getCode().equals("2002")) {

                        intent1 = new Intent(InClothListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent1);
                        Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }
    };
    /**
     * Handles the AutoWarn reply from HttpConfirmWarn. Code 1000 changes nothing, 2002 logs out,
     * and any other code toasts the server message.
     */
    Handler handler3 = new Handler() {
        private String[] ret;

        @Override
        public void handleMessage(@NonNull Message msg) {

            super.handleMessage(msg);
            ret = new String[2];
            ret = (String[]) msg.obj;

            BEANFOR401 beanfor401;
            ImageBean imageBean;
            Intent intent1;
            switch (msg.what) {
                case Enum.NOTOKEN:
                    beanfor401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        intent1 = new Intent(InClothListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent1);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 0:
                    imageBean = gson.fromJson(ret[1], ImageBean.class);
                    if (imageBean.getCode().equals("1000")) {

                    } else if (imageBean.getCode().equals("2002")) {

                        intent1 = new Intent(InClothListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent1);
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;

            }
        }
    };

    /**
     * Handles the baby profile from HttpGetUserInfo. It sets the animation for the baby's sex,
     * loads the head image, stores the nickname as name and then chains HttpGetUserList, so the
     * spinner is built only after name is known.
     */
    Handler handler4 = new Handler() {


        @Override
        public void handleMessage(@NonNull Message msg) {

            super.handleMessage(msg);
            String[] ret = (String[]) msg.obj;


            switch (msg.what) {

                case Enum.NOTOKEN:
                    Intent intent1;
                    BEANFOR401 beanfor401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        intent1 = new Intent(InClothListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent1);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 0:
                    selectUserInfo = gson.fromJson(ret[1], SelectUserInfo.class);

                    if (selectUserInfo.getCode().equals("1000")) {


                        sex = selectUserInfo.getData().getSex();


                        if (sex == 1) {
                            babyimg.setImageResource(R.mipmap.cloth_boy_normal);
                        }
                        //详细性别为女时显示相应图片
                        if (sex == 2) {
                            babyimg.setImageResource(R.mipmap.cloth_girl_normao);
                        }

                        // The cast requires the image set above to load as a GifDrawable; start()
                        // then runs its animation.
                        gifDrawable = (GifDrawable) babyimg.getDrawable();
                        gifDrawable.start();

                        //设置头像

                        try {
                            // Glide loads the head image URL asynchronously into the header view;
                            // the catch only covers exceptions thrown while the load is being set
                            // up.
                            Glide.with(InClothListener.this).load(selectUserInfo.getData().getHeadImg()).into(head);
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        // slist is seeded with the nickname here, but handler clears and rebuilds
                        // it from name before the spinner is set.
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
                        intent1 = new Intent(InClothListener.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent1);
                        Toast.makeText(BaseApp.getContext(), selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    break;


            }
        }
    };

    /**
     * Must run after onCreate has set sharedPreferences, because it reads the token, the family id
     * and the fallback babyid from it. It also registers the receiver, so readings can arrive from
     * this point until onDestroy.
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
        babylist = findViewById(R.id.babylist);
        editor = sharedPreferences.edit();
        // The intent extra takes priority; the stored babyid is only a fallback, and 0 means no
        // baby is known.
        babyid = get.getIntExtra("babyid", sharedPreferences.getInt("babyid", 0));
        confirm = get.getIntExtra("confirm", 0);
        hot = (TextView) findViewById(R.id.hot);
        wit = (TextView) findViewById(R.id.wit);
        filter = new IntentFilter("com.milavex.hotandwit");
        receiver = new Recceiver();
        // Registered as not exported, so only broadcasts sent from within this app with this
        // action reach Recceiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        pointer = (LinearLayout) findViewById(R.id.pointer);
        howtouse = (LinearLayout) findViewById(R.id.howtouse);
        pointer_wit = (LinearLayout) findViewById(R.id.pointer_wit);
        hottoohigh = (TextView) findViewById(R.id.hottoohigh);
        hottoolow = (TextView) findViewById(R.id.hottoolow);
        wittoohigh = (TextView) findViewById(R.id.wittoohigh);
        wittoolow = (TextView) findViewById(R.id.wittoolow);

    }

    /**
     * Needs the views found by initView, so it is called after it.
     */
    private void setListener() {
        back.setOnClickListener(this);
        config.setOnClickListener(this);
        notebook.setOnClickListener(this);
        cloud.setOnClickListener(this);
        howtouse.setOnClickListener(this);
    }

    /**
     * Posts the baby id as JSON to the per-minute history endpoint and forwards the raw body to
     * handler1. Connection failures produce no message because onFailure is empty.
     */
    public void HttpCloud(int babyid) throws IOException, JSONException {
        final CloudResultBean bean = new CloudResultBean(babyid);
        String json = gson.toJson(bean);
        RequestBody body = RequestBody.create(URLs.JSON, json);

        Request request = new Request.Builder().url(url.TaoIP + "/temperatureHumidityHistoryMin/getTemperatureHumidityHistoryMin").addHeader("token", token).post(body).build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp worker thread; only the Handler touches views.
                final String responseData = response.body().string();

                Log.d("lalalalalla", responseData);


                // obtainMessage takes a pooled Message already targeted at handler1. Status 200
                // goes to case 0, 401 to NOTOKEN, and anything else to handlerError.
                Message message = handler1.obtainMessage();
                message.obj = responseData;
                int statu = response.code();
                if (statu == 200) {
                    message.what = 0;
                    handler1.sendMessage(message);
                } else if (statu == 401) {
                    message.what = Enum.NOTOKEN;
                    handler1.sendMessage(message);

                } else {
                    Message messageError = handlerError.obtainMessage();
                    handlerError.sendMessage(messageError);

                }
            }
        });
    }

    //点击告警确认
    public void HttpConfirmWarn(String accountNo, int correctType, int babyId) {

        // Reports a broken limit for this account, monitoring type and baby. Recceiver calls it
        // for every out-of-range reading, with no spacing between calls, and the reply goes to
        // handler3.
        client = new OkHttpClient();
        final URLs url = new URLs();
        final ConfirmWarn confirmWarn;

        confirmWarn = new ConfirmWarn(accountNo, correctType, babyId);
        Log.d("accountNo", accountNo);

        String json = gson.toJson(confirmWarn);
        RequestBody body = RequestBody.create(URLs.JSON, json);

        Request request = new Request.Builder().url(url.TaoIP + "/userArchives/AutoWarn").addHeader("token", sharedPreferences.getString("token", "123")).post(body).build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = response.body().string();


                JsonParser parser = new JsonParser();
                try {
                    JsonObject object = (JsonObject) parser.parse(responseData);
                } catch (RuntimeException e) { // an error page is no JSON
                    e.printStackTrace();
                }
                Log.d("bbbbbbbbbbbbbb", responseData);

                // Index 0 stays null; every handler reads the body from index 1.
                String ret[] = {null, responseData};
                Message message3 = handler3.obtainMessage();
                message3.obj = ret;
                int statu = response.code();
                if (statu == 200) {
                    message3.what = 0;
                    handler3.sendMessage(message3);
                } else if (statu == 401) {
                    message3.what = Enum.NOTOKEN;
                    handler3.sendMessage(message3);

                } else {
                    Message messageError = handlerError.obtainMessage();
                    handlerError.sendMessage(messageError);

                }
            }
        });


    }

    //获取告警配置
    public void HttpGetCONFIG(String accountNo, int correctType) {
        // Fetches the alarm limits for this account and monitoring type (both callers pass
        // Enum.Type_InCloth) and hands the body to handler2.
        client = new OkHttpClient();
        URLs url = new URLs();
        WitAndHotSUBBean witAndHotSUBBean;
        witAndHotSUBBean = new WitAndHotSUBBean(accountNo, correctType);
        Log.d("accountNo", accountNo);
        String json = gson.toJson(witAndHotSUBBean);
        RequestBody body = RequestBody.create(URLs.JSON, json);
        Request request = new Request.Builder().url(url.TaoIP + "/warnTemperatureHumidity/getTemperatureHumidity").addHeader("token", sharedPreferences.getString("token", "123")).post(body).build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = response.body().string();


                JsonParser parser = new JsonParser();
                try {
                    JsonObject object = (JsonObject) parser.parse(responseData);
                } catch (RuntimeException e) { // an error page is no JSON
                    e.printStackTrace();
                }
                Log.d("bbbbbbbbbbbbbb", responseData);
                String ret[] = {null, responseData};
                Message message2 = handler2.obtainMessage();
                message2.obj = ret;
                int statu = response.code();
                if (statu == 200) {
                    message2.what = 0;
                    handler2.sendMessage(message2);
                } else if (statu == 401) {
                    message2.what = Enum.NOTOKEN;
                    handler2.sendMessage(message2);

                } else {
                    Message messageError = handlerError.obtainMessage();
                    handlerError.sendMessage(messageError);

                }
            }
        });

    }

    /**
     * GETs one baby's profile, with the id in the path. The id arrives as a string, so a babyid of
     * 0 is sent as "0", which onResume can do.
     */
    public void HttpGetUserInfo(String babyid) {
        client = new OkHttpClient();
        URLs url = new URLs();
        final Request request = new Request.Builder().url(url.IP + "/ydy-account" + "/userInfo/" + babyid).addHeader("token", token).get().build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = response.body().string();


                JsonParser parser = new JsonParser();
                try {
                    JsonObject object = (JsonObject) parser.parse(responseData);
                } catch (RuntimeException e) { // an error page is no JSON
                    e.printStackTrace();
                }
                Log.d("bbbbbbbbbbbbbb", responseData);
                String ret[] = {null, responseData};
                Message message4 = handler4.obtainMessage();
                message4.obj = ret;
                int statu = response.code();
                if (statu == 200) {
                    message4.what = 0;
                    handler4.sendMessage(message4);
                } else if (statu == 401) {
                    message4.what = Enum.NOTOKEN;
                    handler4.sendMessage(message4);

                } else {
                    Message messageError = handlerError.obtainMessage();
                    handlerError.sendMessage(messageError);

                }
            }
        });
    }

    /**
     * GETs every baby on the account; the reply builds the spinner through handler. Only handler4
     * calls this, after a profile has loaded.
     */
    public void HttpGetUserList() {
        client = new OkHttpClient();

        URLs url = new URLs();
        final Request request = new Request.Builder().url(url.IP + "/ydy-account/userInfo/all").addHeader("token", token).get().build();
        client.newCall(request).enqueue(new Callback() {
            private JsonObject jsonObject;

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = response.body().string();


                Log.d("bbbbbbbbbbbbbb", responseData);

                String ret[] = {null, responseData};
                Message message5 = handler.obtainMessage();
                message5.obj = ret;
                int statu = response.code();
                if (statu == 200) {
                    message5.what = 0;
                    handler.sendMessage(message5);
                } else if (statu == 401) {
                    message5.what = Enum.NOTOKEN;
                    handler.sendMessage(message5);

                } else {
                    Message messageError = handlerError.obtainMessage();
                    handlerError.sendMessage(messageError);

                }
            }
        });
    }

    /**
     * Back finishes this screen; the config, notebook, cloud and how-to-use taps start their
     * screens on top of it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.config:
                //设置闹铃
                intent = new Intent(this, InClothWarn.class);
                startActivity(intent);
                break;
            case R.id.notebook:
                //设置笔记
                intent = new Intent(this, RecordList.class);
                startActivity(intent);
                break;
            case R.id.cloud:
                intent = new Intent(this, CloudInCloud.class);
                intent.putExtra("token", token);
                intent.putExtra("familyid", familyid);
                // CloudInCloud receives the cached token, the family id and the in-cloth type.
                intent.putExtra("type", Enum.Type_InCloth);

                startActivity(intent);
                break;

            case R.id.professional:

                intent = new Intent(this, Professional.class);
                startActivity(intent);
                break;

            case R.id.howtouse:
                intent = new Intent(this, HowToUseInCloth.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Order matters here. sharedPreferences and editor must exist before HttpGetCONFIG and
     * initView read them, and initView must set babyid and register the receiver before the
     * profile and cloud requests whose handlers use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideStatBar hideStatBar = new HideStatBar();
        hideStatBar.hide(this);
        setContentView(R.layout.inclothwarn);

        NotificationSinger.isNetConnect(this);
        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        try {

            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"), Enum.Type_InCloth);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        Log.d("ConfigType", String.valueOf(sharedPreferences.getInt("ConfigType", 12)));

        initView();

        // With no known baby, the profile and therefore the spinner are not loaded here; onResume
        // still requests the profile with id 0.
        if (babyid != 0) {
            try {
                HttpGetUserInfo(String.valueOf(babyid));
            } catch (Exception e) {
                Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            // Disarms the spinner so the automatic selection after its adapter is set does not
            // reload the profile; a touch re-arms it.
            userSelecting = 0;
        }

        setListener();


        // INVISIBLE keeps the container's space in the layout, so the header does not shift.
        if (confirm == 1) {
            ((View) cloud.getParent()).setVisibility(View.INVISIBLE);
        }


        try {
            Log.d("babyid", String.valueOf(babyid));
            // Runs even when babyid is 0, sending a request for id 0.
            HttpCloud(babyid);

        } catch (IOException e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (JSONException e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }


    @Override
    protected void onDestroy() {
        // Undoes the registration made in initView.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * onResume also runs after onCreate on first start, so the config and profile requests are
     * sent twice then and their handlers run twice. Later resumes refresh the limits and profile
     * when returning from another screen.
     */
    @Override
    protected void onResume() {

        try {

            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"), Enum.Type_InCloth);
            HttpGetUserInfo(String.valueOf(babyid));
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候重试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        super.onResume();
    }


    /**
     * Updates the gauges from the envTemp and humidity extras. It is called for app broadcasts and
     * directly by handler1, in both cases on the main thread.
     */
    class Recceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("最高溫度", String.valueOf(hight));
            // An envTemp of exactly 0, or a missing extra, counts as no reading and resets both
            // readouts to dashes.
            if (intent.getDoubleExtra("envTemp", 0) != 0) {
                Log.e("onReceive:", "内部的接收到");
                wit.setText(String.valueOf(intent.getDoubleExtra("humidity", 0)) + "%RH");
                hot.setText(String.valueOf(intent.getDoubleExtra("envTemp", 0)) + "℃");

                greenKD = (GreenKD) findViewById(R.id.greenkd);
                // The humidity bar starts at 20 %RH, so 55 %RH animates progress from 0 to 35, and
                // values below 20 give a negative target.
                animator = ObjectAnimator.ofFloat(greenKD, "progress", 0F, (float) intent.getDoubleExtra("humidity", 0) - 20F);
                animator.setDuration(1000);
                animator.setInterpolator(new FastOutSlowInInterpolator());
                greenKD.setAnimator(animator);

                // Humidity is clamped to the needle stops: above 100 the needle sits at 165, below
                // 20 at -75, and values in between go through WitAndHotListener.caw.
                if (intent.getDoubleExtra("humidity", 0) > 100) {
                    pointer_wit.setRotation(165);


                } else if (intent.getDoubleExtra("humidity", 0) < 20) {
                    pointer_wit.setRotation(-75);

                } else {

                    pointer_wit.setRotation(WitAndHotListener.caw(intent.getDoubleExtra("humidity", 0)));
                }
                Log.d("hight", String.valueOf(hight));
                // Temperature is clamped to the ends of ca's range: above 38 ℃ the needle uses
                // 166, below 30 ℃ it uses -74, and values in between use ca.
                if (intent.getDoubleExtra("envTemp", 0) > 38) {
                    pointer.setRotation(166);


                } else if (intent.getDoubleExtra("envTemp", 0) < 30) {
                    pointer.setRotation(-74);
                } else {

                    pointer.setRotation(ca(intent.getDoubleExtra("envTemp", 0)));
                }
            } else {
                wit.setText("--.--%RH");
                hot.setText("--.--℃");
            }


            //温度告警（报警阈值尚未从云平台获取时不做比较）
            if (intent.getDoubleExtra("envTemp", 0) != 0 && intent.getDoubleExtra("humidity", 0) != 0
                    && highhotincloth != null && lowhotincloth != null && highwitincloth != null && lowwitinclth != null) {
                // A humidity of exactly 0 also skips every check. Otherwise, breaking any one
                // limit is an alarm: with limits 36–38 ℃ and 40–70 %RH, a reading of 39 ℃ at 50
                // %RH hits the first test.
                if (intent.getDoubleExtra("envTemp", 0) > highhotincloth || intent.getDoubleExtra("envTemp", 0) < lowhotincloth || intent.getDoubleExtra("humidity", 0) > highwitincloth || intent.getDoubleExtra("humidity", 0) < lowwitinclth) {

                    if (sex == 1) {
                        babyimg.setImageResource(R.mipmap.cloth_boy_cry);
                    }
                    //详细性别为女时显示相应图片
                    if (sex == 2) {
                        babyimg.setImageResource(R.mipmap.cloth_girl_cry);
                    }

                    gifDrawable = (GifDrawable) babyimg.getDrawable();
                    gifDrawable.start();
                    try {
                        // Sent on each alarming reading. The reply only changes the UI for a 2002
                        // logout or a server message.
                        HttpConfirmWarn(sharedPreferences.getString("accountNo", "123l"), Enum.Type_InCloth, babyid);
                    } catch (Exception e) {
                        Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    Log.d("发烧了", String.valueOf(highhotincloth));
                } else if (intent.getDoubleExtra("envTemp", 0) > 33 && intent.getDoubleExtra("envTemp", 0) < 35) {

                    // The smile animation is used only for in-range readings strictly between 33
                    // and 35 ℃; every other in-range reading gets the normal one.
                    if (sex == 1) {
                        babyimg.setImageResource(R.mipmap.cloth_boy_smile);
                    }
                    //详细性别为女时显示相应图片
                    if (sex == 2) {
                        babyimg.setImageResource(R.mipmap.cloth_girl_smile);
                    }

                    gifDrawable = (GifDrawable) babyimg.getDrawable();
                    gifDrawable.start();
                } else {

                    if (sex == 1) {
                        babyimg.setImageResource(R.mipmap.cloth_boy_normal);
                    }
                    //详细性别为女时显示相应图片
                    if (sex == 2) {
                        babyimg.setImageResource(R.mipmap.cloth_girl_normao);
                    }
                    gifDrawable = (GifDrawable) babyimg.getDrawable();
                    gifDrawable.start();
                }
                // All four labels are cleared first, so a label left by an earlier reading
                // disappears once that value is back in range. At most one temperature label and
                // one humidity label are then shown.
                hottoohigh.setVisibility(View.INVISIBLE);
                hottoolow.setVisibility(View.INVISIBLE);
                wittoohigh.setVisibility(View.INVISIBLE);
                wittoolow.setVisibility(View.INVISIBLE);
                Log.d("是否执行", String.valueOf(intent.getDoubleExtra("envTemp", 0)) + " " + String.valueOf(highhotincloth));
                //温度偏高
                if (intent.getDoubleExtra("envTemp", 0) > highhotincloth) {
                    hottoohigh.setVisibility(View.VISIBLE);
                } else if (intent.getDoubleExtra("envTemp", 0) < lowhotincloth) {
                    hottoolow.setVisibility(View.VISIBLE);
                }

                //湿度偏高
                if (intent.getDoubleExtra("humidity", 0) > highwitincloth) {
                    wittoohigh.setVisibility(View.VISIBLE);
                } else if (intent.getDoubleExtra("humidity", 0) < lowwitinclth)

                {
                    wittoolow.setVisibility(View.VISIBLE);
                }
            }


        }
    }

}
