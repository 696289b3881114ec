/*
 * Shows the user's note list fetched from the server and opens screens for adding a note, editing
 * one, and a web board. onCreate reads the saved token, wires the buttons and sends a GET whose
 * reply arrives on handler as a message with what 0 or Enum.NOTOKEN. handler parses the JSON and
 * either fills the list or, on code 2002, wipes stored preferences except version and returns to
 * MainActivity. onResume calls onCreate again, so every return to this screen repeats the whole
 * setup and the fetch.
 */
package com.milavex.record;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.RecordListBean;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.adapter.RecordListAdapter;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class RecordList extends BaseActivity {
    private ListView listView;
    private ImageView add;
    List dlist = new ArrayList();
    private Intent get;
    private URLs url;
    private OkHttpClient client ;
    /**
     * Filled from the latest successful reply; the item click listener reads this field at click
     * time, so a click position always indexes the most recent data.
     */
    private List<RecordListBean.DataBean> list;
    private RecordListAdapter adapter;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private String token;
    private ImageView back;
    private void initView() {
        url = new URLs();
        listView = (ListView) findViewById(R.id.listview);
        add = (ImageView) findViewById(R.id.add);
        back = (ImageView) findViewById(R.id.back);
        get = getIntent();
        sharedPreferences=getSharedPreferences("Baby",MODE_PRIVATE);
        editor=sharedPreferences.edit();
        // Falls back to "123" when no token has been stored, and that value is still sent with the
        // request and passed to other screens.
        token = sharedPreferences.getString("token", "123");
    }
    private void setlistener() {
        add.setOnClickListener(new View.OnClickListener() {
            private Intent intent;

            @Override
            public void onClick(View v) {
                intent = new Intent(RecordList.this, Record.class);
                // Record receives the token through this extra rather than reading preferences
                // itself.
                intent.putExtra("token", token);
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bbs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecordList.this, Web.class);
                // Web sets this token as a cookie on the board URL before loading the page.
                intent.putExtra("token", token);
                startActivity(intent);
            }
        });
    }
    /**
     * Field initializers such as gson and handler run when the activity is constructed, before
     * onCreate, so both are ready for the request sent there.
     */
    Gson gson = new Gson();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.recordlist);
        NotificationSinger.isNetConnect(this);
        // initView must run before setlistener and the request, because it finds the views the
        // listeners attach to and loads token.
        initView();
        setlistener();
        try {
            // handler is handed to the request together with 0, the same code that case 0 of
            // handleMessage treats as a list reply.
            Http.HttpGet(token, url.IP + "/ydy-account/note/list"
                    , 0, handler);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    /**
     * Built with the no-argument constructor on the thread creating the activity, so messages are
     * handled on the main thread and may touch views directly; msg.obj is expected to be the JSON
     * string.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String str = (String) msg.obj;
            switch (msg.what) {
                case 0:
                     RecordListBean bean = gson.fromJson( str, RecordListBean.class );
                    // On code 1000 a new adapter is built over the returned data, replacing the
                    // previous one on each refresh.
                    if (bean.getCode().equals("1000")) {
                        list = bean.getData();
                        adapter = new RecordListAdapter(RecordList.this, list);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                Intent intent = new Intent(RecordList.this, ModifyNote.class);
                                // Position i maps straight into list; ModifyNote gets the note id
                                // and its text.
                                intent.putExtra("id", list.get(i).getId());
                                intent.putExtra("content", list.get(i).getContent());
                                startActivity(intent);
                            }
                        });
                    } else if(bean.getCode().equals("2002")){
                        Intent intent = new Intent(RecordList.this, MainActivity.class);
                        // Code 2002 logs out: version is read and put back so the commit wipes
                        // every other key in Baby but keeps version.
                        String version=sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        // The toast uses the application context, so it still shows after finish.
                        Toast.makeText(BaseApp.getContext(), bean.getMessage(), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(BaseApp.getContext(), bean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // Same logout path as code 2002 above, but parsed as BEANFOR401, whose message
                // getter is getMsg; any other code here is ignored.
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson( str, BEANFOR401.class );
                    if(beanfor401.getCode().equals("2002")){
                        Intent intent=new Intent(RecordList.this,MainActivity.class);
                        String version=sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    @Override
    protected void onResume() {
        // Re-running onCreate on each resume repeats layout, listeners and the fetch, which
        // refreshes the list after Record or ModifyNote closes; on first launch the list is
        // requested twice, once from onCreate and once here.
        onCreate(null);
        super.onResume();
    }
}
