/*
 * Runs the screen where a user names and creates a new family group. Tapping the name row opens a
 * dialog whose text is kept in name and shown on screen. Confirm posts that name through
 * Http.HttpPost with the token, and the reply returns to handler under HTTP_CREATEFAMILY. A "1000"
 * reply marks hasfamily, stores the new family id and moves to HasFamily. A "2002" reply, or the
 * same code under Enum.NOTOKEN, clears the preferences except the version and returns to
 * MainActivity. HttpCreateFamily builds the same post directly with OkHttp: 200 replies go to
 * handler, and any other status goes to handlerError.
 */
package com.milavex.family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.BabyInfoList;
import com.milavex.HTTPBEAN.CreatFamilyResultBean;
import com.milavex.HTTPBEAN.CreateFamilyBean;
import com.milavex.HTTPBEAN.Http;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

public class CreateFamily extends BaseActivity implements View.OnClickListener {

    private ConstraintLayout in;
    private CreatFamilyResultBean creatFamilyResultBean;
    private TextView groupName, group;
    private Intent get;
    private Button confirm;
    private ImageView back;
    private final OkHttpClient client = new OkHttpClient();
    Gson gson = new Gson();
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private String name;
    private Intent intent;
    private URLs url;
    private String token;
    private String[] ret;
    private AlertDialog.Builder builder;
    private BabyInfoList babyInfoList;
    /**
     * getSharedPreferences returns the same store for the same name, so this and sharedPreferences
     * both read the "Baby" file.
     */
    private SharedPreferences sharedPreferences1;
    public final static int HTTP_CREATEFAMILY = 0;


    /**
     * Ignores the message contents and shows the Toast supplied by NotificationSinger. It is
     * reached only from HttpCreateFamily when the HTTP status is not 200.
     */
    Handler handlerError = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };
    Handler handler = new Handler() {
        // Holds the latest response body as a String. It is written before the switch so that both
        // cases parse the same text.
        private String ret;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ret = (String) msg.obj;
            switch (msg.what) {

                case HTTP_CREATEFAMILY:


                    creatFamilyResultBean = gson.fromJson(ret, CreatFamilyResultBean.class);
                    // "1000" sets hasfamily to 1 and stores the returned id as familyid. Both are
                    // committed before HasFamily starts, and this screen finishes so Back does not
                    // return to it.
                    if (creatFamilyResultBean.getCode().equals("1000")) {
                        editor.putInt("hasfamily", 1);
                        editor.putInt("familyid", creatFamilyResultBean.getData());
                        editor.commit();
                        intent = new Intent(CreateFamily.this, HasFamily.class);
                        startActivity(intent);
                        finish();
                    } else if (creatFamilyResultBean.getCode().equals("2002")) {
                        Intent intent = new Intent(CreateFamily.this, MainActivity.class);
                        String version1 = sharedPreferences.getString("version", "123");
                        // The version read just above survives the clear, because commit applies
                        // clear() before the puts.
                        editor.clear();
                        editor.putString("version", version1);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), creatFamilyResultBean.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), creatFamilyResultBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;


                // Case labels must be distinct constants, so Enum.NOTOKEN differs from
                // HTTP_CREATEFAMILY (0). Only a "2002" code here resets the preferences and opens
                // MainActivity.
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(ret, BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(CreateFamily.this, MainActivity.class);
                        String version1 = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version1);
                        editor.commit();

                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };


    private void initView() {

        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        group = (TextView) findViewById(R.id.Group);
        groupName = (TextView) findViewById(R.id.GroupName);
        in = (ConstraintLayout) findViewById(R.id.nameIn);
        confirm = (Button) findViewById(R.id.confirm);
        back = (ImageView) findViewById(R.id.back);
        sharedPreferences1 = getSharedPreferences("Baby", MODE_PRIVATE);
        get = getIntent();
        token = sharedPreferences.getString("token", "123");
        // The phone string is shown as the group label, with "123" when no phone has been stored.
        group.setText(sharedPreferences1.getString("phoneString", "123"));
        url = new URLs();
    }

    private void setListener() {
        in.setOnClickListener(this);
        confirm.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * Posts the CreateFamilyBean JSON with the token header to the same familyGroup endpoint.
     * enqueue runs the callbacks off the main thread, so results are sent through the two handlers
     * rather than touching views directly. A network failure reaches onFailure, which sends
     * nothing to either handler.
     */
    public void HttpCreateFamily(String groupName) {

        CreateFamilyBean createfamilybean = new CreateFamilyBean(groupName);
        String json = gson.toJson(createfamilybean);
        RequestBody requestBody = RequestBody.create(URLs.JSON, json);

        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url.IP + "/ydy-account/familyGroup").addHeader("token", token).post(requestBody).build();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call e, @NonNull IOException eh) {


            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) throws IOException {
                // The body is read to a String once, before the status check, and attached to the
                // message for handler.
                String s = response.body().string();
                Message message = handler.obtainMessage();
                // the handler reads the response body as a String
                message.obj = s;
                // Only status 200 reaches handler, which then decides by the JSON code. Every
                // other status sends an empty message to handlerError.
                if (response.code() == 200) {
                    handler.sendMessage(message);
                } else {
                    Message messageha2 = handlerError.obtainMessage();
                    handlerError.sendMessage(messageha2);
                }


            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nameIn:
                // A new EditText is made on each tap, so the dialog always opens empty. Confirming
                // it sets both the visible label and name.
                final EditText editText = new EditText(this);
                builder = new AlertDialog.Builder(this).setTitle("请输入家庭组名称").setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        groupName.setText(editText.getText().toString());
                        name = editText.getText().toString();

                    }
                });
                builder.create().show();
                break;
            case R.id.confirm:
                try {
                    // If the name dialog was never confirmed, name is still null, and Gson's
                    // default settings leave null fields out of the posted JSON.
                    CreateFamilyBean createfamilybean = new CreateFamilyBean(name);
                    String json = gson.toJson(createfamilybean);
                    Http.HttpPost(token, json, url.IP + "/ydy-account/familyGroup", HTTP_CREATEFAMILY, handler);

                } catch (Exception e) {
                    //在此Toast服务器错误吧
                    Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候再试", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

                break;
            case R.id.back:
                finish();
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.createfamily);
        // Called after setContentView and before initView, on each creation of the screen.
        NotificationSinger.isNetConnect(this);
        initView();
        setListener();


    }
}
