/*
 * Lists every user record returned by the server and opens a detail screen for the tapped one.
 * onCreate loads the token from the "Baby" preferences and requests the full list; onResume
 * re-runs onCreate each time. The handler binds the list to a BabyListAdapter and wires item
 * clicks to a per-user request. A successful reply's body is passed to UserInfo together with the
 * token. "2002" replies clear preferences except "version", open MainActivity and close this
 * screen.
 */
package com.milavex.baby;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.ResultLoadBean;
import com.milavex.HTTPBEAN.SelectUserInfo;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.adapter.BabyListAdapter;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

import java.util.List;

import okhttp3.OkHttpClient;

public class BabyList extends BaseActivity {
    private ImageView back;
    private ListView listView;
    private String body,token,ret[];
    private Intent intent,get;
    private OkHttpClient client;
    private URLs url;
    private LinearLayout addnewbaby;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ResultLoadBean resultLoadBean;
    private List<ResultLoadBean.DataBean> list;
    /**
     * Request codes keyed by this activity's own handler. They are separate from BabyInfo's codes
     * even where the numbers match.
     */
    public static final int HTTP_GETUSERLIST = 0;
    public static final int HTTP_GETUSERINFO = 1;

    Gson gson = new Gson();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //隐藏状态
        new HideStatBar().hide(this);
        setContentView(R.layout.babylist);
        //判断网络是否可用
        NotificationSinger.isNetConnect(this);
        initView();
        setListener();
        try {
            Http.HttpGet(token,url.IP+"/ydy-account/userInfo/all",HTTP_GETUSERLIST,handler);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    /**
     * The handler is created on the UI thread, so it runs on the main looper and may touch views.
     */
    Handler handler = new Handler() {
        // Replaced with a new adapter on every list reply.
        private BabyListAdapter babyListAdapter;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String body = ((String) msg.obj);
            switch (msg.what){
                case HTTP_GETUSERLIST://获取用户列表
                    Log.d("获取用户列表",body);
                    resultLoadBean = gson.fromJson(body,ResultLoadBean.class);
                    if(resultLoadBean.getCode().equals("1000")){
                        list = resultLoadBean.getData();
                        // Only the first record's account number is compared with the stored
                        // "accountNo". When they differ, the add row is made INVISIBLE, so it
                        // still takes up space. Each onResume rebuilds the layout, so it starts
                        // out visible again.
                        if (sharedPreferences.getString("accountNo", "123").equals(list.get(0).getAccountNo())) {

                        }else{
                            addnewbaby.setVisibility(View.INVISIBLE);
                        }
                        babyListAdapter = new BabyListAdapter(BabyList.this,list);
                        listView.setAdapter(babyListAdapter);
                        // The click handler reads the list field, so positions map onto the same
                        // records the adapter shows.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    // The reply returns to this handler under HTTP_GETUSERINFO. A
                                    // failure to send only shows a toast.
                                    Http.HttpGet(token,url.IP+"/ydy-account/userInfo/"+String.valueOf(list.get(position).getId()),HTTP_GETUSERINFO,handler);
                                } catch (Exception e) {
                                    Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }else if(resultLoadBean.getCode().equals("2002")){
                        Intent intent = new Intent(BabyList.this,MainActivity.class);
                        String version = sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),resultLoadBean.getMessage(),Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(BaseApp.getContext(),resultLoadBean.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;
                case HTTP_GETUSERINFO://获取用户信息
                    SelectUserInfo selectUserInfo=gson.fromJson(body,SelectUserInfo.class);
                    if(selectUserInfo.getCode().equals("1000")){
                        // The raw JSON body and the token are passed to UserInfo as the extras
                        // "body" and "token".
                        intent = new Intent(BabyList.this,UserInfo.class);
                        intent.putExtra("token",token);
                        intent.putExtra("body",body);
                        startActivity(intent);
                    }else if(selectUserInfo.getCode().equals("2002")){
                        // "version" is read before clear and written back, so it is the only key
                        // that survives. commit writes synchronously.
                        Intent intent = new Intent(BabyList.this,MainActivity.class);
                        String version = sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),selectUserInfo.getMessage(),Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(BaseApp.getContext(),selectUserInfo.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;
                // Replies routed here are parsed as BEANFOR401. Only code "2002" triggers the
                // logout path.
                case Enum.NOTOKEN://401响应
                    BEANFOR401 beanfor401 = gson.fromJson(body,BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(BabyList.this,MainActivity.class);
                        String version = sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(),beanfor401.getMsg(),Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Must run after setContentView so findViewById resolves views from the current layout.
     */
    private void initView() {
        sharedPreferences = getSharedPreferences("Baby",MODE_PRIVATE);
        editor = sharedPreferences.edit();
        url = new URLs();
        addnewbaby = (LinearLayout)findViewById(R.id.addnewbaby);
        listView = (ListView)findViewById(R.id.babylistview);
        get=getIntent();
        // getStringExtra returns null when the launching intent carries no "body" extra.
        body=get.getStringExtra("body");
        //获取用户token
        token = sharedPreferences.getString("token","123");
        back = (ImageView)findViewById(R.id.back);
    }

    private void setListener() {
        addnewbaby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is awaited: when AddUser closes, onResume reloads the list.
                intent = new Intent(BabyList.this,AddUser.class);
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Calling onCreate(null) here rebuilds the layout and re-requests the list every time the
     * screen resumes. That includes the first launch, right after the system's own onCreate, and
     * each return from AddUser or UserInfo.
     */
    @Override
    protected void onResume() {
        onCreate(null);
        super.onResume();
    }
}
