/*
 * Shows one family group's details from a JSON string passed in the starting intent, lets the
 * group owner switch the member list between view and edit mode, and lets any member leave the
 * group. The JSON is parsed once in initView into familyGroupInfo, whose data fills the labels
 * and, through deleteBean, the list adapter. Leaving sends a PUT whose reply arrives on handler; a
 * success code then triggers a GET of /ydy-account/userInfo/all, and that reply, also on handler,
 * decides whether AddUser or Mainlogin opens next. Any reply with code 2002 wipes the stored
 * session except the version and opens MainActivity.
 */
package com.milavex.family;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.BabyInfoList;
import com.milavex.HTTPBEAN.DeleteBean;
import com.milavex.HTTPBEAN.ExitFamily;
import com.milavex.HTTPBEAN.FamilyGroupInfo;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.ImageBean;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.adapter.FamilyinfoListAdapter;
import com.milavex.baby.AddUser;
import com.milavex.baby.Mainlogin;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

import java.util.List;

import okhttp3.OkHttpClient;

public class FamilyInfo extends BaseActivity {
    /**
     * Message what codes handed to Http with each request, so handler can tell which request a
     * reply belongs to; they must differ from each other and from Enum.NOTOKEN to stay distinct
     * switch cases.
     */
    public static final int HTTP_GETUSERLIST = 1;
    public static final int HTTP_EXITFAMILY = 0;
    private TextView name;
    private TextView mainName;
    String token;
    private LinearLayout addnewbaby;
    private ConstraintLayout copy;
    private TextView edit;
    private TextView groupName;
    private ListView listView;
    private FamilyinfoListAdapter adapter;
    private ImageView back;
    Intent get;
    private FamilyGroupInfo.DataBean data;
    /**
     * Edit-mode toggle used by the edit button: 0 shows the list in view mode, 1 in edit mode; it
     * starts at 0 as an unset int field.
     */
    private int flag;
    private OkHttpClient client = new OkHttpClient();
    Gson gson = new Gson();
    private URLs url;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private String phone;
    private String username;
    private String accountNo;
    private Intent intent1;
    private String version;
    private DeleteBean deleteBean;
    private Button button;
    private AlertDialog.Builder builder;
    private Dialog dialog;
    private FamilyGroupInfo familyGroupInfo;
    private List list;
    private String body;

    /**
     * Must run before setListener, because the listeners use views and fields assigned here. The
     * intent's body extra is expected to hold a FamilyGroupInfo JSON, as HasFamily passes its last
     * successful group response.
     */
    private void initView(){
        copy = findViewById(R.id.copy);

        back = findViewById(R.id.back);
        get = getIntent();
        body = get.getStringExtra("body");

        url = new URLs();
        name =findViewById(R.id.name);
        mainName = findViewById(R.id.mainname);
        Log.d("111111111111",body);
        familyGroupInfo = gson.fromJson(body,FamilyGroupInfo.class);
        data = familyGroupInfo.getData();

        groupName = findViewById(R.id.groupName);
        // The group title is built from the first entry of the account list, so that list needs at
        // least one entry.
        groupName.setText(data.getAccountList().get(0).getUsername()+"的家庭组");

        addnewbaby = findViewById(R.id.addnewbaby);

        sharedPreferences = getSharedPreferences("Baby",MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Each preference read falls back to the literal "123" when the key is absent.
        token = sharedPreferences.getString("token", "123");
        // deleteBean pairs the token with the whole parsed group and is the data every adapter
        // built in this class receives.
        deleteBean = new DeleteBean(token,familyGroupInfo);
        username = sharedPreferences.getString("username", "123");
        accountNo = sharedPreferences.getString("accountNo", "123");
        phone = sharedPreferences.getString("phoneString", "123");

        listView = findViewById(R.id.listview);

        // These values are kept in memory so they can be written back after the preferences are
        // cleared on a successful exit.
        version = sharedPreferences.getString("version", "123");


        // The third adapter argument is the mode: 0 here, and 1 only while flag is 1 in the edit
        // listener.
        adapter = new FamilyinfoListAdapter(FamilyInfo.this,deleteBean,0,sharedPreferences.getString("accountNo", "123"));
        name.setText(data.getGroupName());
        mainName.setText(data.getUsername());

        button = findViewById(R.id.exit);
        edit = findViewById(R.id.useredit);
        // Only the group owner, whose accountNo matches the stored one, keeps the edit button;
        // everyone else gets it hidden and disabled so flag can never become 1 for them.
        if(!familyGroupInfo.getData().getOwnerAccountNo().equals(sharedPreferences.getString("accountNo", "123"))){
            edit.setVisibility(View.INVISIBLE);
            edit.setEnabled(false);
            adapter = new FamilyinfoListAdapter(FamilyInfo.this,deleteBean,0,sharedPreferences.getString("accountNo", "123"));
            listView.setAdapter(adapter);
        }
    }
    private void setListener(){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder = new AlertDialog.Builder(FamilyInfo.this).setIcon(R.mipmap.l144)
                        .setTitle("提醒");
                dialog = builder.setMessage("退出后清除所有用户信息").
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    ExitFamily exitFamily = new ExitFamily();
                                    String t = gson.toJson(exitFamily);
                                    // The request body is the JSON of a fresh ExitFamily and the
                                    // group id is appended to the path; the reply comes back
                                    // asynchronously to handler under HTTP_EXITFAMILY, and the
                                    // dialog is dismissed whether or not sending threw.
                                    Http.HttpPUT(token,t,url.IP + "/ydy-account/familyGroup/exit/"
                                            +data.getId(),HTTP_EXITFAMILY,handler);
                                }catch (Exception e){
                                    Toast.makeText(BaseApp.getContext(),"服务器错误，请稍候再试",Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips flag and rebuilds the adapter in the matching mode, e.g. flag 0
                // becomes 1, the label switches to the save text and a mode-1 adapter replaces the
                // list's adapter.
                if(flag == 0) {
                    listView.setFocusable(false);
                    flag = 1;
                    edit.setText("保存");
                    Log.d("tag-", String.valueOf(flag));
                    adapter = new FamilyinfoListAdapter(FamilyInfo.this,deleteBean,1,sharedPreferences.getString("accountNo", "123"));
                    listView.setAdapter(adapter);
                }
                else if(flag == 1) {
                    flag = 0;
                    listView.setFocusable(true);
                    edit.setText("编辑");
                    Log.d("tag-", String.valueOf(flag));
                    adapter = new FamilyinfoListAdapter(FamilyInfo.this,deleteBean,0,sharedPreferences.getString("accountNo", "123"));
                    listView.setAdapter(adapter);
                }
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获得剪贴板控件
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                //创建ClipData对象
                ClipData clip = ClipData.newPlainText("OcrText",mainName.getText().toString());
                //传递clipData对象
                clipboard.setPrimaryClip(clip);
                (Toast.makeText(FamilyInfo.this, "复制成功!", Toast.LENGTH_SHORT)).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.familyinfo);
        NotificationSinger.isNetConnect(this);
        // initView and setListener come before setAdapter because the adapter is created in
        // initView and may be replaced there for non-owners.
        initView();
        setListener();
        listView.setAdapter(adapter);

    }

    /**
     * Runs every reply on the thread this handler was created on, which is the activity's main
     * thread, so views and Toasts can be used directly.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HTTP_EXITFAMILY:
                    String result = (String)msg.obj;
                    ImageBean imageBean = gson.fromJson(result,ImageBean.class);
                    if (imageBean.getCode().equals("1000")) {
                        // Editor.clear() is applied first at commit regardless of call order, so
                        // the five values put after it survive and everything else is removed.
                        editor.clear();
                        editor.putString("token", token);
                        editor.putString("phoneString", phone);
                        editor.putString("username", username);
                        editor.putString("accountNo", accountNo);
                        editor.putString("version", version);
                        editor.commit();
                        try {
                            // After a successful exit the user list is fetched again to choose the
                            // next screen; its reply arrives under HTTP_GETUSERLIST.
                            Http.HttpGet(token, url.IP+"/ydy-account/userInfo/all",HTTP_GETUSERLIST,handler);
                        }catch (Exception ex){
                            Toast.makeText(BaseApp.getContext(),"服务器错误，请稍候再试",Toast.LENGTH_LONG).show();
                            ex.printStackTrace();
                        }
                    }else if(imageBean.getCode().equals("2002")){
                        // Code 2002 ends the session: all preferences except version are cleared
                        // and MainActivity opens, while this activity stays in the back stack.
                        Intent intent = new Intent(FamilyInfo.this, MainActivity.class);
                        String savedVersion = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", savedVersion);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case HTTP_GETUSERLIST:
                    String ret = (String)msg.obj;
                    BabyInfoList babyInfoList = gson.fromJson(ret,BabyInfoList.class);
                    if (babyInfoList.getCode().equals("1000")){
                        // An empty list opens AddUser, a non-empty one stores the first entry's id
                        // as babyid and opens Mainlogin; both use NEW_TASK with CLEAR_TASK so the
                        // task starts fresh, then this activity finishes.
                        if(babyInfoList.getData().size() == 0){
                            intent1 = new Intent(FamilyInfo.this, AddUser.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent1);
                            finish();
                        }
                        else {
                            editor.putInt("babyid", (babyInfoList.getData().get(0).getId()));
                            editor.commit();
                            intent1 = new Intent(FamilyInfo.this, Mainlogin.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent1);
                            finish();
                        }
                    }else if(babyInfoList.getCode().equals("2002")){
                        Intent intent = new Intent(FamilyInfo.this, MainActivity.class);
                        String savedVersion = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", savedVersion);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // The reply is parsed as BEANFOR401 and acted on only when its code is 2002; any
                // other code is ignored.
                case Enum.NOTOKEN:
                    String body = (String)msg.obj;
                    BEANFOR401 beanfor401 = gson.fromJson(body,BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")){
                        Intent intent = new Intent(FamilyInfo.this, MainActivity.class);
                        String savedVersion = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", savedVersion);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
}
