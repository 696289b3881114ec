/*
 * Runs the sign-up screen. The user enters a phone number, asks for an SMS verification code,
 * types a password twice and submits. Both requests go out as JSON through Http.HttpPost, and
 * their replies come back to the handler, tagged HTTP_IDENTIFY or HTTP_REGISTER. Four text
 * watchers share the counter flag, which records how many fields have reached their minimum
 * length; the confirm button's colour and its click respond only when all four have. In every
 * handler branch, a reply code of "2002" wipes the saved preferences except "version" and opens
 * MainActivity. onCreate must run initView before setListener, because the listeners use the views
 * and timer that initView creates.
 */
package com.milavex.Accountandpassword;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.milavex.HTTPBEAN.AddUserBean;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.IdendifyCode;
import com.milavex.HTTPBEAN.RegisterInfo;
import com.milavex.HTTPBEAN.Register_Bean;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.URLs;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;
import com.milavex.transform.WordBack;
import com.milavex.transform.WordReplacement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;

public class Register extends BaseActivity implements View.OnClickListener {
    ImageView back;
    private LinearLayout login;
    EditText phone;
    EditText checkid;
    EditText password;
    EditText passwordconfirm;
    TextView checkpress;
    Button confirm;
    LinearLayout cancel;
    ImageView hidepassword;
    ImageView hidepasswordconfirm;
    LinearLayout hidel;
    LinearLayout hidelc;
    private CountDownTimer timer;
    private String phoneNo;
    /**
     * 0 means the password field is masked with WordReplacement and shows the "look" icon; 1 means
     * it uses WordBack and shows "looksee". ifseeconfirm plays the same role for the confirmation
     * field.
     */
    int ifsee = 0;
    int ifseeconfirm = 0;
    /**
     * Number of fields whose length is at or past its threshold: phone 11, code 6, password 6,
     * confirmation 6. Each watcher changes it only when its own field crosses the threshold, so
     * normal typing keeps it between 0 and 4.
     */
    int flag = 0;
    String passwordS;
    String passwordCS;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String check;//验证码
    URLs url = new URLs();
    private RegisterInfo registerInfo;
    private Gson gson;
    //请求注册
    public static final int HTTP_REGISTER = 0x0;
    //请求手机验证码
    public static final int HTTP_IDENTIFY = 0x01;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Handles server replies. msg.what picks the request type, and msg.obj is read as the JSON
     * response text that Gson parses into the bean for that branch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            String result = (String) msg.obj;
            BEANFOR401 beanfor401;
            switch (msg.what) {
                case HTTP_IDENTIFY:
                    AddUserBean addUserBean = gson.fromJson(result, AddUserBean.class);
                    // Code "1000" needs no action, because the countdown and the disabled resend
                    // label were already set up when the code was requested.
                    if (addUserBean.getCode().equals("1000")) {

                    } else if (addUserBean.getCode().equals("2002")) {
                        Intent intent = new Intent(Register.this, MainActivity.class);
                        // Keeps only "version" across the clear, falling back to "123" if it was
                        // never stored, then commits synchronously before MainActivity starts.
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), addUserBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Register.this, addUserBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case HTTP_REGISTER:
                    Log.d("注册回调", result);
                    Register_Bean register_bean = gson.fromJson(result, Register_Bean.class);
                    // "1000" means registration succeeded. The screen then opens MainActivity, and
                    // any other code other than "2002" only shows the server's message.
                    if (register_bean.getCode().equals("1000")) {
                        Intent intent = new Intent(Register.this, MainActivity.class);
                        startActivity(intent);
                        Toast.makeText(Register.this, "注册成功", Toast.LENGTH_LONG).show();
                    } else if (register_bean.getCode().equals("2002")) {
                        Intent intent = new Intent(Register.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(Register.this, register_bean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Register.this, register_bean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;

                // Only code "2002" is acted on here; any other code in this branch is ignored
                // without feedback.
                case Enum.NOTOKEN:
                    beanfor401 = gson.fromJson(result, BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(Register.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }

                    break;

            }
        }
    };

    private void initView() {
        login = findViewById(R.id.login);
        // The handler's "2002" branches clear this "Baby" file through this editor, so initView
        // must run before any reply arrives.
        sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        phone=findViewById(R.id.phone);
        checkid=findViewById(R.id.checkid);
        password=findViewById(R.id.password);
        passwordconfirm=findViewById(R.id.passwordconfirm);
        checkpress=findViewById(R.id.checkpress);
        hidepassword=findViewById(R.id.hidepassword);
        hidepasswordconfirm=findViewById(R.id.hidepasswordconfirm);
        hidel=findViewById(R.id.hidel);
        hidelc=findViewById(R.id.hidelc);
        confirm=findViewById(R.id.confirm);
        cancel=findViewById(R.id.cancel);
        //密码默认隐藏
        password.setTransformationMethod(new WordReplacement());
        passwordconfirm.setTransformationMethod(new WordReplacement());
        back=findViewById(R.id.back);

        gson = new Gson();
        // Counts down 60 s in 1 s steps. Integer division turns 59400 ms left into "59", and
        // onFinish re-enables the label for a resend.
        timer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long currentTime) {
                // 每隔countDownInterval秒会回调一次onTick()方法
                checkpress.setText("还剩" + currentTime / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                checkpress.setText("重新发送");
                checkpress.setEnabled(true);
            }
        };
    }

    private void setListener() {
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //监听手机号的输入
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("flag-", String.valueOf(flag));
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                cancel.setVisibility(View.VISIBLE);
                //判断用户是否输入成功: 号码离开或到达11位时计数, 一次删改多位也算
                int before = charSequence.length() - i2 + i1;
                if (before >= 11 && charSequence.length() < 11) {
                    flag--;
                }
                if (before < 11 && charSequence.length() >= 11) {
                    flag++;
                }
                Log.d("flag-", String.valueOf(flag));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("flag-after", String.valueOf(flag));
                // The two checks are exclusive, so each edit repaints confirm in exactly one of
                // the two colours. The same block appears in all four watchers because any field
                // can complete or break the set.
                if (flag >= 4) {
                    confirm.setBackgroundColor(getResources().getColor(R.color.colorcanpress));
                }
                if (flag < 4) {
                    confirm.setBackgroundColor(getResources().getColor(R.color.colorcantpress));
                }

            }
        });
        checkid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("flag-before", String.valueOf(flag));

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same crossing rule as the phone field, with a threshold of 6: going from 5 to 6
                // characters adds one, and going from 6 to 5 removes it.
                int before = charSequence.length() - i2 + i1;
                if (before >= 6 && charSequence.length() < 6) {
                    flag--;
                }
                if (before < 6 && charSequence.length() >= 6) {
                    flag++;
                }
                Log.d("flag-", String.valueOf(flag));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("flag-after", String.valueOf(flag));
                if (flag >= 4) {
                    confirm.setBackgroundColor(getResources().getColor(R.color.colorcanpress));
                }
                if (flag < 4) {
                    confirm.setBackgroundColor(getResources().getColor(R.color.colorcantpress));
                }
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("flag-before", String.valueOf(flag));
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Threshold 6, so a password of 5 characters never counts toward flag, even though
                // the regex on submit would accept it.
                int before = charSequence.length() - i2 + i1;
                if (before >= 6 && charSequence.length() < 6) {
                    flag--;
                }
                if (before < 6 && charSequence.length() >= 6) {
                    flag++;
                }
                Log.d("flag-", String.valueOf(flag));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("flag-after", String.valueOf(flag));
                if (flag >= 4) {
                    confirm.setBackgroundColor(getResources().getColor(R.color.colorcanpress));
                }
                if (flag < 4) {
                    confirm.setBackgroundColor(getResources().getColor(R.color.colorcantpress));
                }
            }
        });
        passwordconfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("flag-before", String.valueOf(flag));

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Threshold 6, the same rule as the password field.
                int before = charSequence.length() - i2 + i1;
                if (before >= 6 && charSequence.length() < 6) {
                    flag--;
                }
                if (before < 6 && charSequence.length() >= 6) {
                    flag++;
                }
                Log.d("flag-", String.valueOf(flag));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("flag-after", String.valueOf(flag));
                if (flag >= 4) {
                    confirm.setBackgroundColor(getResources().getColor(R.color.colorcanpress));
                }
                if (flag < 4) {
                    confirm.setBackgroundColor(getResources().getColor(R.color.colorcantpress));
                }
            }
        });
        confirm.setOnClickListener(this);
        checkpress.setOnClickListener(this);
        cancel.setOnClickListener(this);
        hidel.setOnClickListener(this);
        hidelc.setOnClickListener(this);
        hidepassword.setOnClickListener(this);
        hidepasswordconfirm.setOnClickListener(this);
        back.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkpress:
                try {
                    phoneNo = phone.getText().toString();

                    phoneNo = phone.getText().toString();
                    // Accepts exactly 11 digits starting with 1. The code request is sent only
                    // when both the length check and the full-string match pass.
                    String regex = "^(1[0-9])\\d{9}$";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(phoneNo);
                    if (phoneNo.length() == 11 && m.matches()) {
                        try {
                            //发送验证码
                            timer.start();
                            checkpress.setEnabled(false);
                            IdendifyCode info = new IdendifyCode(0, phoneNo, 1);
                            String str = gson.toJson(info);
                            Http.HttpPost(null, str, url.IP + "/ydy-plat/msgSend/identityCode", HTTP_IDENTIFY, handler);
                        } catch (Exception e) {
                            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "请输入正确的11位电话号码", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.confirm:
                // Clicks are silently ignored until all four fields have reached their thresholds.
                if (flag == 4) {
                    Log.d("lalalalalla", "点击");
                    passwordS = password.getText().toString();
                    passwordCS = passwordconfirm.getText().toString();
                    check = checkid.getText().toString();
                    phoneNo = phone.getText().toString();
                    String regex = "^(1[0-9])\\d{9}$";
                    // With matches(), the whole password must be 5 to 15 letters or digits.
                    // Combined with the length-6 threshold of flag, submissions carry 6 to 15
                    // characters.
                    String passwordRegex = "[a-zA-Z0-9]{5,15}$";
                    Pattern p = Pattern.compile(regex);
                    Pattern pp = Pattern.compile(passwordRegex);
                    Matcher m = p.matcher(phoneNo);
                    Matcher mm = pp.matcher(passwordS);
                    if (phoneNo.length() == 11 && m.matches()) {
                        if (passwordS.equals(passwordCS) && mm.matches()) {
                            try {
                                //发送注册请求
                                registerInfo = new RegisterInfo("用户_" + phoneNo.substring(7, 11), phoneNo, passwordS, 1, check);
                                String str = gson.toJson(registerInfo);
                                Http.HttpPost(null, str, url.IP + "/ydy-account/accountInfo/register", HTTP_REGISTER, handler);

                            } catch (Exception e) {
                                Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        } else if (!mm.matches()) {
                            Toast.makeText(this, "密码应由数字和字母组成", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "两次输入的密码应相同", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请输入正确的11位电话号码", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.cancel:
                // Clearing fires the phone watcher. With 11 digits present, the previous length is
                // 0 - 0 + 11 = 11, so flag drops by one and confirm is repainted.
                phone.getText().clear(); // 清空时输入监听会减去计过数的手机号
                cancel.setVisibility(View.INVISIBLE);
                break;
            case R.id.hidepassword:

                // Flips between masked and shown and swaps the icon to match. Each flip installs a
                // new transformation instance.
                if (ifsee == 1) {
                    password.setTransformationMethod(new WordReplacement());
                    ifsee = 0;
                    hidepassword.setBackgroundResource(R.mipmap.look);

                } else if (ifsee == 0) {
                    password.setTransformationMethod(new WordBack());
                    ifsee = 1;
                    hidepassword.setBackgroundResource(R.mipmap.looksee);
                }
                break;
            case R.id.hidepasswordconfirm:
                if (ifseeconfirm == 1) {
                    passwordconfirm.setTransformationMethod(new WordReplacement());
                    ifseeconfirm = 0;
                    hidepasswordconfirm.setBackgroundResource(R.mipmap.look);

                } else if (ifseeconfirm == 0) {
                    passwordconfirm.setTransformationMethod(new WordBack());
                    ifseeconfirm = 1;
                    hidepasswordconfirm.setBackgroundResource(R.mipmap.looksee);
                }
                break;
            case R.id.hidel:
                // Same toggle as the icon itself, so tapping either the icon or its surrounding
                // layout changes the password field.
                if (ifsee == 1) {
                    password.setTransformationMethod(new WordReplacement());
                    ifsee = 0;
                    hidepassword.setBackgroundResource(R.mipmap.look);

                } else if (ifsee == 0) {
                    password.setTransformationMethod(new WordBack());
                    ifsee = 1;
                    hidepassword.setBackgroundResource(R.mipmap.looksee);
                }
                break;
            case R.id.hidelc:
                // Mirrors the hidepasswordconfirm toggle for the area around the confirmation
                // icon.
                if (ifseeconfirm == 1) {
                    passwordconfirm.setTransformationMethod(new WordReplacement());
                    ifseeconfirm = 0;
                    hidepasswordconfirm.setBackgroundResource(R.mipmap.look);

                } else if (ifseeconfirm == 0) {
                    passwordconfirm.setTransformationMethod(new WordBack());
                    ifseeconfirm = 1;
                    hidepasswordconfirm.setBackgroundResource(R.mipmap.looksee);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        HideStatBar hideStatBar = new HideStatBar();
        hideStatBar.hide(this);
        // The layout must be set before initView, because initView's findViewById calls look up
        // views in it.
        setContentView(R.layout.register);
        initView();
        setListener();
    }

}
