/*
 * Lets a signed-in user change the account password on an Android screen. A tap on confirm reads
 * the three fields and checks the old text against the digest kept under "passwordString" in the
 * "Baby" preferences. It also requires the new text to equal its confirmation and to fit a 5 to 15
 * character letters-and-digits pattern, then sends a JSON PUT through Http.HttpPUT with the stored
 * token and the handler. The handler parses replies by msg.what: code "1000" stores the new digest
 * and closes, while "2002" wipes the preferences except "version" and opens MainActivity. Six tap
 * targets toggle masking through one shared flag.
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
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.ImageBean;
import com.milavex.HTTPBEAN.ModifyPasswordInfo;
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

/**
 * Acts as the single click listener for all eight views registered in setListener, with onClick
 * dispatching on the view id.
 */
public class changepassowrd extends BaseActivity implements View.OnClickListener {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    ImageView back;

    Button confirm;
    Intent get;

    // shared show/hide state for all password fields
    int ifsee=0;
    EditText password,passwordconfirm;
    ImageView hide,hideconfirm;
    /**
     * passwordS is kept as a field because the handler digests it after the reply arrives; it
     * holds the text read at the last confirm tap.
     */
    String passwordS,passwordCS;
    URLs url=new URLs();
    /**
     * Base address taken from a fresh URLs instance; each endpoint path below is appended to it.
     */
    public final String IP=url.IP;
    public final  String RegisterURL="/ydy-account/accountInfo/register";
    public final  String LoginURL="/ydy-account/accountInfo/login";
    public final  String ModifyPasswordURL="/ydy-account/accountInfo/update";
    public final  String  ResetURL="/ydy-account/accountInfo/forget/reset";
    Gson gson=new Gson();

    private SharedPreferences sharedPreferences;
    /**
     * One editor, made in initView, serves every preference write on this screen, and each write
     * is saved with commit.
     */
    private SharedPreferences.Editor editor;
    private EditText oldpassword;
    private ImageView oldhide;
    private String passwordold;
    private LinearLayout hidel,hidelo,hidelc;
    /**
     * Sent with the PUT request built in onClick.
     */
    private String token;

    /**
     * Built with the no-argument Handler constructor while the activity is created, so it binds to
     * that thread's looper, the main thread for an activity, and handleMessage may touch views and
     * show toasts. msg.obj must be the raw reply body as a String.
     */
    Handler handler = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            String respBody = (String) msg.obj;
            switch (msg.what) {
                case 0:

                    ImageBean imageBean = gson.fromJson(respBody, ImageBean.class);
                    // Only the exact text "1000" counts as success; the code is compared as a
                    // string, not a number.
                    if (imageBean.getCode().equals("1000")) {
                        // Stores the digest of the new password, so the next change on this device
                        // checks its old text against this value at the confirm step.
                        editor.putString("passwordString",MainActivity.digest(passwordS));
                        editor.commit();
                        finish();
                        Toast.makeText(BaseApp.getContext(), "密码修改成功", Toast.LENGTH_LONG).show();
                    }else if (imageBean.getCode().equals("2002")){
                        Intent intent1=new Intent(changepassowrd.this,MainActivity.class);
                        // Keeps the saved version across the wipe, falling back to "123" if none
                        // was stored.
                        String Version = sharedPreferences.getString("version", "123");
                        // Editor.clear is applied before any puts when committed, whatever the
                        // call order, so the version put back next survives while the token and
                        // password digest are removed.
                        editor.clear();
                        editor.putString("version", Version);
                        editor.commit();
                        // Unlike the NOTOKEN branch, this one does not call finish, so this screen
                        // stays on the back stack under MainActivity.
                        startActivity(intent1);
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();

                    }
                    break;

                // Only reply code "2002" is acted on here; any other code in this message is
                // dropped without a toast.
                case Enum.NOTOKEN:

                    BEANFOR401 beanfor401=gson.fromJson(respBody,BEANFOR401.class);
                    if(beanfor401.getCode().equals("2002"))
                    {
                        Intent intent1=new Intent(changepassowrd.this,MainActivity.class);
                        String Version = sharedPreferences.getString("version", "123");

                        editor.clear();
                        editor.putString("version", Version);
                        editor.commit();
                        startActivity(intent1);
                        finish();
                        Toast.makeText(BaseApp.getContext(),beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.changepassword);
        // initView must run before setListener and the masking calls below, because they all use
        // the views it looks up.
        initView();
        setListener();
        password.setTransformationMethod(new WordReplacement());//设置文本框默认是不可见密码
        passwordconfirm.setTransformationMethod(new WordReplacement());
        oldpassword.setTransformationMethod(new WordReplacement());
    }

    private void initView() {
        oldpassword=findViewById(R.id.passwordold);
        password = (EditText) findViewById(R.id.password);
        passwordconfirm = (EditText)findViewById(R.id.passwordconfirm);
        confirm=findViewById(R.id.confirm);
        oldhide=findViewById(R.id.hideold);
        hidel=findViewById(R.id.hidel);
        hidelo=findViewById(R.id.hidelo);
        hidelc=findViewById(R.id.hidelc);
        hide = (ImageView) findViewById(R.id.hide);
        hideconfirm = (ImageView) findViewById(R.id.hideconfirm);

        //SharedPreferences
        sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);
        // Editor over the "Baby" preferences, which hold the token, the "passwordString" digest
        // and the "version" value used on this screen.
        editor = sharedPreferences.edit();
        back=findViewById(R.id.back);

        get=getIntent();
        // Read once here, so a token saved after this screen opens is not picked up; the value
        // falls back to "123" when the key is absent.
        token=sharedPreferences.getString("token","123");

    }

    private void setListener() {
        hidelo.setOnClickListener(this);
        hidel.setOnClickListener(this);
        hidelc.setOnClickListener(this);
        oldhide.setOnClickListener(this);
        hide.setOnClickListener(this);
        hideconfirm.setOnClickListener(this);
        back.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.confirm:
                passwordold=oldpassword.getText().toString();
                passwordS=password.getText().toString();
                passwordCS=passwordconfirm.getText().toString();
                // matches() needs the whole text to fit: "abc12" passes, "abc1" is too short, a
                // 16-character text is too long, and "abc_12" fails on the underscore, since only
                // ASCII letters and digits count.
                Pattern passwordPattern = Pattern.compile("[a-zA-Z0-9]{5,15}$");
                Matcher passwordMatcher = passwordPattern.matcher(passwordS);

                // All three checks must hold before anything is sent; the old text is digested
                // with MainActivity.digest and compared to the stored digest, which defaults to
                // "123" when none is kept.
                if(passwordS.equals(passwordCS)&&MainActivity.digest(passwordold).equals(sharedPreferences.getString("passwordString", "123"))&&passwordMatcher.matches())
                {
                    try {
                        // Carries the old and new plain text together with the two fixed numbers 4
                        // and 1.
                        ModifyPasswordInfo modifyPasswordInfo=new ModifyPasswordInfo(passwordold,passwordS,4,1);

                        String bodyNew = gson.toJson(modifyPasswordInfo);
                        // Targets IP plus the update path with the token read in initView; the 0
                        // passed here matches the handler's case 0, which reads the update reply.
                        Http.HttpPUT(token,bodyNew,IP+ModifyPasswordURL,0,handler);
                    }
                    catch (Exception e)
                    {
                        // Covers exceptions thrown while building the body or inside the HttpPUT
                        // call itself; error codes in the server's reply are dealt with in the
                        // handler instead.
                        Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候再试", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }else {


                    // Only the first failing check is reported, in the order old password,
                    // pattern, confirmation; for example, a wrong old password with a mismatched
                    // confirmation shows only the old-password toast.
                    if (!(MainActivity.digest(passwordold).equals(sharedPreferences.getString("passwordString", "123")))){
                        Log.d("旧密码错误","错误");
                        Toast.makeText(this,"旧密码错误",Toast.LENGTH_LONG).show();
                    }
                    else if (!passwordMatcher.matches()){
                        Toast.makeText(this,"密码应由数字和字母组成",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(this,"请两次输入相同的密码",Toast.LENGTH_LONG).show();
                    }
                }

                break;


            case R.id.hideold:
                // The branch follows the shared ifsee value, so it reflects the last toggle on any
                // of the three fields: 1 means that toggle revealed text with WordBack and the
                // looksee icon, 0 means it masked with WordReplacement and the look icon.
                if (ifsee == 1) {
                    oldpassword.setTransformationMethod(new WordReplacement());
                    ifsee = 0;
                    oldhide.setBackgroundResource(R.mipmap.look);
                } else if (ifsee == 0) {
                    oldpassword.setTransformationMethod(new WordBack());
                    ifsee = 1;
                    oldhide.setBackgroundResource(R.mipmap.looksee);
                }

                break;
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
            case R.id.hideconfirm:
                if (ifsee == 1) {
                    passwordconfirm.setTransformationMethod(new WordReplacement());
                    ifsee = 0;
                    hideconfirm.setBackgroundResource(R.mipmap.look);
                } else if (ifsee == 0) {
                    passwordconfirm.setTransformationMethod(new WordBack());
                    ifsee = 1;
                    hideconfirm.setBackgroundResource(R.mipmap.looksee);
                }

                break;

            // The row layouts hidelo, hidel and hidelc repeat the toggles of the icons oldhide,
            // hide and hideconfirm, so a tap on the row or on its icon has the same effect.
            case R.id.hidelo:
                if (ifsee == 1) {
                    oldpassword.setTransformationMethod(new WordReplacement());
                    ifsee = 0;
                    oldhide.setBackgroundResource(R.mipmap.look);
                } else if (ifsee == 0) {
                    oldpassword.setTransformationMethod(new WordBack());
                    ifsee = 1;
                    oldhide.setBackgroundResource(R.mipmap.looksee);
                }

                break;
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
            case R.id.hidelc:
                if (ifsee == 1) {
                    passwordconfirm.setTransformationMethod(new WordReplacement());
                    ifsee = 0;
                    hideconfirm.setBackgroundResource(R.mipmap.look);
                } else if (ifsee == 0) {
                    passwordconfirm.setTransformationMethod(new WordBack());
                    ifsee = 1;
                    hideconfirm.setBackgroundResource(R.mipmap.looksee);
                }

                break;
            // Closes the screen without sending anything; typed text is discarded.
            case R.id.back:
                finish();
                break;
        }
    }
}
