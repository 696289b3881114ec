/*
 * Lets a signed-in user choose a new username. The confirm button wraps the text in a
 * UsernameChangeBean, attaches the token stored in the "Baby" preferences and passes it to
 * Http.HttpPUT with the update URL, a message code and handler. handler switches on that code on
 * the main thread. A 1000 reply stores the new name locally and closes the screen, while a 2002
 * reply clears the preferences except "version" and returns to MainActivity.
 */
package com.milavex.Accountandpassword;

import android.content.Context;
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
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.ImageBean;
import com.milavex.HTTPBEAN.UsernameChangeBean;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.URLs;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;

import okhttp3.OkHttpClient;

public class UserNameChange extends BaseActivity {
    private EditText username;
    private Button confirm;
    /**
     * Kept as a field so handler saves the same text that was sent; a second tap before the reply
     * overwrites it.
     */
    private String newUsername;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * The handler switches on msg.what: this value selects the reply to the update request, and
     * Enum.NOTOKEN is handled separately.
     */
    public static final int HTTP_MODIFYUSERNAME = 0;

    private ImageView back;

    URLs urLs = new URLs();
    Gson gson = new Gson();
    OkHttpClient client = new OkHttpClient();

    /**
     * Both branches read msg.obj as the raw reply string but parse it into different beans.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            String msg_post = (String) msg.obj;
            switch (msg.what) {
                case HTTP_MODIFYUSERNAME:
                    //将HTTP获得的包反序列化
                    ImageBean imageBean = gson.fromJson(msg_post, ImageBean.class);
                    // The local copy is updated only after the server accepts the change, and no
                    // toast is shown on success.
                    if (imageBean.getCode().equals("1000")) {
                        editor.putString("username", newUsername);
                        editor.commit();
                        finish();
                    } else if (imageBean.getCode().equals("2002")) {
                        Intent intent = new Intent(UserNameChange.this, MainActivity.class);
                        // Same reset as the NOTOKEN branch: keep only "version" ("123" if unset),
                        // clear the rest, return to MainActivity.
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        UserNameChange.this.startActivity(intent);
                        UserNameChange.this.finish();
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // Parsed with BEANFOR401, whose message getter is getMsg; only code 2002 acts
                // here, and other codes are ignored.
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(msg_post, BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(UserNameChange.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        UserNameChange.this.startActivity(intent);
                        UserNameChange.this.finish();
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usernamechange);

        sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        username = findViewById(R.id.username);
        confirm = findViewById(R.id.confirm);
        back = findViewById(R.id.back);

        // Closes the screen without saving anything.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No local check is made, so an empty field is sent as an empty name.
                newUsername = username.getText().toString();
                Log.d("新用户名", newUsername);
                // The catch covers failures raised while the request is built or handed off.
                try {
                    UsernameChangeBean usernameChangeBean = new UsernameChangeBean(newUsername, 5);
                    String json = gson.toJson(usernameChangeBean);
                    // "123" is sent as the token when none is stored.
                    String token = sharedPreferences.getString("token", "123");
                    Http.HttpPUT(token, json, urLs.IP + "/ydy-account/accountInfo/update", HTTP_MODIFYUSERNAME, handler);
                } catch (Exception e) {
                    Context context = BaseApp.getContext();
                    Toast.makeText(context, "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });
    }
}
