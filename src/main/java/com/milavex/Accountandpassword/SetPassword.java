/*
 * Lets a user set a new password after the recovery step. Two masked fields each have an eye icon
 * that toggles plain text, and the confirm button validates both entries before sending them with
 * the phone number and check id from the launching intent. The request goes out asynchronously
 * with OkHttp, and its callback runs off the main thread. The callback forwards the reply through
 * one of two handlers, which read the server code and either move to MainActivity or show a toast.
 * The "Baby" preferences are written only when the server answers 2002.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.milavex.HTTPBEAN.AddUserBean;
import com.milavex.HTTPBEAN.ResetPasswordInfo;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;
import com.milavex.transform.WordBack;
import com.milavex.transform.WordReplacement;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

public class SetPassword extends BaseActivity implements View.OnClickListener {
    // 密码输入框是否明文显示：0 隐藏，1 显示
    int ifsee = 0;
    // 确认密码输入框是否明文显示：0 隐藏，1 显示
    int ifseeconfirm = 0;
    /**
     * Raw text of both fields, captured again on each confirm click.
     */
    String passwordS, passwordCS;
    //初始化发送POST的接口 JSON格式
    private final OkHttpClient client = new OkHttpClient();
    //服务器URL接口
    URLs url = new URLs();
    /**
     * Read from url while the object is built, so url must stay declared above this field because
     * field initializers run in order.
     */
    public final String IP = url.IP;
    EditText password, passwordconfirm;
    Button confirm;
    /**
     * The launching intent, kept so phone and checkid can be read when confirm is pressed.
     */
    private Intent intent;
    private String phone;
    private String checkid;
    ImageView back;
    ImageView hide, hideconfirm;
    LinearLayout hidel, hidelc;
    private SharedPreferences sharedPreferences;
    /**
     * Editor over the same "Baby" file, used only in the 2002 branch of handler.
     */
    private SharedPreferences.Editor editor;

    /**
     * Must run after setContentView, since findViewById returns null before a layout is set.
     */
    private void initView() {
        sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        password = findViewById(R.id.password);
        passwordconfirm = findViewById(R.id.passwordconfirm);
        confirm = findViewById(R.id.confirm);
        hide = findViewById(R.id.hide);
        hideconfirm = findViewById(R.id.hideconfirm);
        back = findViewById(R.id.back);
        hidel = findViewById(R.id.hidel);
        hidelc = findViewById(R.id.hidelc);
        intent = getIntent();


    }

    /**
     * hidel and hidelc wrap the two eye icons; they are registered as well so that a tap on the
     * container or on the icon has the same effect in onClick.
     */
    private void setListener() {
        hidel.setOnClickListener(this);
        hidelc.setOnClickListener(this);
        hide.setOnClickListener(this);
        hideconfirm.setOnClickListener(this);
        back.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All six registered views arrive here and are told apart by id.
        switch (v.getId()) {
            // Flips between masked (WordReplacement, look icon) and plain (WordBack, looksee
            // icon); ifsee must stay in step with the field, which onCreate leaves masked while
            // ifsee starts at 0.
            case R.id.hide:
                if (ifsee == 1) {
                    password.setTransformationMethod(new WordReplacement());
                    ifsee = 0;
                    hide.setBackgroundResource(R.mipmap.look);
                } else if (ifsee == 0) {
                    password.setTransformationMethod(new WordBack());
                    ifsee = 1;
                    hide.setBackgroundResource(R.mipmap.looksee);
                }
                break;
            // Same toggle as R.id.hide, reached from the surrounding layout, and it also updates
            // the hide icon.
            case R.id.hidel:
                if (ifsee == 1) {
                    password.setTransformationMethod(new WordReplacement());
                    ifsee = 0;
                    hide.setBackgroundResource(R.mipmap.look);
                } else if (ifsee == 0) {
                    password.setTransformationMethod(new WordBack());
                    ifsee = 1;
                    hide.setBackgroundResource(R.mipmap.looksee);
                }
                break;
            // Same toggle for the confirm field, tracked separately in ifseeconfirm.
            case R.id.hideconfirm:
                if (ifseeconfirm == 1) {
                    passwordconfirm.setTransformationMethod(new WordReplacement());
                    ifseeconfirm = 0;
                    hideconfirm.setBackgroundResource(R.mipmap.look);
                } else if (ifseeconfirm == 0) {
                    passwordconfirm.setTransformationMethod(new WordBack());
                    ifseeconfirm = 1;
                    hideconfirm.setBackgroundResource(R.mipmap.looksee);
                }
                break;
            case R.id.hidelc:
                if (ifseeconfirm == 1) {
                    passwordconfirm.setTransformationMethod(new WordReplacement());
                    ifseeconfirm = 0;
                    hideconfirm.setBackgroundResource(R.mipmap.look);
                } else if (ifseeconfirm == 0) {
                    passwordconfirm.setTransformationMethod(new WordBack());
                    ifseeconfirm = 1;
                    hideconfirm.setBackgroundResource(R.mipmap.looksee);
                }
                break;
            // Opens the Forget screen explicitly and then closes this one.
            case R.id.back:
                Intent forgetIntent = new Intent(this, Forget.class);
                startActivity(forgetIntent);
                finish();
                break;
            case R.id.confirm:
                // Extras are read here on every confirm press, not in initView.
                passwordS = password.getText().toString();
                passwordCS = passwordconfirm.getText().toString();
                phone = intent.getStringExtra("phone");
                checkid = intent.getStringExtra("checkid");

                // With matches() the whole input must be 5 to 15 ASCII letters or digits. For
                // example "abc12" passes, "ab1" is too short and "abc_12" fails on the underscore.
                Pattern pattern = Pattern.compile("[a-zA-Z0-9]{5,15}$");
                Matcher matcher = pattern.matcher(passwordS);

                Log.d("before", checkid);
                // The format check wins over the equality check: both fields holding "ab" give the
                // format toast, while "abc123" and "abc124" give the mismatch toast. Only passing
                // both checks sends the request.
                if (passwordS.equals(passwordCS) && matcher.matches()) {
                    try {
                        // Only the enqueue happens in this call, because network failures arrive
                        // later in onFailure, so this catch covers errors raised while the request
                        // is built.
                        resetPassword(passwordS, 1, checkid, phone);

                    } catch (Exception e) {
                        Context context = BaseApp.getContext();
                        Toast.makeText(context, "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } else if (!matcher.matches()) {
                    Toast.makeText(this, "密码应由数字和字母组成", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "请两次输入相同的密码", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideStatBar hideStatBar = new HideStatBar();
        hideStatBar.hide(this);
        setContentView(R.layout.setpassword);

        initView();

        setListener();

        // Both fields start masked, matching the initial value 0 of ifsee and ifseeconfirm.
        password.setTransformationMethod(new WordReplacement());
        passwordconfirm.setTransformationMethod(new WordReplacement());

    }

    //json实体
    Gson gson = new Gson();

    /**
     * Serializes the new password, check id, phone and flag to JSON and sends them as a PUT to the
     * reset endpoint. It returns at once, and the outcome arrives later through the callback.
     */
    public void resetPassword(final String password, int flag, String checkId, String phone) {
        ResetPasswordInfo resetPasswordInfo = new ResetPasswordInfo(password, checkId, phone, flag);

        //将重置密码信息转化为json数据格式
        String json = gson.toJson(resetPasswordInfo);
        //声明json数据格式
        RequestBody body = RequestBody.create(URLs.JSON, json);
        //创建request请求命令，发送POST到该ip地址
        Request.Builder aBuilder = new Request.Builder();
        //设置POST请求的目标
        Request request = aBuilder.url(IP + "/ydy-account/accountInfo/forget/reset").put(body).build();
        //发送请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
            }

            //连接成功时动作
            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) throws IOException {
                //将服务器返回的json信息赋值
                String repstring = response.body().string();
                // The body is read in full before the status is checked, so it is logged whatever
                // the status.
                Log.d("忘记密码", repstring);
                //向handler发送消息
                Message msg = handler.obtainMessage();
                //将HTTP返回信息传递给处理信息
                msg.obj = repstring;
                //http连接成功返回200
                int code = response.code();
                // A 200 hands the body to handler on the main thread, where toasts and activity
                // changes are allowed; any other status sends an empty message to handlerError
                // instead.
                if (code == 200) {
                    //消息触发
                    handler.sendMessage(msg);
                } else {
                    Message errorMsg = handlerError.obtainMessage();
                    handlerError.sendMessage(errorMsg);
                }

            }
        });
    }

    /**
     * Created while the activity is built, so its messages run on the main thread. It ignores the
     * message content and shows the shared toast from NotificationSinger.
     */
    Handler handlerError = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };

    /**
     * Receives the body of a 200 reply on the main thread and branches on the server code string.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            //将HTTP返回的信息赋给msg_post
            String msg_post = (String) msg.obj;
            //将HTTP获得的包反序列化
            AddUserBean addUserBean = gson.fromJson(msg_post, AddUserBean.class);

            // 1000 means the reset succeeded, so the user is sent to MainActivity and this screen
            // closes.
            if (addUserBean.getCode().equals("1000")) {
                Intent intent = new Intent(SetPassword.this, MainActivity.class);
                SetPassword.this.startActivity(intent);
                SetPassword.this.finish();
                Toast.makeText(BaseApp.getContext(), "修改成功", Toast.LENGTH_LONG).show();
            } else if (addUserBean.getCode().equals("2002")) {
                Intent intent = new Intent(SetPassword.this, MainActivity.class);
                // 2002 wipes every saved preference except "version", which is read first and
                // written back ("123" if it was never set), then returns to MainActivity showing
                // the server message.
                String version = sharedPreferences.getString("version", "123");
                editor.clear();
                editor.putString("version", version);
                editor.commit();
                SetPassword.this.startActivity(intent);
                SetPassword.this.finish();
                Toast.makeText(BaseApp.getContext(), addUserBean.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                // Any other code keeps the user on this screen and shows the server message.
                Toast.makeText(BaseApp.getContext(), addUserBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

}
