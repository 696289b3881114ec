/*
 * Account screen that shows the stored phone, username and app version, fetches the current family
 * group, and links to changepassowrd, UserNameChange, WarnRoundTime, AddFamily, FamilyInfo and two
 * web pages. initView reads the shared preferences and sends a GET for the group whose id is
 * stored under familyid; the reply arrives on handler, which fills the group name and keeps the
 * raw JSON in body. That body is handed to FamilyInfo as its body extra, so the details screen
 * parses this same response. Logging out, or any 2002 reply, clears the preferences except version
 * and opens MainActivity.
 */
package com.milavex.family;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.Accountandpassword.UserNameChange;
import com.milavex.Accountandpassword.changepassowrd;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.FamilyGroupInfo;
import com.milavex.HTTPBEAN.GetFamilyListInfoBean;
import com.milavex.HTTPBEAN.Http;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.base.WebActivity;
import com.milavex.config.WarnRoundTime;
import com.milavex.statbar.HideStatBar;

import okhttp3.OkHttpClient;

public class HasFamily extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private ConstraintLayout changePassword;
    private ConstraintLayout familylist;
    private TextView familynum;
    private OkHttpClient client = new OkHttpClient();
    Gson gson = new Gson();
    private String token;
    private URLs url;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private TextView familyMain;
    private TextView backto;
    private Intent intent;
    private Intent get;
    /**
     * Holds the raw text of the latest reply of any kind; body keeps only the latest successful
     * group reply.
     */
    private String ret;
    private String body;
    private ConstraintLayout warnroundtime;
    private TextView username;
    private ConstraintLayout addFamily;
    private FamilyGroupInfo familyGroupInfo;
    private AlertDialog.Builder builder;
    private Dialog dialog;
    private String versions;
    private TextView currentversion;
    private ImageView version;
    private ConstraintLayout susername;
    private TextView accountNo;
    private TextView groupName;
    private int familyid;
    private GetFamilyListInfoBean getFamilyListInfoBean;
    private ConstraintLayout userfile;
    private ConstraintLayout privacyfile;

    /**
     * Runs in both onCreate and onResume, so the labels are re-read from the preferences and the
     * group is fetched again each time the screen returns to the foreground.
     */
    private void initView(){
        userfile = findViewById(R.id.userfile);
        privacyfile = findViewById(R.id.privacyfile);
        warnroundtime = findViewById(R.id.warnroundtime);
        susername = findViewById(R.id.susername);
        username = findViewById(R.id.username);
        accountNo =findViewById(R.id.accountNo);
        groupName = findViewById(R.id.groupName);
        changePassword = findViewById(R.id.changepassword);
        familylist = findViewById(R.id.familylist);
        addFamily = findViewById(R.id.addfamily);
        backto = findViewById(R.id.backto);
        back = findViewById(R.id.back);
        currentversion = findViewById(R.id.currentversion);
        get = getIntent();

        url = new URLs();
        sharedPreferences = getSharedPreferences("Baby",MODE_PRIVATE);
        token = sharedPreferences.getString("token","123");
        editor = sharedPreferences.edit();
        versions = sharedPreferences.getString("version","123");
        currentversion.setText(versions);
        // Group id used in the request path; it is 0 when the key has never been stored.
        familyid = sharedPreferences.getInt("familyid",0);

        Log.d("我要的数据",sharedPreferences.getString("phoneString", "123")+ sharedPreferences.getString("username", "123"));
        accountNo.setText(sharedPreferences.getString("phoneString", "123"));
        username.setText(sharedPreferences.getString("username", "123"));

        try {
            // The reply is delivered to handler with what 0, which is the case that parses
            // GetFamilyListInfoBean.
            Http.HttpGet(token,url.IP + "/ydy-account/familyGroup/" + familyid, 0,handler);
        }catch (Exception e){
            Toast.makeText(BaseApp.getContext(),"服务器错误，请稍候再试",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    private void setListener(){
        // These rows route to this class's onClick, which picks the action by view id; the two
        // document rows below use their own listeners instead.
        changePassword.setOnClickListener(this);
        familylist.setOnClickListener(this);
        addFamily.setOnClickListener(this);
        backto.setOnClickListener(this);
        back.setOnClickListener(this);
        susername.setOnClickListener(this);
        warnroundtime.setOnClickListener(this);
        userfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HasFamily.this,WebActivity.class);
                intent.putExtra("title","服务协议");
                // Both web pages are opened in WebActivity with a title and a page under
                // url.PageIP.
                intent.putExtra("url",url.PageIP + "/fwxy.html");
                startActivity(intent);
            }
        });
        privacyfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HasFamily.this,WebActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("url",url.PageIP + "/ysxy.html");
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.hasfamily);
        NotificationSinger.isNetConnect(this);
        initView();
        setListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.changepassword:
                intent = new Intent(HasFamily.this, changepassowrd.class);
                intent.putExtra("token",token);
                startActivity(intent);
                break;
            case R.id.addfamily:
                intent = new Intent(HasFamily.this,AddFamily.class);
                // ifhas is stored as 1 before AddFamily starts, and this screen finishes so Back
                // does not return to it.
                editor.putInt("ifhas",1);
                editor.commit();
                startActivity(intent);
                finish();
                break;
            case R.id.backto:
                builder = new AlertDialog.Builder(HasFamily.this).setIcon(R.mipmap.l144)
                        .setTitle("提醒");
                dialog = builder.setMessage("确定要退出登录吗?").
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                intent = new Intent(HasFamily.this, MainActivity.class);
                                // Logging out keeps only the version, read into versions by the
                                // last initView, then opens MainActivity and closes this screen.
                                editor.clear();
                                editor.putString("version", versions);
                                editor.commit();
                                startActivity(intent);
                                finish();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                dialog.show();

                break;
            case R.id.familylist:
                // Passes whatever body holds at tap time; it is only assigned by a successful
                // group reply in handler.
                intent = new Intent(HasFamily.this, FamilyInfo.class);
                intent.putExtra("token",token);
                intent.putExtra("body",body);
                startActivity(intent);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.warnroundtime:
                intent = new Intent(HasFamily.this, WarnRoundTime.class);
                startActivity(intent);
                break;
            case R.id.susername:
                intent = new Intent(HasFamily.this, UserNameChange.class);
                editor.putInt("ifhas",1);
                editor.commit();
                startActivity(intent);
                break;
        }
    }

    /**
     * Created as a field initializer, so it exists before onCreate runs and initView can pass it
     * to Http.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ret = (String)msg.obj;
            switch (msg.what){
                case 0:
                    getFamilyListInfoBean = gson.fromJson(ret,GetFamilyListInfoBean.class);
                    if (getFamilyListInfoBean.getCode().equals("1000")) {
                        if (getFamilyListInfoBean.getData() != null) {
                            // The title uses the first account's username, so a non-empty account
                            // list is needed; body is updated only on code 1000 with non-null
                            // data, otherwise the earlier value stays.
                            groupName.setText(getFamilyListInfoBean.getData().getAccountList().get(0).getUsername()+"的家庭组");
                            body = ret;
                        }
                    } else if (getFamilyListInfoBean.getCode().equals("2002")) {
                        Intent intent = new Intent(HasFamily.this, MainActivity.class);
                        String savedVersion = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", savedVersion);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), getFamilyListInfoBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), getFamilyListInfoBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case Enum.NOTOKEN:
                    // This local body shadows the field, so a 401 reply never replaces the group
                    // JSON passed to FamilyInfo.
                    String body = (String)msg.obj;
                    BEANFOR401 beanfor401 = gson.fromJson(body,BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")){
                        Intent intent = new Intent(HasFamily.this, MainActivity.class);
                        String savedVersion = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", savedVersion);
                        editor.commit();
                        startActivity(intent);
                        // Unlike the 2002 branch of case 0, this branch also finishes the activity
                        // after opening MainActivity.
                        finish();
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    @Override
    protected void onResume() {
        // initView is called before super.onResume(), so the request is sent before the base
        // class's resume work runs.
        initView();
        super.onResume();
    }
}
