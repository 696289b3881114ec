/*
 * Shows the latest indoor temperature and humidity for the stored baby id and flags readings that
 * fall outside user thresholds. onCreate and onResume request the thresholds through
 * HttpGetCONFIG; handler2 stores the first entry, then polls HttpCloud at once and every minute on
 * a Timer. handler1 displays each reading, sets the warning labels and icon, and calls
 * HttpConfirmWarn when the temperature exceeds the upper limit; handler3 takes that reply. OkHttp
 * callbacks only pass the body to these main-thread handlers: a 401 arrives as Enum.NOTOKEN, other
 * failures go to handlerError, and a "2002" code logs the user out.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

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
import com.milavex.Interface.Strings;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.baby.Cloud;
import com.milavex.baby.Professional;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.config.EnvironmentWarn;
import com.milavex.custom.GreenKD;
import com.milavex.statbar.HideStatBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Implements OnClickListener so that onClick serves the four image views registered in
 * setListener.
 */
public class CloudTem extends BaseActivity implements View.OnClickListener {

    private ImageView back,config,notebook,tem,cloud;
    private Intent intent,get;
    private BabyInfoList babyInfoList;
    private Spinner babylist;
    private Button professional;
    private EditText editText;
    private TextView babyname,hot,wit,hottoohigh,hottoolow,wittoohigh,wittoolow,cloudtext;
    private List<BabyInfoList.DataBean> mlist;
    Calendar calendars;

    /**
     * confirm comes from the launching intent's "confirm" extra; familyid and babyid are copied
     * from preferences in initView and setListener, and both default to 0.
     */
    private int confirm,familyid,babyid;
    /**
     * Read once in initView and sent by HttpCloud, while HttpConfirmWarn and HttpGetCONFIG read
     * the token from preferences on each call.
     */
    private String token;
    private GreenKD greenKD;
    private ObjectAnimator animator;

    /**
     * Null until the first successful threshold reply; each later reply cancels it and replaces
     * it, and onDestroy cancels it.
     */
    private Timer timer;

    /**
     * Opened on the "Baby" file in onCreate before any other method uses it; editor is used only
     * on the logout path.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private WitAndHotWarnBean witAndHotWarnBean;
    /**
     * Null until handler2 stores them. handler1 unboxes them in its comparisons, so HttpCloud must
     * run only after a successful threshold reply, and handler2 is the only place that starts it.
     */
    private Float highwitroom,highhotroom,lowwitroom,lowhotroom;
    private IntentFilter filter;
    /**
     * Used by HttpCloud; HttpConfirmWarn and HttpGetCONFIG replace it with a new instance on every
     * call.
     */
    OkHttpClient client = new OkHttpClient();
    Gson gson=new Gson();
    URLs url=new URLs();
    List<String> slist=new ArrayList<>();

    /**
     * Built with the no-argument constructor while the Activity is being constructed, so this and
     * the other handlers run on the main thread. It ignores the message content and only shows
     * NotificationSinger's toast, for network failures and unexpected HTTP codes.
     */
    Handler handlerError=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            NotificationSinger.getToast().show();
        }
    };


    /**
     * Receives the raw body from HttpCloud as a String in obj, while handler2 and handler3 receive
     * a two-element array.
     */
    Handler handler1=new Handler(){

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            String message= (String) msg.obj;
            switch (msg.what){
                //处理响应数据
                case 0:
                    CloudResultInfo cloudResultInfo=gson.fromJson(message,CloudResultInfo.class);
                    // "1000" means success; a null data object leaves the previous reading on
                    // screen.
                    if(cloudResultInfo.getCode().equals("1000")){
                        if(cloudResultInfo.getData()!=null){
                            hot.setText(String.valueOf(cloudResultInfo.getData().getEnvTemperature())+"℃");
                            wit.setText(String.valueOf(cloudResultInfo.getData().getHumidity())+"%RH");
                            // Checked on every poll, so while the room stays too hot an auto-warn
                            // request goes out once a minute. For example, highhotroom 28.0 and a
                            // reading of 29.5 send the warning, show tem_bad and, further down,
                            // make hottoohigh visible.
                            if(cloudResultInfo.getData().getEnvTemperature()> highhotroom){
                                try {
                                    // The account falls back to "123l" and the id to 0 when the
                                    // keys are absent.
                                    HttpConfirmWarn(sharedPreferences.getString(Strings.AccountNo,"123l"),Enum.Type_Tem,sharedPreferences.getInt(Strings.UserId,0));
                                }catch (Exception e){
                                    Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                                tem.setImageResource(R.mipmap.tem_bad);
                            }
                            else{
                                tem.setImageResource(R.mipmap.tem_good);
                            }
                            // All four labels are hidden first, so a warning from the previous
                            // reading disappears once the values are back in range.
                            hottoohigh.setVisibility(View.INVISIBLE);
                            hottoolow.setVisibility(View.INVISIBLE);
                            wittoohigh.setVisibility(View.INVISIBLE);
                            wittoolow.setVisibility(View.INVISIBLE);

                            // Because of the else-if, at most one humidity label shows; a value
                            // exactly equal to either limit shows neither.
                            if(cloudResultInfo.getData().getHumidity()>highwitroom){
                                wittoohigh.setVisibility(View.VISIBLE);
                            }else if(cloudResultInfo.getData().getHumidity()<lowwitroom){
                                wittoolow.setVisibility(View.VISIBLE);
                            }

                            if(cloudResultInfo.getData().getEnvTemperature()>highhotroom){
                                hottoohigh.setVisibility(View.VISIBLE);
                            }else if(cloudResultInfo.getData().getEnvTemperature()<lowhotroom){
                                hottoolow.setVisibility(View.VISIBLE);
                            }
                        }
                    }else if(cloudResultInfo.getCode().equals("2002")){
                        // Logout path shared by every handler. The version value is read before
                        // clear, and commit applies the clear before the put, so only VERSION_CODE
                        // survives before MainActivity opens.
                        Intent intent=new Intent(CloudTem.this, MainActivity.class);
                        String key=sharedPreferences.getString(Strings.VERSION_CODE,"123");
                        editor.clear();
                        editor.putString(Strings.VERSION_CODE,key);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),cloudResultInfo.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(BaseApp.getContext(),cloudResultInfo.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;
                // Sent for HTTP 401. The body is parsed with a different bean whose message
                // accessor is getMsg, and codes other than "2002" are dropped with no feedback.
                case Enum.NOTOKEN:
                    BEANFOR401 bean= gson.fromJson(message,BEANFOR401.class);
                    if (bean.getCode().equals("2002")){
                        Intent intent = new Intent(CloudTem.this, MainActivity.class);
                        String key = sharedPreferences.getString(Strings.VERSION_CODE, "123");
                        editor.clear();
                        editor.putString(Strings.VERSION_CODE, key);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),bean.getMsg(),Toast.LENGTH_LONG).show();

                    }
                    break;
                default:
                    break;
            }
        }
    };

    //sendmessage是不感知这个handler是否销毁的
    Handler handler2=new Handler(){

        // The callbacks fill only ret[1], the response body; ret[0] stays null.
        private String[] ret=new String[2];

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // Replies can arrive after the Activity is gone. Returning here stops a destroyed
            // screen from starting a polling Timer that onDestroy could no longer cancel.
            if (isDestroyed()) return;
            //这个数组存放响应信息和状态
            ret =( String[]) msg.obj;
            switch (msg.what){
                //处理响应数据
                case 0:
                    //得到封装类
                    witAndHotWarnBean=gson.fromJson(ret[1],WitAndHotWarnBean.class);
                    if(witAndHotWarnBean.getCode().equals("1000")) {
                        // A missing or empty list keeps the old thresholds and starts no polling,
                        // so no readings appear.
                        if (witAndHotWarnBean.getData() == null || witAndHotWarnBean.getData().isEmpty()) break;
                        // Only the first entry of the list is used as the limits.
                        highhotroom=witAndHotWarnBean.getData().get(0).getHighTemperatureWarn();
                        lowwitroom=witAndHotWarnBean.getData().get(0).getDownHumidityWarn();
                        lowhotroom=witAndHotWarnBean.getData().get(0).getDownTemperatureWarn();
                        highwitroom=witAndHotWarnBean.getData().get(0).getHighHumidityWarn();

                        try{
                            // Requests the first reading at once; the catch clauses match the
                            // exceptions HttpCloud declares, because the request itself is
                            // enqueued and runs asynchronously.
                            HttpCloud(sharedPreferences.getInt(Strings.UserId,0));
                        }catch (IOException e){
                            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }catch (JSONException e){
                            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        // Runs on the Timer's own background thread; HttpCloud only builds and
                        // enqueues the request, and the reply comes back through handler1.
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    HttpCloud(sharedPreferences.getInt(Strings.UserId, 0));
                                } catch (IOException e) {
                                    Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        };
                        // Each resume fetches the thresholds again, and every successful reply
                        // reaches this point, so the old Timer is cancelled to keep a single
                        // polling loop. onCreate followed by onResume already produces two
                        // replies.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        // No initial delay, then a period of 60000 ms, which is one request per
                        // minute.
                        timer.schedule(task, 0, 60000);
                    }
                    else if(witAndHotWarnBean.getCode().equals("2002")){
                        Intent intent=new Intent(CloudTem.this, MainActivity.class);
                        String key=sharedPreferences.getString(Strings.VERSION_CODE,"123");
                        editor.clear();
                        editor.putString(Strings.VERSION_CODE,key);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),witAndHotWarnBean.getMessage(),Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(BaseApp.getContext(),witAndHotWarnBean.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;

                case Enum.NOTOKEN:
                    BEANFOR401 bean=gson.fromJson(ret[1],BEANFOR401.class);
                    if (bean.getCode().equals("2002")){
                        Intent intent=new Intent(CloudTem.this, MainActivity.class);
                        String key=sharedPreferences.getString(Strings.VERSION_CODE,"123");
                        editor.clear();
                        editor.putString(Strings.VERSION_CODE,key);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),bean.getMsg(),Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles replies to HttpConfirmWarn. A "1000" success needs no change on screen, so only
     * logout and error messages are acted on.
     */
    Handler handler3=new Handler(){

        private String []ret=new String[2];

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            ret =( String[]) msg.obj;
            switch (msg.what) {
                //处理响应数据
                case 0:
                    ImageBean imageBean=gson.fromJson(ret[1],ImageBean.class);
                    if(imageBean.getCode().equals("1000")) {
                    }
                    else if(imageBean.getCode().equals("2002")){
                        Intent intent=new Intent(CloudTem.this, MainActivity.class);
                        String key=sharedPreferences.getString(Strings.VERSION_CODE,"123");
                        editor.clear();
                        editor.putString(Strings.VERSION_CODE,key);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),imageBean.getMessage(),Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(BaseApp.getContext(),imageBean.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;

                case Enum.NOTOKEN:
                    BEANFOR401 bean=gson.fromJson(ret[1],BEANFOR401.class);
                    if (bean.getCode().equals("2002")){
                        Intent intent=new Intent(CloudTem.this, MainActivity.class);
                        String key=sharedPreferences.getString(Strings.VERSION_CODE,"123");
                        editor.clear();
                        editor.putString(Strings.VERSION_CODE,key);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),bean.getMsg(),Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Needs sharedPreferences to be set first, and onCreate does this before calling it.
     */
    private void initView(){
        back=findViewById(R.id.back);
        config=findViewById(R.id.config);
        notebook=findViewById(R.id.notebook);
        cloud=findViewById(R.id.cloud);
        professional=findViewById(R.id.professional);
        get=getIntent();
        token=sharedPreferences.getString(Strings.Token,"123");
        familyid=sharedPreferences.getInt(Strings.Familyid,0);
        babyname=findViewById(R.id.babyname);
        babylist=findViewById(R.id.babylist);
        hot=findViewById(R.id.hot);
        wit=findViewById(R.id.wit);
        hottoohigh=findViewById(R.id.hottoohigh);
        hottoolow=findViewById(R.id.hottoolow);
        wittoohigh=findViewById(R.id.wittoohigh);
        wittoolow=findViewById(R.id.wittoolow);
        filter = new IntentFilter("com.milavex.hotandwit");
    }

    private void setListener(){
        back.setOnClickListener(this);
        config.setOnClickListener(this);
        cloud.setOnClickListener(this);
        notebook.setOnClickListener(this);
        babyid=sharedPreferences.getInt(Strings.UserId,0);
    }

    /**
     * Posts the baby id, wrapped in CloudResultBean, as JSON to the minute-history endpoint with
     * the cached token. The callback runs on an OkHttp thread, so it only forwards the body to
     * handler1 (200 as what 0, 401 as NOTOKEN) or signals handlerError.
     */
    public void HttpCloud(int babyid) throws IOException, JSONException {

        CloudResultBean cloudResultBean=new CloudResultBean(babyid);
        final String jsonstr=gson.toJson(cloudResultBean);
        RequestBody requestBody=RequestBody.create(URLs.JSON,jsonstr);
        Request request=new Request.Builder().url(url.TaoIP+"/temperatureHumidityHistoryMin/getTemperatureHumidityHistoryMin").addHeader("token",token).post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());

            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read before the status check because it can be consumed only once
                // and both 200 and 401 need it.
                final String result = response.body().string();
                Log.d("lalalalalla",result);
                final Message message = handler1.obtainMessage();
                //得到状态码
                message.obj = result;
                int code = response.code();
                if (code == 200) {
                    message.what = 0;
                    handler1.sendMessage(message);
                } else if (code == 401) {
                    message.what = Enum.NOTOKEN;
                    handler1.sendMessage(message);
                }else {
                    final Message messageError = handlerError.obtainMessage();
                    handlerError.sendMessage(messageError);
                }

            }
        });
    }


    /**
     * Posts a ConfirmWarn built from account, type and id to the auto-warn endpoint. The body goes
     * to handler3 in a two-element array; other statuses and failures go to handlerError.
     */
    public void HttpConfirmWarn(String accountNo, int type, int id) {
        client = new OkHttpClient();
        new URLs();
        ConfirmWarn confirmWarn = new ConfirmWarn(accountNo, type, id);
        Log.d("accountNo", accountNo);
        final String jsonstr = gson.toJson(confirmWarn);
        RequestBody requestBody = RequestBody.create(URLs.JSON, jsonstr);
        Request request = new Request.Builder().url(url.TaoIP + "/userArchives/AutoWarn")
                .addHeader("token", sharedPreferences.getString(Strings.Token, "123")).post(requestBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String[]ret=new String[2];
                final String result = response.body().string();
                final Message message = handler3.obtainMessage();
                ret[1]=result;
                //得到状态码
                message.obj = ret;
                int code = response.code();
                if (code == 200) {
                    message.what = 0;
                    handler3.sendMessage(message);
                } else if (code == 401) {
                    message.what = Enum.NOTOKEN;
                    handler3.sendMessage(message);
                }else {
                    final Message messageError = handlerError.obtainMessage();
                    handlerError.sendMessage(messageError);
                }

            }
        });
    }

    //发送获取室内的红色阀值，提供后期请求初始化
    public void HttpGetCONFIG(String accountNo, int type){

        // Asks for the warning thresholds of the given account and type. Only a reply through
        // handler2 starts the reading poll, so if this fails the screen shows no readings.
        client = new OkHttpClient();
        new URLs();
        WitAndHotSUBBean witAndHotSUBBean = new WitAndHotSUBBean(accountNo, type);
        Log.d("accountNo", accountNo);
        final String jsonstr = gson.toJson(witAndHotSUBBean);
        RequestBody requestBody = RequestBody.create(URLs.JSON, jsonstr);
        Request request = new Request.Builder().url(url.TaoIP + "/warnTemperatureHumidity/getTemperatureHumidity")
                .addHeader("token", sharedPreferences.getString(Strings.Token, "123")).post(requestBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String result = response.body().string();
                String[]ret=new String[2];
                final Message message = handler2.obtainMessage();
                ret[1]=result;
                //得到状态码
                message.obj = ret;
                int code = response.code();
                if (code == 200) {
                    message.what = 0;
                    handler2.sendMessage(message);
                } else if (code == 401) {
                    message.what = Enum.NOTOKEN;
                    handler2.sendMessage(message);
                }else {
                    final Message messageError = handlerError.obtainMessage();
                    handlerError.sendMessage(messageError);
                }
            }
        });
    }

    /**
     * The cloud button passes the cached token and familyid plus Type_Tem to Cloud; the config and
     * notebook buttons open their screens with no extras.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.back:
                finish();
                break;
            case R.id.cloud:
                intent=new Intent(CloudTem.this,Cloud.class);
                intent.putExtra("token",token);
                intent.putExtra("familyid",familyid);
                intent.putExtra("type", Enum.Type_Tem);
                startActivity(intent);
                break;
            case R.id.config:
                intent=new Intent(CloudTem.this,EnvironmentWarn.class);
                startActivity(intent);
                break;
            case R.id.notebook:
                intent =new Intent(CloudTem.this, Professional.class);
                startActivity(intent);
                break;

        }

    }


    /**
     * Preferences are opened before HttpGetCONFIG and initView because both read them. The request
     * starts before the views are found, but handler2 runs on the main looper only after onCreate
     * returns, by which time initView has assigned them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.cloudtem);
        NotificationSinger.isNetConnect(this);
        sharedPreferences=getSharedPreferences("Baby",MODE_PRIVATE);
        editor=sharedPreferences.edit();
        try {
            HttpGetCONFIG(sharedPreferences.getString(Strings.AccountNo,"123"),Enum.Type_Tem);
        }catch (Exception e){
            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        initView();
        setListener();
        tem=findViewById(R.id.tem);
        // Starts with the good icon until a reading above the upper limit switches it.
        tem.setImageResource(R.mipmap.tem_good);
        calendars = Calendar. getInstance ();
        // The calendar is fixed to GMT+8, and its hour is only logged.
        calendars.setTimeZone(TimeZone.getTimeZone("GMT+8:00" ));
        Log.d("111111111", String.valueOf(calendars.get(Calendar. HOUR_OF_DAY)));
        // Depends on the intent read in initView; the extra defaults to 0 when absent.
        confirm=get.getIntExtra("confirm",0);
    }



    /**
     * Cancelling stops further scheduled polls, but requests already enqueued still complete.
     */
    @Override
    protected void onDestroy() {
        // The timer is only created once the warn thresholds have arrived
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the thresholds are fetched again and polling
        // restarts with them; on first start it follows the call in onCreate.
        try {
            HttpGetCONFIG(sharedPreferences.getString(Strings.AccountNo,"123"),Enum.Type_Tem);
        }catch (Exception e){
            Toast.makeText(BaseApp.getContext(),"服务器错误，请稍候重试",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        super.onResume();
    }
}
