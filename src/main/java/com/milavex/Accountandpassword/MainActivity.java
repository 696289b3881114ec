/*
 * Login screen. On start, if the "Baby" preferences hold a finished login (loginflag 1 and a
 * stored phone and password), it requests the user list with the saved token, and handler1 moves
 * on to Loading. Otherwise the user types phone and password, and HttpLogin posts them with
 * OkHttp. Its background callback packs phone, password, token header and body into a String array
 * for handler, which saves account data and the token, then opens Loading. Non-200 replies go to
 * handlerError instead. The back key must be pressed twice within 2 seconds to quit.
 */
package com.milavex.Accountandpassword;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.BabyInfoList;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.Login;
import com.milavex.HTTPBEAN.LoginInfo;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.baby.Loading;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;
import com.milavex.transform.WordBack;
import com.milavex.transform.WordReplacement;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes: HTTP_GETUSERLIST is handed to Http.HttpGet for handler1, and HTTP_LOGIN is
     * set on login results, though handler does not test what.
     */
    public static final int HTTP_GETUSERLIST = 0;
    public static final int HTTP_LOGIN = 1;
    /**
     * Content type of the login POST body built from LoginInfo.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    //忘记密码
    TextView forget;
    //注册按钮
    TextView register;
    //密码可见不可见
    LinearLayout hidel;
    ImageView hide;
    //登陆按钮
    Button confirm;
    EditText password;

    //错误提示信息
    private TextView warntext;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    ImageView warn;
    TextView warnText;


    /**
     * 0 while WordReplacement is on the password field, 1 while WordBack is; both eye views flip
     * it.
     */
    int ifsee = 0;
    LinearLayout warnlayout;
    EditText phone;
    private String phoneString, passwordString;
    private BabyInfoList babyInfoList;
    URLs url = new URLs();

    Gson gson = new Gson();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Replaced by handler with the array from the login callback.
     */
    String[] ret = new String[10];
    Http http = new Http();

    /**
     * Time of the last back press that showed the warning; 0 makes the first press always warn.
     */
    private long exitTime = 0;

    HideStatBar hideStatBar;

    private void exit() {
        // Example: a press at t stores t. A second press at t+1500 quits, while one at t+2500
        // warns again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            System.exit(0);
            finishAffinity();
        }
    }
    private void initView() {
        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);
        warn = findViewById(R.id.warning);
        warnText = findViewById(R.id.warntext);
        confirm = findViewById(R.id.OK);
        forget = findViewById(R.id.forget);
        hidel = findViewById(R.id.hidel);
        register = findViewById(R.id.register);
        hide = findViewById(R.id.hide);
        warnlayout = findViewById(R.id.warn);
        http = new Http();
        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        warntext = findViewById(R.id.warntext);

    }


    public static Context getContext() {
        return BaseApp.getContext();
    }

    /** What the prefs keep of a password ("passwordString"): its SHA-256 in hex, not the password. */
    public static String digest(String password) {
        try {
            // new BigInteger(1, hash) reads the 32 bytes as a positive number, and %064x pads with
            // leading zeros, so a hash whose first byte is 0x00 still gives 64 hex digits.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 support is required on Java platforms, so this path is not expected; it
            // becomes an unchecked error rather than a checked one.
            throw new IllegalStateException(e);
        }
    }

    private void setListener() {
        confirm.setOnClickListener(this);
        hidel.setOnClickListener(this);
        hide.setOnClickListener(this);
        register.setOnClickListener(this);
        forget.setOnClickListener(this);
    }

    public void HttpLogin(final String phoneNo, final String password, final int loginType) throws IOException, JSONException {
        LoginInfo loginInfo = new LoginInfo(phoneNo, password, loginType);
        String s = gson.toJson(loginInfo);
        RequestBody body = RequestBody.create(JSON, s);
        Request request = new Request.Builder()
                .url(url.IP + "/ydy-account/accountInfo/login")
                .post(body)
                .build();
        // enqueue runs the call on OkHttp's threads, so the callback only fills messages, and all
        // view and preference work happens in the handlers.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, @NonNull Response response) throws IOException {
                // The body can be read only once, so it is kept here and carried in slot 4.
                String s = response.body().string();
                // Null when the server sends no "token" header; the value ends up in the "token"
                // preference.
                String token = response.headers().get("token");
                Message message = handler.obtainMessage();
                // slots 1-4: phone, password, token, response body
                String[] result = new String[10];
                result[1] = phoneNo;
                result[2] = password;
                result[3] = token;
                result[4] = s;
                message.obj = result;
                message.what = HTTP_LOGIN;
                // Only status 200 delivers the filled message. Any other status drops it and just
                // triggers the NotificationSinger toast.
                if (response.code() == 200) {
                    handler.sendMessage(message);
                } else {
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);
                }
            }
        });
    }

    Handler handlerError=new Handler(){
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };

    Handler handler = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ret = (String[]) msg.obj;
            // Slot 4 is the raw JSON body; the login outcome is decided by its code, not by the
            // HTTP status.
            Login login = gson.fromJson(ret[4], Login.class);
            if (login.getCode().equals("1000")) {

                List<Login.DataBean.UsersBean> muserlist = login.getData().getUsers();
                // The first user's id becomes "babyid" and the count "usernum"; an empty list
                // leaves earlier values in place.
                if (muserlist.size() > 0) {
                    editor.putInt("babyid", muserlist.get(0).getId());
                    editor.putInt("usernum", muserlist.size());
                    editor.commit();
                }
                if(login.getData()!=null){
                    editor.putString("username", login.getData().getUsername());
                    editor.putString("accountNo",login.getData().getAccountNo());
                    editor.commit();
                }
                editor.putString("code", login.getCode());
                editor.putString("phoneString", phoneString);
                // Uses the field captured in onClick, which holds the most recently submitted
                // password.
                editor.putString("passwordString", digest(passwordString));
                // Slot 3 is the response's token header; onCreate sends it back with the user-list
                // request on later launches.
                editor.putString("token", ret[3]);
                // Together with the stored phone and password, this flag lets onCreate skip the
                // form next time.
                editor.putInt("loginflag", 1);
                editor.commit();
                Intent intent = new Intent(MainActivity.this, Loading.class);
                startActivity(intent);
            }
            else{
                warntext.setText("您输入的手机号码或者密码有误");
                warnlayout.setVisibility(View.VISIBLE);
            }
        }
    };

    Handler handler1 = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String ret = (String) msg.obj;
            babyInfoList = gson.fromJson(ret, BabyInfoList.class);
            // Refreshes "usernum" from the current user list before entering Loading, so the count
            // reflects the server rather than the last login.
            if (babyInfoList.getCode().equals("1000")) {
                editor.putInt("usernum", babyInfoList.getData().size());
                editor.commit();
                Intent intent = new Intent(MainActivity.this, Loading.class);
                startActivity(intent);
            } else if (babyInfoList.getCode().equals("2002")) {
                // token rejected: the 401 body carries its text under "msg"
                Toast.makeText(BaseApp.getContext(), gson.fromJson(ret, BEANFOR401.class).getMsg(), Toast.LENGTH_LONG).show();
            } else {
                warntext.setText("您输入的手机号码或者密码有误");
                warnlayout.setVisibility(View.VISIBLE);
            }
        }
    };


    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.hidel:
                if (ifsee == 1) {
                    // Swaps transformation and icon in both directions; ifsee records the current
                    // one so the next tap reverses it.
                    password.setTransformationMethod(new WordReplacement());
                    ifsee = 0;
                    hide.setBackgroundResource(R.mipmap.look);
                } else if (ifsee == 0) {
                    password.setTransformationMethod(new WordBack());
                    ifsee = 1;
                    hide.setBackgroundResource(R.mipmap.looksee);
                }
                break;
            // Same toggle as hidel, for taps that land on the icon itself.
            case R.id.hide:
                if (ifsee == 1) {
                    password.setTransformationMethod(new WordReplacement());
                    ifsee = 0;
                    hide.setBackgroundResource(R.mipmap.look);
                } else if (ifsee == 0) {
                    password.setTransformationMethod(new WordBack());
                    ifsee = 1;
                    hide.setBackgroundResource(R.mipmap.looksee);
                }
                break;
            case R.id.register:
                intent = new Intent(MainActivity.this, Register.class);
                startActivity(intent);
                break;
            case R.id.forget:
                intent = new Intent(MainActivity.this, Forget.class);
                startActivity(intent);
                break;

            case R.id.OK:
                phoneString = phone.getText().toString();
                passwordString = password.getText().toString();
                Log.d("mmmmmmmmmmmmm", phoneString);
                Log.d("mmmmmmmmmmmmm", "按鍵點擊了");
                try {
                    // Login type 1 is sent as the third LoginInfo field.
                    HttpLogin(phoneString, passwordString, 1);
                } catch (Exception e) {
                    Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatBar = new HideStatBar();
        hideStatBar.hide(this);
        setContentView(R.layout.activity_main);
        NotificationSinger.isNetConnect(MainActivity.this);
        initView();
        setListener();
        Log.d("before", String.valueOf(sharedPreferences.getString("phoneString", null)));
        // "0" stands for a missing key, so all three saved values must be present before the
        // stored token is reused.
        if (sharedPreferences.getInt("loginflag", 0) == 1 && !sharedPreferences.getString("phoneString", "0").equals("0") && !sharedPreferences.getString("passwordString", "0").equals("0")) {
            // A stored "2002" shows the expired-login text and sends no request.
            if (sharedPreferences.getString("code", "100").equals("2002")) {
                warntext.setText("验证已过期，请重新登陆");
            } else {
                try {
                    String token = sharedPreferences.getString("token", "123");
                    // "123" is sent when no token was saved; handler1 then handles the reply's
                    // code.
                    Http.HttpGet(token, url.IP + "/ydy-account/userInfo/all", HTTP_GETUSERLIST, handler1);
                } catch (Exception e) {
                    Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
        // Starts masked with WordReplacement, which ifsee 0 stands for.
        password.setTransformationMethod(new WordReplacement());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // super is not called for the back key, so only exit() decides whether the app ends.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
