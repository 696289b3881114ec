/*
 * Lets a user who forgot the password ask the server to send an identity code to a phone number,
 * and then passes that number and the typed code on to SetPassword. A tap on the resend label
 * checks the number, starts a 60-second countdown and posts the request. handler1 reads the reply
 * on the main thread. The countdown re-enables the label when it ends. The "Baby" preferences are
 * shared with MainActivity: a "2002" reply clears them, keeping only "version", and sends the user
 * back to the login screen.
 */
package com.milavex.Accountandpassword;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.milavex.HTTPBEAN.AddUserBean;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.IdendifyCode;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.URLs;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Forget extends BaseActivity implements View.OnClickListener {

    EditText phone;
    EditText checkid;
    TextView checkpress;
    ImageView back;
    Button confirm;
    private Intent intent;
    Gson gson=new Gson();
    private SharedPreferences sharedPreferences;
    URLs url=new URLs();
    private SharedPreferences.Editor editor;

    String phoneS;
    String checkidS;
    private CountDownTimer timer;

    private void initView()
    {
        phone=findViewById(R.id.phone);
        checkid=findViewById(R.id.checkid);
        checkpress=findViewById(R.id.checkpress);
        confirm=findViewById(R.id.confirm);
        back=findViewById(R.id.back);
        // Same preference file MainActivity reads its saved login state from, so clearing it here
        // also stops that screen's automatic login.
        sharedPreferences = getSharedPreferences("Baby",MODE_PRIVATE);
        editor=sharedPreferences.edit();
    }
    private void setListener()
    {
        back.setOnClickListener(this);
        confirm.setOnClickListener(this);
        checkpress.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                intent = new Intent(Forget.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.checkpress:
                phoneS = phone.getText().toString();
                // Accepts a 1, any digit, then nine more digits. For example, "13812345678"
                // passes, while "23812345678" or a 10-digit entry is rejected.
                Pattern p = Pattern.compile("^(1[0-9])\\d{9}$");
                Matcher m = p.matcher(phoneS);
                if (phoneS.length()==11&&m.matches()) {
                    // timer is built in onCreate, so it already exists by the time any click
                    // arrives. Starting it drives the label text until onFinish.
                    timer.start();
                    try {
                        IdendifyCode idendifyCode = new IdendifyCode(1,phoneS,1);
                        String s = gson.toJson(idendifyCode);
                        // The 0 here is the message code that handler1 switches on in its first
                        // case, where the reply is parsed as AddUserBean.
                        Http.HttpPost(null, s, url.IP + "/ydy-plat/msgSend/identityCode", 0, handler1);
                    } catch (Exception e) {
                        Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候再试", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    // Runs even when the post threw. The label then stays disabled until the
                    // countdown's onFinish re-enables it.
                    checkpress.setEnabled(false);
                }
                else
                {
                    Toast.makeText(this, "请输入正确的11位电话号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.confirm:
                phoneS=phone.getText().toString();
                checkidS=checkid.getText().toString();
                // The code is not checked on this screen; SetPassword receives both strings under
                // the extras "phone" and "checkid".
                intent=new Intent(Forget.this,SetPassword.class);
                intent.putExtra("phone",phoneS);
                intent.putExtra("checkid",checkidS);
                startActivity(intent);
                break;
        }
    }

    /**
     * Built with no looper argument while the activity is constructed, so replies are handled on
     * the main thread and can show toasts and start activities.
     */
    Handler handler1 = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            String str = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    AddUserBean userBean = gson.fromJson(str, AddUserBean.class);
                    // On "1000" nothing else happens, and the countdown keeps running.
                    if (userBean.getCode().equals("1000")) {
                    }
                    else if (userBean.getCode().equals("2002")) {
                        Intent intent = new Intent(Forget.this, MainActivity.class);
                        // "version" is read before clear() and written back, so it survives the
                        // wipe; "123" is used when it was never stored.
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();

                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), userBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), userBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;

                // Replies sent under this code carry their text under getMsg, so they are parsed
                // as BEANFOR401 instead of AddUserBean.
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401=gson.fromJson(str,BEANFOR401.class);
                    if(beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(Forget.this, MainActivity.class);
                        String version = sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();

                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideStatBar hideStatBar = new HideStatBar();
        hideStatBar.hide(this);


        setContentView(R.layout.forget);
        initView();
        setListener();
        // 60000 ms in 1000 ms steps: with 42000 ms left the label reads 42 seconds. onFinish
        // restores the resend text and the click.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                checkpress.setText("还剩" + millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                checkpress.setText("重新发送");
                checkpress.setEnabled(true);
            }
        };
    }
}
