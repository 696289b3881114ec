/*
 * Fetches the users of the stored family group and lists them, then opens a monitoring screen for
 * the one the user taps. initView reads the token and the type from the launching intent and the
 * family id from preferences, then calls HttpCloud. That method posts a JSON body to the server
 * through OkHttp on a background thread. Because the callback cannot touch views, a status 200
 * reply goes to handler, which parses it and builds the list; any other status goes to
 * handlerError, which shows a toast. The type captured in initView decides which screen an item
 * click opens.
 */
package com.milavex.baby;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.milavex.HTTPBEAN.CloudBean;
import com.milavex.HTTPBEAN.CloudTBean;
import com.milavex.Interface.Enum;
import com.milavex.MainFunction.InClothListener;
import com.milavex.MainFunction.JeanWarn;
import com.milavex.MainFunction.QuiltWarn;
import com.milavex.MainFunction.TemListener;
import com.milavex.MainFunction.WitAndHotListener;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.adapter.CloudAdapter;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public class Cloud extends BaseActivity {
    private URLs url = new URLs();
    private OkHttpClient client = new OkHttpClient();
    Gson gson = new Gson();


    /**
     * Both fields are replaced on every successful reply, and the click listener reads the parsed
     * reply rather than these fields.
     */
    CloudAdapter adapter;
    List<CloudBean.DataBean> list;
    private Intent get;
    /**
     * Defaults to 0 when no family id has been saved.
     */
    private  int familyid;
    private ListView listView;
    private String token;
    /**
     * One of the Enum.Type_* values; 0 is used when the extra is absent.
     */
    private int type;
    private SharedPreferences sharedPreferences;
    private Intent intent;
    /**
     * Must run after setContentView, because it looks up the list view and triggers the request in
     * the same pass.
     */
    private void initView() {
        get = getIntent();
        token = get.getStringExtra("token");
        type = get.getIntExtra("type", 0);
        // Logs only whether a token was passed, never its value.
        Log.d("token in cloud", token != null ? "present" : "missing");

        sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);
        familyid = sharedPreferences.getInt("familyid", 0);

        listView = findViewById(R.id.listview);
        try {
            Log.d("familyid1111111111111",String.valueOf(familyid));
            HttpCloud(familyid);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Serialises a CloudTBean that wraps the family id, and sends it as the JSON body with the
     * token in a "token" header.
     */
    public void HttpCloud(int familyid) throws IOException, JSONException {
        CloudTBean post = new CloudTBean(familyid);

        String body = gson.toJson(post);                                                     //转json
        RequestBody requestbody = RequestBody.create(URLs.JSON, body);
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url.IP + "/ydy-account/familyGroup/account/users").addHeader("token",token).post(requestbody).build();

        // enqueue returns at once, and the callbacks run on an OkHttp worker thread, not the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read before the status check, because string() consumes it and can
                // only be called once.
                String data = response.body().string();
                Log.d("lalalalalla",data);
                Message msg = handler.obtainMessage();
                msg.obj = data;
                // Only status 200 is treated as success. For example, a 401 or 500 reply leads to
                // the generic toast, and the list is left unchanged.
                if (response.code() == 200) {
                    handler.sendMessage(msg);
                } else {
                    Message msg1 = handlerError.obtainMessage();
                    handlerError.sendMessage(msg1);
                }
            }
        });
    }

    /**
     * Main-thread handler that only shows the shared toast and ignores the message contents.
     */
    Handler handlerError = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };


    /**
     * Runs on the main thread, so it can safely replace the adapter and attach the click listener.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String str = (String) msg.obj;
            CloudBean cloudBean = gson.fromJson(str, CloudBean.class);

            //获取服务器返回的数据
            list = cloudBean.getData();
            adapter = new CloudAdapter(Cloud.this, list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Exactly one destination matches each known type value, and each check
                    // overwrites the shared intent field.
                    if (type == Enum.Type_WitAndHot) intent = new Intent(Cloud.this, WitAndHotListener.class);
                    if (type == Enum.Type_Jean) intent = new Intent(Cloud.this, JeanWarn.class);
                    if (type == Enum.Type_Quilt) intent = new Intent(Cloud.this, QuiltWarn.class);
                    if (type == Enum.Type_Tem) intent = new Intent(Cloud.this, TemListener.class);
                    if (type == Enum.Type_InCloth) intent = new Intent(Cloud.this, InClothListener.class);
                    // Passes the id of the user at the tapped position, together with confirm = 1
                    // and the same token, to the chosen screen.
                    intent.putExtra("babyid", cloudBean.getData().get(position).getId());
                    intent.putExtra("confirm", 1);
                    intent.putExtra("token", token);
                    startActivity(intent);
                }
            });
        }
    };





    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is hidden before the layout is inflated.
        HideStatBar hideStatBar = new HideStatBar();
        hideStatBar.hide(Cloud.this);
        setContentView(R.layout.cloud);
        initView();
    }
}
