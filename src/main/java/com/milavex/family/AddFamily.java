/*
 * Runs the screen where a signed-in user types a family group identifier and joins that group. A
 * confirm click posts the typed text to the join endpoint through Http.HttpPost, passing the
 * handler and a message code. On a "1000" reply with a nonzero family id, the handler stores the
 * id and chains a second post for the group's user list. That second reply stores the first user's
 * id and the user count, then opens Loading. Both requests share the token and the "Baby"
 * preferences editor set up in onCreate, so onCreate must run before either click listener fires.
 */
package com.milavex.family;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.AddFamilyResultBean;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.CloudBean;
import com.milavex.HTTPBEAN.CloudTBean;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.JoinFamily;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.baby.Loading;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

import okhttp3.OkHttpClient;

public class AddFamily extends BaseActivity {
    private ImageView back;
    private Button confirm;
    private URLs url;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Intent intent;
    private OkHttpClient client = new OkHttpClient();
    Gson gson = new Gson();
    EditText number;
    Intent get;
    /**
     * Read once in onCreate from the "Baby" preferences and sent with both the join post and the
     * follow-up user-list post.
     */
    String token;
    //请求获取用户列表
    public final static int HTTP_GETUSERLIST = 1;
    //请求加入家庭组
    public final static int HTTP_JOINFAMILY = 0;

    /**
     * Built with no Looper while the activity is being constructed, so it is bound to the main
     * thread, and the Toasts and startActivity calls inside run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HTTP_JOINFAMILY:
                    CloudTBean cloudTBean;
                    String ret = (String) msg.obj;
                    AddFamilyResultBean addFamilyResultBean = gson.fromJson(ret, AddFamilyResultBean.class);
                    // Only a "1000" reply carrying a nonzero id moves forward. A data value of 0
                    // stores nothing and sends no second request, so the user stays on this
                    // screen.
                    if (addFamilyResultBean.getCode().equals("1000")) {
                        if (addFamilyResultBean.getData() != 0) {
                            editor.putInt("familyid", addFamilyResultBean.getData());
                            editor.commit();

                            try {
                                int familyid = addFamilyResultBean.getData();
                                cloudTBean = new CloudTBean(familyid);
                                String json = gson.toJson(cloudTBean);
                                // Chains the second request, whose reply comes back into this same
                                // handler under HTTP_GETUSERLIST. The family id just committed is
                                // the one sent in the CloudTBean body.
                                Http.HttpPost(token, json, url.IP + "/ydy-account/familyGroup/account/users", HTTP_GETUSERLIST, handler);
                            } catch (Exception e) {
                                //在此Toast服务器错误吧
                                Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候再试", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    } else if (addFamilyResultBean.getCode().equals("2002")) {
                        Toast.makeText(BaseApp.getContext(), addFamilyResultBean.getMessage(), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(AddFamily.this, MainActivity.class);
                        // The version is read before clear() because clear() drops every key.
                        // Editor.commit applies clear() before the puts whatever the call order,
                        // so after the commit only "version" survives, e.g. token and familyid are
                        // gone.
                        String version1 = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version1);
                        editor.commit();
                        startActivity(intent);
                    } else {
                        Toast.makeText(BaseApp.getContext(), addFamilyResultBean.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    break;
                case HTTP_GETUSERLIST:

                    String s = (String) msg.obj;
                    CloudBean cloudBean = gson.fromJson(s, CloudBean.class);
                    if (cloudBean.getCode().equals("1000")) {
                        // The ternary guards an empty list. With no users, babyid is 0 and usernum
                        // is 0. With three users whose first id is 17, babyid is 17 and usernum is
                        // 3.
                        int babyid = cloudBean.getData().isEmpty() ? 0 : cloudBean.getData().get(0).getId();
                        editor.putInt("babyid", babyid);
                        editor.putInt("usernum", cloudBean.getData().size());
                        editor.commit();
                        Intent intent = new Intent(AddFamily.this, Loading.class);
                        startActivity(intent);
                        // Removes the join screen from the back stack, so Back from Loading does
                        // not land here again.
                        finish();
                    } else if (cloudBean.getCode().equals("2002")) {
                        Toast.makeText(BaseApp.getContext(), cloudBean.getMessage(), Toast.LENGTH_LONG).show();
                        intent = new Intent(AddFamily.this, MainActivity.class);
                        String version1 = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version1);
                        editor.commit();
                        startActivity(intent);
                    } else {
                        Toast.makeText(BaseApp.getContext(), cloudBean.getMessage(), Toast.LENGTH_LONG).show();

                    }
                    break;
                case Enum.NOTOKEN:
                    // This reuses the ret variable declared in the HTTP_JOINFAMILY case, which is
                    // in scope because all cases share one switch block. It is assigned afresh
                    // here.
                    ret = (String) msg.obj;
                    BEANFOR401 beanfor401 = gson.fromJson(ret, BEANFOR401.class);
                    // Codes other than "2002" under NOTOKEN are ignored without any message to the
                    // user.
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(AddFamily.this, MainActivity.class);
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
    String groupUsername;

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time, so an empty field is still wrapped in a
                // JoinFamily and posted.
                groupUsername = number.getText().toString();
                Log.d("bbbbbbbb", groupUsername);
                try {
                    JoinFamily joinFamily = new JoinFamily(groupUsername);
                    String json = gson.toJson(joinFamily);

                    // The reply is delivered back to handler under HTTP_JOINFAMILY, which starts
                    // the chain above.
                    Http.HttpPost(token, json, url.IP + "/ydy-account/familyGroup/join", HTTP_JOINFAMILY, handler);
                } catch (Exception e) {
                    //在此Toast服务器错误吧
                    Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候再试", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.addfamily);
        NotificationSinger.isNetConnect(this);
        number = (EditText) findViewById(R.id.number);
        confirm = (Button) findViewById(R.id.confirm);
        get = getIntent();
        url = new URLs();
        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "123");
        editor = sharedPreferences.edit();
        back = (ImageView) findViewById(R.id.back);
        // Must come after the findViewById calls and the preference setup, because the listeners
        // dereference back, confirm, number, token and url.
        setListener();

    }
}
