/*
 * Shows one baby's monthly counters and profile, and lets the user switch to another baby through
 * a spinner. onCreate loads the stored baby id and token, then posts a monthly-archive request.
 * The handler chains the replies: the archive reply triggers a profile request for the same id,
 * and the profile reply triggers a request for the full user list, which fills the spinner.
 * Picking a spinner entry stores the new id under "babyid" and re-runs onCreate, so the whole
 * chain restarts for that baby. Every "2002" reply clears the "Baby" preferences except "version"
 * and opens MainActivity.
 */
package com.milavex.baby;

import android.content.Intent;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.BabyInfoList;
import com.milavex.HTTPBEAN.BabyMonthInfoBean;
import com.milavex.HTTPBEAN.BabyMonthResultInfo;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.SelectUserInfo;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.URLs;
import com.milavex.adapter.MySpinnerAdapter;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class BabyInfo extends BaseActivity {
    /**
     * Request codes handed to Http and matched by the handler's switch. They must differ from each
     * other and from Enum.NOTOKEN, since duplicate case labels do not compile.
     */
    public static final int HTTP_BABYMONTHINFO = 0;
    public static final int HTTP_GETUSERINFO = 1;
    public static final int HTTP_GETUSERLIST = 2;
    private ImageView back,head,baby;
    private TextView babyname,fevertime,quiltTime,jean,tem,incloth,happy;
    /**
     * name holds the current baby's nickname from the profile reply and becomes the first spinner
     * label. id and token are filled from preferences in initView.
     */
    private String name,token;
    private int id;
    private BabyInfoList babyInfoList;
    private SharedPreferences.Editor editor;
    OkHttpClient client = new OkHttpClient();
    /**
     * mlist is the server list as received and stays null until the list reply arrives. flist is
     * rebuilt in the same order as slist, so a spinner position can index straight into it.
     */
    private List<BabyInfoList.DataBean> mlist,flist=new ArrayList<>();
    /**
     * Spinner labels: the current baby's name first, then each other baby.
     */
    List<String> slist=new ArrayList<>();
    private Spinner babylist;
    private SharedPreferences sharedPreferences;
    private TextView button;
    Gson gson = new Gson();
    URLs url = new URLs();
    /**
     * A touch on the spinner sets this to 1, so onItemSelected acts only after a real user pick.
     * It ignores the selection the Spinner reports on its own once an adapter is set.
     */
    int userSelecting = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        new HideStatBar().hide(this);
        // initView must run after setContentView so findViewById finds the views, and before the
        // request because it loads id and token.
        setContentView(R.layout.babyinfo);
        initView();
        try {
            // The request body is serialised with Gson and posted with the stored token. The reply
            // comes back to handler under HTTP_BABYMONTHINFO.
            BabyMonthInfoBean babyMonthInfoBean = new BabyMonthInfoBean(1,id);
            String text=gson.toJson(babyMonthInfoBean);
            Http.HttpPost(token,text,url.TaoIP+"/userArchives/getUserArchivesList",HTTP_BABYMONTHINFO,handler);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BabyInfo.this.finish();
            }
        });
    }

    /**
     * The handler is created while the activity is built on the UI thread, so it runs on the main
     * looper and may update views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Every case expects msg.obj to be the response body as a String.
            String body = ((String) msg.obj);
            Log.d("测试",body);
            switch (msg.what){
                case HTTP_BABYMONTHINFO:
                    BabyMonthResultInfo babyMonthResultInfo = gson.fromJson(body,BabyMonthResultInfo.class);
                    try {
                        // The profile request goes out before the archive code is checked, so the
                        // chain continues even when the archive reply carries an error code.
                        Http.HttpGet(token,url.IP+"/ydy-account/userInfo/"+id,HTTP_GETUSERINFO,handler);
                    } catch (Exception e) {
                        Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    if(babyMonthResultInfo.getCode().equals("1000")){
                        // An empty record list leaves the counter views with their layout text.
                        // Otherwise only the first record is shown; for example, a fever count of
                        // 3 displays "3次/月".
                        if (babyMonthResultInfo.getData().getRecords().size() == 0) {
                        } else {
                            fevertime.setText(String.valueOf(babyMonthResultInfo.getData().getRecords().get(0).getHaveFeverNum())+"次/月" );
                            quiltTime.setText(String.valueOf(babyMonthResultInfo.getData().getRecords().get(0).getKickQuiltNum())+"次/月");
                            jean.setText(String.valueOf(babyMonthResultInfo.getData().getRecords().get(0).getDiaperPants())+"次/月");
                            tem.setText(String.valueOf(babyMonthResultInfo.getData().getRecords().get(0).getEnvAlarm())+"次/月");
                            incloth.setText(String.valueOf(babyMonthResultInfo.getData().getRecords().get(0).getClothingAlarm())+"次/月");
                            happy.setText(String.valueOf(babyMonthResultInfo.getData().getRecords().get(0).getBodyHealthFraction())+"分");
                        }
                    }else if(babyMonthResultInfo.getCode().equals("2002")){
                        // Every preference is wiped, including token and babyid. "version"
                        // survives because it is read first and written back after clear, and
                        // commit writes synchronously before MainActivity starts. This branch does
                        // not finish the activity.
                        Intent intent = new Intent(BabyInfo.this,MainActivity.class);
                        String version = sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(),babyMonthResultInfo.getMessage(),Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(BaseApp.getContext(),babyMonthResultInfo.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;
                case HTTP_GETUSERINFO:
                    SelectUserInfo selectUserInfo = gson.fromJson(body,SelectUserInfo.class);
                    if (selectUserInfo.getCode().equals("1000")) {
                    // A "1000" reply with null data updates nothing, and the list request is never
                    // sent.
                    if(selectUserInfo.getData()!=null){

                        babyname.setText(String.valueOf(selectUserInfo.getData().getNickName()));
                        button.setText(selectUserInfo.getData().getNickName());
                        // slist is reset to just this name; the list reply rebuilds it the same
                        // way.
                        slist.clear();
                        name = selectUserInfo.getData().getNickName();
                        slist.add(selectUserInfo.getData().getNickName());
                        try {
                            // The list request is chained here so that name is already set when
                            // the list reply puts it first in slist.
                            Http.HttpGet(token,url.IP+"/ydy-account/userInfo/all",HTTP_GETUSERLIST,handler);
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        try {
                            Glide.with(BabyInfo.this).load(selectUserInfo.getData().getHeadImg()).into(head);
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        // Only sex values 1 and 2 choose a picture. Any other value leaves the
                        // previous background.
                        if (selectUserInfo.getData().getSex() == 1) {
                            baby.setBackgroundResource(R.mipmap.asfasdfas);
                        }else if (selectUserInfo.getData().getSex() == 2) {
                            baby.setBackgroundResource(R.mipmap.onegirl);
                        }
                    }
                    }else if(selectUserInfo.getCode().equals("2002")){
                        Intent intent = new Intent(BabyInfo.this,MainActivity.class);
                        String version = sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(),selectUserInfo.getMessage(),Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(BaseApp.getContext(),selectUserInfo.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;
                case HTTP_GETUSERLIST:
                    babyInfoList = gson.fromJson(body,BabyInfoList.class);
                    if (babyInfoList.getCode().equals("1000")) {

                        // First pass: collect every baby except the stored one, to serve as the
                        // labels after name.
                        mlist = babyInfoList.getData();
                        flist.clear();
                        for (BabyInfoList.DataBean bean : mlist) {
                            if (!(bean.getId() == sharedPreferences.getInt("babyid", 0))) {
                                flist.add(bean);
                                Log.d("flist", bean.getNickName());
                            }
                        }
                        // Example: with stored id 5 and server ids [3,5,7], slist becomes [name,
                        // nick of 3, nick of 7].
                        slist.clear();
                        slist.add(name);
                        for (BabyInfoList.DataBean bean : flist){
                            slist.add(bean.getNickName());
                        }
                        // flist is rebuilt as the stored baby first, then the others in server
                        // order, giving ids [5,3,7] in the example. That keeps flist.get(position)
                        // aligned with slist.
                        flist.clear();
                        for (BabyInfoList.DataBean bean : mlist) {
                            if (bean.getId() == sharedPreferences.getInt("babyid", 0)) {
                                flist.add(bean);
                                Log.d("flist", bean.getNickName());
                            }
                        }
                        for (BabyInfoList.DataBean bean : mlist) {
                            if (!(bean.getId() == sharedPreferences.getInt("babyid", 0))) {
                                flist.add(bean);
                                Log.d("flist", bean.getNickName());
                            }
                        }
                        // Setting the adapter makes the Spinner select position 0, which is the
                        // current baby.
                        ArrayAdapter<String> myadapter =new MySpinnerAdapter(BabyInfo.this,slist);
                        myadapter.setDropDownViewResource(R.layout.spinnertype);
                        babylist.setAdapter(myadapter);
                        // Returning false lets the Spinner still handle the touch and open its
                        // drop-down.
                        babylist.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                userSelecting = 1;
                                v.setVisibility(View.VISIBLE);
                                return false;
                            }
                        });
                        babylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // position indexes flist. The chosen id is committed before
                                // onCreate(null) runs, because initView rereads babyid from
                                // preferences. onCreate then sets a fresh layout and restarts the
                                // request chain. Picking position 0 reloads the same baby.
                                if (userSelecting == 1) {
                                    int babyid = flist.get(position).getId();
                                    editor.putInt("babyid", babyid);
                                    editor.commit();
                                    Log.d("babybbbb", String.valueOf(sharedPreferences.getInt("babyid", 1)));
                                    userSelecting = 0;
                                    slist.clear();
                                    onCreate(null);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }else if(babyInfoList.getCode().equals("2002")){
                        Intent intent = new Intent(BabyInfo.this,MainActivity.class);
                        String version = sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        // Unlike the other "2002" branches here, this one also closes the screen
                        // after opening MainActivity.
                        finish();
                        Toast.makeText(BaseApp.getContext(),babyInfoList.getMessage(),Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(BaseApp.getContext(),babyInfoList.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;
                // Replies routed here are parsed as BEANFOR401. Only code "2002" is acted on; any
                // other code is ignored.
                case Enum.NOTOKEN://401响应
                    BEANFOR401 beanfor401 = gson.fromJson(body,BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(BabyInfo.this,MainActivity.class);
                        String version = sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(),beanfor401.getMsg(),Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    private void initView() {
        // Both activities share the "Baby" preferences file; "babyid", "token" and "version" live
        // there.
        sharedPreferences = getSharedPreferences("Baby",MODE_PRIVATE);
        editor = sharedPreferences.edit();
        back = (ImageView)findViewById(R.id.back);
        head = (ImageView)findViewById(R.id.head);
        babyname = (TextView)findViewById(R.id.babyname);
        fevertime = (TextView)findViewById(R.id.fevertime);
        quiltTime = (TextView)findViewById(R.id.QuiltTime);
        baby = (ImageView)findViewById(R.id.baby);
        jean = (TextView)findViewById(R.id.JEAN);
        tem = (TextView)findViewById(R.id.tem);
        incloth = (TextView)findViewById(R.id.incloth);
        happy = (TextView)findViewById(R.id.happy);
        babylist = (Spinner) findViewById(R.id.babylist);
        // Missing keys fall back to 0 for the id and "123" for the token.
        id = sharedPreferences.getInt("babyid",0);
        token = sharedPreferences.getString("token","123");
        button = (TextView)findViewById(R.id.Button);
    };
}
