/*
 * Shows the room temperature and humidity, fetches the user's alert thresholds and the latest
 * reading from a cloud server, and flags readings that fall outside the thresholds. onCreate reads
 * the "Baby" preferences, requests the thresholds (answered in handler2) and the latest reading
 * (answered in handler1), and registers Recceiver for the local "com.milavex.hotandwit" broadcast.
 * OkHttp callbacks run off the main thread and pass the response body to a main-thread Handler by
 * HTTP status: 200 as what 0, 401 as Enum.NOTOKEN, anything else to handlerError. Broadcast
 * readings and handler1's cloud reading both end in Recceiver.onReceive, which updates the text,
 * compares the reading with the four threshold fields and, when a bound is crossed, posts an alert
 * request answered in handler3. A server code "2002" in any handler clears the stored preferences
 * except "version" and opens MainActivity.
 */
package com.milavex.MainFunction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.BabyInfoList;
import com.milavex.HTTPBEAN.CloudResultBean;
import com.milavex.HTTPBEAN.CloudResultInfo;
import com.milavex.HTTPBEAN.ConfirmWarn;
import com.milavex.HTTPBEAN.ImageBean;
import com.milavex.HTTPBEAN.WitAndHotSUBBean;
import com.milavex.HTTPBEAN.WitAndHotWarnBean;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.baby.Professional;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.config.EnvironmentWarn;
import com.milavex.statbar.HideStatBar;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Acts as its own click listener; its fields are shared by the network callbacks, the three result
 * handlers and the inner receiver.
 */
public class TemListener extends BaseActivity implements View.OnClickListener {
    private ImageView back, config, cloud;
    /**
     * HttpCloud uses whatever client this field holds, while HttpConfirmWarn and HttpGetCONFIG
     * assign a new client here before each of their requests.
     */
    OkHttpClient client = new OkHttpClient();
    Gson gson = new Gson();
    private SharedPreferences sharedPreferences;
    /**
     * Used only by the "2002" paths, which wipe the preferences and write back the saved
     * "version".
     */
    private SharedPreferences.Editor editor;
    Calendar calendars;
    private Intent intent;
    URLs url = new URLs();
    /**
     * Read in initView with default "123"; HttpCloud sends it as the token header and the cloud
     * button forwards it to CloudTem.
     */
    private String token;
    private TextView hot, wit;
    private int familyid;
    private IntentFilter filter;
    private Recceiver receiver;
    private Intent get;
    private WitAndHotWarnBean witAndHotWarnBean;
    /**
     * Alert bounds from the server: the hot fields hold temperature limits and the wit fields
     * humidity limits; they stay null until handler2 loads them, and Recceiver skips all
     * comparisons while any is null.
     */
    private Float highhotroom, highwitroom, lowhotroom, lowwitroom;
    private ImageView tem;
    private List<BabyInfoList.DataBean> mlist;
    /**
     * Taken from the launching intent's "confirm" extra; a value of 1 hides the cloud button's
     * container.
     */
    private int confirm;
    private LinearLayout howtouse;
    /**
     * Baby id sent with the latest-reading and alert requests; set in setListener.
     */
    private int babyid;
    /**
     * Receives an empty message whenever a request returns a status other than 200 or 401 and
     * shows the toast supplied by NotificationSinger; like the other handlers it is created while
     * the activity is built, so it runs on the main thread.
     */
    Handler handlerError = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };
    /**
     * 云平台中获取温湿度历史数据
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CloudResultInfo cloudResultInfo;
            // Here msg.obj is the raw body string, whereas handler2 and handler3 receive a String
            // array.
            String str = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    cloudResultInfo = gson.fromJson(str, CloudResultInfo.class);
                    // "1000" is the success code; a success with null data shows nothing.
                    if (cloudResultInfo.getCode().equals("1000")) {
                        if (cloudResultInfo.getData() != null) {
                            // The reading is handed straight to the registered receiver instead of
                            // being broadcast, so cloud data and broadcast data share one display
                            // and threshold path; with double extras envTemp 26.5 and humidity
                            // 55.0 the screen shows 26.5℃ and 55.0%RH. The receiver exists because
                            // initView runs before HttpCloud in onCreate.
                            receiver.onReceive(TemListener.this, new Intent().putExtra("temperature", cloudResultInfo.getData().getTemperature())
                                    .putExtra("humidity", cloudResultInfo.getData().getHumidity()).putExtra("envTemp", cloudResultInfo.getData().getEnvTemperature()));
                        }
                    } else {
                        if (cloudResultInfo.getCode().equals("2002")) {
                            Intent intent = new Intent(TemListener.this, MainActivity.class);
                            // The version is read before clear() and written back afterwards, so
                            // it is the only entry that survives; commit() writes synchronously
                            // before MainActivity starts.
                            String version = sharedPreferences.getString("version", "123");
                            editor.clear();
                            editor.putString("version", version);
                            editor.commit();
                            startActivity(intent);
                            Toast.makeText(BaseApp.getContext(), cloudResultInfo.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BaseApp.getContext(), cloudResultInfo.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case Enum.NOTOKEN:
                    // A 401 body is parsed with a different bean whose message getter is getMsg;
                    // codes other than "2002" are ignored here.
                    BEANFOR401 beanfor401 = gson.fromJson(str, BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(TemListener.this, MainActivity.class);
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
     * 在云平台获得温湿度的范围记录值
     */
    Handler handler2 = new Handler() {
        private String ret[];

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ret = new String[2];
            // The callbacks build a two-element array with the body in index 1 and index 0 left
            // null, so only ret[1] is read.
            ret = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    // Kept in a field, so the latest parsed threshold response stays available to
                    // the rest of the activity.
                    witAndHotWarnBean = gson.fromJson(ret[1], WitAndHotWarnBean.class);
                    if (witAndHotWarnBean.getCode().equals("1000")) {
                        // Only the first list entry is used; a null or empty list leaves the
                        // thresholds at their previous values, which are null until a successful
                        // load.
                        if (witAndHotWarnBean.getData() != null && !witAndHotWarnBean.getData().isEmpty()) {
                            // Note the cross-naming: the humidity low bound is read second and the
                            // temperature low bound third, but each getter maps to its matching
                            // hot or wit field.
                            highhotroom = witAndHotWarnBean.getData().get(0).getHighTemperatureWarn();
                            lowwitroom = witAndHotWarnBean.getData().get(0).getDownHumidityWarn();
                            lowhotroom = witAndHotWarnBean.getData().get(0).getDownTemperatureWarn();
                            highwitroom = witAndHotWarnBean.getData().get(0).getHighHumidityWarn();
                        }
                    } else {
                        if (witAndHotWarnBean.getCode().equals("2002")) {
                            Intent intent = new Intent(TemListener.this, MainActivity.class);
                            String version = sharedPreferences.getString("version", "123");
                            editor.clear();
                            editor.putString("version", version);
                            editor.commit();
                            startActivity(intent);
                            Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(TemListener.this, MainActivity.class);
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
     * 处理云平台自动报警请求的返回结果
     */
    Handler handler3 = new Handler() {
        private String ret[];

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ret = new String[2];
            ret = (String[]) msg.obj;
            switch (msg.what) {
                case 0:
                    ImageBean imageBean = gson.fromJson(ret[1], ImageBean.class);
                    // On success nothing happens; only failure codes produce a toast.
                    if (imageBean.getCode().equals("1000")) {

                    } else {
                        if (imageBean.getCode().equals("2002")) {
                            Intent intent = new Intent(TemListener.this, MainActivity.class);
                            String version = sharedPreferences.getString("version", "123");
                            editor.clear();
                            editor.putString("version", version);
                            editor.commit();
                            startActivity(intent);
                            Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(ret[1], BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(TemListener.this, MainActivity.class);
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
     * Must run after sharedPreferences is assigned in onCreate because it reads token and
     * familyid; it also stores the launching intent in get, which onCreate later reads for
     * "confirm".
     */
    private void initView() {
        back = findViewById(R.id.back);
        config = findViewById(R.id.config);
        cloud = findViewById(R.id.cloud);

        get = getIntent();
        token = sharedPreferences.getString("token", "123");
        familyid = sharedPreferences.getInt("familyid", 0);

        hot = findViewById(R.id.hot);
        wit = findViewById(R.id.wit);
        filter = new IntentFilter("com.milavex.hotandwit");
        // The null check prevents a second registration when onResume re-runs onCreate on the same
        // instance; RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        if (receiver == null) {
            receiver = new Recceiver();
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        howtouse = findViewById(R.id.howtouse);
        // These alert labels are declared lower in the class; Recceiver hides and shows them after
        // each comparison.
        hottoohigh = findViewById(R.id.hottoohigh);
        hottoolow = findViewById(R.id.hottoolow);
        wittoohigh = findViewById(R.id.wittoohigh);
        wittoolow = findViewById(R.id.wittoolow);
    }

    /**
     * Besides wiring clicks this sets babyid from the intent's "babyid" extra, falling back to the
     * stored "babyid" and then 0; onCreate calls it before HttpCloud so the request carries the
     * id.
     */
    private void setListener() {
        back.setOnClickListener(this);
        config.setOnClickListener(this);
        cloud.setOnClickListener(this);
        babyid = getIntent().getIntExtra("babyid", sharedPreferences.getInt("babyid", 0));
        howtouse.setOnClickListener(this);
    }

    /**
     * Posts a CloudResultBean for the given baby id as JSON to the minimum-history endpoint and
     * routes the reply to handler1; enqueue is asynchronous, so the method returns before any
     * result arrives.
     */
    public void HttpCloud(int babyid) throws IOException, JSONException {
        CloudResultBean cloudResultBean = new CloudResultBean(babyid);
        final String json = gson.toJson(cloudResultBean);
        RequestBody requestBody = RequestBody.create(URLs.JSON, json);
        Request.Builder request = new Request.Builder()
                .url(url.TaoIP + "/temperatureHumidityHistoryMin/getTemperatureHumidityHistoryMin")
                .addHeader("token", token)
                .post(requestBody);
        Request request2 = request.build();
        client.newCall(request2)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call e, @NonNull IOException e1) {

                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // The body is read fully on OkHttp's callback thread and only the
                        // resulting string crosses to the main-thread handler, since views must
                        // not be touched from this thread.
                        String ret = response.body().string();
                        Log.d("lalalalalla", ret);
                        // obtainMessage on handler1 binds the message to that handler, so
                        // sendMessage delivers it to handler1's handleMessage.
                        Message msg = handler1.obtainMessage();
                        msg.obj = ret;
                        int code = response.code();
                        if (code == 200) {
                            msg.what = 0;
                            handler1.sendMessage(msg);
                        } else if(code == 401){
                            msg.what = Enum.NOTOKEN;
                            handler1.sendMessage(msg);
                        }else{
                            Message errorMsg = handlerError.obtainMessage();
                            handlerError.sendMessage(errorMsg);
                        }
                    }
                });
    }

    /**
     * Posts account number, type and baby id to the auto-warn endpoint, reading the token afresh
     * from preferences; Recceiver calls it for every out-of-range reading, so repeated bad
     * readings send repeated requests.
     */
    public void HttpConfirmWarn(String accountNo, int type, int babyid) {
        client = new OkHttpClient();
        URLs url = new URLs();
        ConfirmWarn confirmWarn = new ConfirmWarn(accountNo, type, babyid);
        Log.d("accountNo", accountNo);
        final String json = gson.toJson(confirmWarn);
        RequestBody requestBody = RequestBody.create(URLs.JSON, json);
        Request.Builder request = new Request.Builder()
                .url(url.TaoIP + "/userArchives/AutoWarn")
                .addHeader("token", sharedPreferences.getString("token", "123"))
                .post(requestBody);
        Request request2 = request.build();
        client.newCall(request2)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call e, @NonNull IOException e1) {

                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String ret = response.body().string();
                        // Uses the same array layout that handler3 expects, with the body in index
                        // 1.
                        String ret1[] = new String[2];
                        ret1[1] = ret;
                        Message msg = handler3.obtainMessage();
                        msg.obj = ret1;
                        int code = response.code();
                        if (code == 200) {
                            msg.what = 0;
                            handler3.sendMessage(msg);
                        } else
                        if(code==401){
                            msg.what=Enum.NOTOKEN;
                            handler3.sendMessage(msg);
                        } else {
                            Message errorMsg = handlerError.obtainMessage();
                            handlerError.sendMessage(errorMsg);
                        }
                    }
                });
    }

    /**
     * Requests the temperature and humidity alert bounds for the account and sensor type; handler2
     * stores them in the four threshold fields.
     */
    public void HttpGetCONFIG(String accountNo, int type) {
        client = new OkHttpClient();
        URLs url = new URLs();
        WitAndHotSUBBean witAndHotSUBBean = new WitAndHotSUBBean(accountNo, type);
        Log.d("accountNo", accountNo);
        final String json = gson.toJson(witAndHotSUBBean);
        RequestBody requestBody = RequestBody.create(URLs.JSON, json);
        Request.Builder request = new Request.Builder()
                .url(url.TaoIP + "/warnTemperatureHumidity/getTemperatureHumidity")
                .addHeader("token", sharedPreferences.getString("token", "123"))
                .post(requestBody);
        Request request2 = request.build();
        client.newCall(request2)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call e, @NonNull IOException e1) {

                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String ret = response.body().string();
                        String ret1[] = new String[2];
                        ret1[1] = ret;
                        Message msg = handler2.obtainMessage();
                        msg.obj = ret1;
                        int code = response.code();
                        if (code == 200) {
                            msg.what = 0;
                            handler2.sendMessage(msg);
                        }else
                        if(code==401){
                            msg.what=Enum.NOTOKEN;
                            handler2.sendMessage(msg);
                        } else {
                            Message errorMsg = handlerError.obtainMessage();
                            handlerError.sendMessage(errorMsg);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Views without a case here are ignored.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.config:
                intent = new Intent(TemListener.this, EnvironmentWarn.class);
                startActivity(intent);
                break;
            case R.id.notebook:
                intent = new Intent(TemListener.this, Professional.class );
                startActivity(intent);
                break;
            case R.id.howtouse:
                intent = new Intent(TemListener.this, HowToUseTem.class );
                startActivity(intent);
                break;
            // CloudTem receives the token, family id and Enum.Type_Tem so it can query the
            // temperature history itself.
            case R.id.cloud:
                intent = new Intent(TemListener.this, CloudTem.class);
                intent.putExtra("token", token);
                intent.putExtra("familyid", familyid);
                intent.putExtra("type", Enum.Type_Tem);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences must be assigned first, since every request, initView and setListener read
        // from them.
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(TemListener.this);
        setContentView(R.layout.temlistener);
        sharedPreferences = this.getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        try {
            // This first threshold request only needs preferences, so it is sent before the views
            // exist; the second request below goes to the same handler, and whichever reply
            // arrives last sets the thresholds.
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"), Enum.Type_Tem);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        initView();
        setListener();
        try {
            HttpGetCONFIG(sharedPreferences.getString("accountNo", "123"), Enum.Type_Tem);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        tem = findViewById(R.id.tem);
        calendars = Calendar.getInstance();
        // The hour is taken in the GMT+8 zone and only logged; the status image starts as tem_good
        // until a reading is compared.
        calendars.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        int now = calendars.get(Calendar.HOUR_OF_DAY);//获得当前小时
        tem.setImageResource(R.mipmap.tem_good);
        Log.d("111111111", String.valueOf(now));
        // get was assigned in initView, so this must follow it; INVISIBLE hides the container but
        // keeps its layout space.
        confirm = get.getIntExtra("confirm", 0);
        if (confirm == 1) {
            ((View) cloud.getParent()).setVisibility(View.INVISIBLE);
        }
        try {
            Log.d("babyid", String.valueOf(babyid));
            // Runs after setListener so babyid is already resolved.
            HttpCloud(babyid);
        } catch (IOException e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (JSONException e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private TextView hottoohigh, hottoolow, wittoohigh, wittoolow;

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initView before the activity is torn down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Calling onCreate here inflates the layout again, re-finds the views and resends both
        // requests on every resume; on first launch the setup therefore runs twice, once from the
        // system's onCreate and once here.
        onCreate(null);
        super.onResume();
    }

    /**
     * Handles both the "com.milavex.hotandwit" broadcast and handler1's direct call, reading
     * double extras "envTemp" and "humidity"; a missing extra reads as 0.0.
     */
    class Recceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An envTemp of exactly 0.0 counts as no reading and shows placeholders; humidity is
            // shown whenever envTemp is nonzero, even if humidity itself is 0.
            if (intent.getDoubleExtra("envTemp", 0.0) != 0.0) {
                Log.e("onReceive:", "内部的接收到");
                wit.setText(String.valueOf(intent.getDoubleExtra("humidity", 0.0)) + "%RH");
                hot.setText(String.valueOf(intent.getDoubleExtra("envTemp", 0.0)) + "℃");
            } else {
                wit.setText("--.--" + "%RH");
                hot.setText("--.--" + "℃");
            }
            // 空数据或报警阈值尚未从云平台获取时不做比较
            if (intent.getDoubleExtra("envTemp", 0.0) == 0.0 || highhotroom == null || lowhotroom == null || highwitroom == null || lowwitroom == null) {
                return;
            }
            // Bounds are strict, so a value equal to a limit counts as in range; for example with
            // limits 18–30 ℃ and 40–70 %RH, envTemp 31.2 and humidity 50.0 trip the first test,
            // send an alert and switch to tem_bad, while envTemp 30.0 does not.
            if (intent.getDoubleExtra("envTemp", 0.0) > highhotroom||intent.getDoubleExtra("envTemp", 0.0) < lowhotroom||intent.getDoubleExtra("humidity", 0.0) > highwitroom||intent.getDoubleExtra("humidity", 0.0) < lowwitroom) {
                try {
                    // The account fallback here is "123l", unlike the "123" default used
                    // elsewhere.
                    HttpConfirmWarn(sharedPreferences.getString("accountNo", "123l"),Enum.Type_Tem,babyid);
                } catch (Exception e) {
                    Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                tem.setImageResource(R.mipmap.tem_bad);
                Log.d("发烧了", String.valueOf(highhotroom));
            } else {
                tem.setImageResource(R.mipmap.tem_good);
            }
            // All labels are cleared before the checks, and the else-if chains show at most one
            // temperature and one humidity label; because this runs after the early return, empty
            // data or missing thresholds leave the labels as they were.
            hottoohigh.setVisibility(View.INVISIBLE);
            hottoolow.setVisibility(View.INVISIBLE);
            wittoohigh.setVisibility(View.INVISIBLE);
            wittoolow.setVisibility(View.INVISIBLE);
            Log.d("是否执行", String.valueOf(intent.getDoubleExtra("envTemp", 0.0))+" "+String.valueOf(highhotroom));
            // With a high limit of 30, envTemp 31.2 shows hottoohigh; with a low limit of 18,
            // envTemp 16.0 shows hottoolow instead.
            if(intent.getDoubleExtra("envTemp", 0.0)>highhotroom){
                hottoohigh.setVisibility(View.VISIBLE);
            }else if(intent.getDoubleExtra("envTemp", 0.0)<lowhotroom){
                hottoolow.setVisibility(View.VISIBLE);
            }
            // The same scheme for humidity: with a low limit of 40, a humidity of 35.0 shows
            // wittoolow.
            if(intent.getDoubleExtra("humidity", 0.0)>highwitroom){
                wittoohigh.setVisibility(View.VISIBLE);
            }else if(intent.getDoubleExtra("humidity", 0.0)<lowwitroom){
                wittoolow.setVisibility(View.VISIBLE);
            }
        }
    }
}
