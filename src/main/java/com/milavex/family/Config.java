/*
 * Shows the account settings screen. Its labels are filled from the "Baby" shared preferences, and
 * each row leads to another screen: name change, password, reminder timing, create or join a
 * family, or the service and privacy web pages. Most rows share one onClick switch keyed by view
 * id, while the two document rows use their own listeners that open WebActivity with a title and
 * URL. The logout button asks for confirmation, then wipes the preferences except the stored
 * version and returns to MainActivity. initView runs again on every onResume, so values changed by
 * the screens opened from here are shown on return.
 */
package com.milavex.family;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.milavex.Accountandpassword.MainActivity;
import com.milavex.Accountandpassword.UserNameChange;
import com.milavex.Accountandpassword.changepassowrd;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.baby.Mainlogin;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.base.WebActivity;
import com.milavex.config.WarnRoundTime;
import com.milavex.statbar.HideStatBar;

public class Config extends BaseActivity implements View.OnClickListener {

    private TextView accountNo;
    private TextView username;
    private Button backto;
    private ImageView back;
    private ConstraintLayout changepassword;
    private ConstraintLayout createfamily, addfamily, iusername,userfile,privacyfile,warnroundtime;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private String token;
    private TextView currentversion;
    private Dialog dialog;
    private AlertDialog.Builder builder;
    private Intent intent;
    Intent get;
    private String version;

    /**
     * Called from onCreate and again from onResume. Re-reading the preferences here refreshes the
     * username, phone and version labels after a child screen changes them, and it also replaces
     * the editor and the cached token.
     */
    private void initView() {
        userfile = (ConstraintLayout) findViewById(R.id.userfile);
        privacyfile=(ConstraintLayout) findViewById(R.id.privacyfile);
        warnroundtime=(ConstraintLayout) findViewById(R.id.warnroundtime);
        iusername = (ConstraintLayout) findViewById(R.id.Iusername);
        accountNo = (TextView) findViewById(R.id.accountNo);
        username = (TextView) findViewById(R.id.username);
        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        changepassword = (ConstraintLayout) findViewById(R.id.changepassword);
        createfamily = (ConstraintLayout) findViewById(R.id.createfamily);
        addfamily = (ConstraintLayout) findViewById(R.id.addfamily);
        backto = (Button) findViewById(R.id.backto);
        back = (ImageView) findViewById(R.id.back);
        get = getIntent();
        // Kept in a field so the logout confirmation can write it back after clearing everything
        // else.
        version = sharedPreferences.getString("version", "123");
        currentversion = (TextView) findViewById(R.id.currentversion);
        currentversion.setText(version);
        token = sharedPreferences.getString("token", "123");
        accountNo.setText(sharedPreferences.getString("phoneString", "123"));
        username.setText(sharedPreferences.getString("username", "123"));

    }

    /**
     * Views registered with this go to the shared onClick switch. The two document rows get
     * anonymous listeners instead, so they have no case there.
     */
    private void setListener() {
        username.setOnClickListener(this);
        changepassword.setOnClickListener(this);
        createfamily.setOnClickListener(this);
        addfamily.setOnClickListener(this);
        backto.setOnClickListener(this);
        back.setOnClickListener(this);
        iusername.setOnClickListener(this);
        warnroundtime.setOnClickListener(this);
        userfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(Config.this, WebActivity.class);
                //把需要传递的参数放到bundle中
                it.putExtra("title", "服务协议");
                // Each page URL is the PageIP base plus a fixed file name, and WebActivity
                // receives it as the "url" extra beside the "title" extra.
                it.putExtra("url", new URLs().PageIP + "/fwxy.html");
                Config.this.startActivity(it);
            }
        });
        privacyfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(Config.this, WebActivity.class);
                //把需要传递的参数放到bundle中
                it.putExtra("title", "隐私政策");
                it.putExtra("url", new URLs().PageIP + "/ysxy.html");
                Config.this.startActivity(it);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.config);
        NotificationSinger.isNetConnect(this);
        initView();
        setListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Opens Mainlogin explicitly rather than relying on the back stack, then finishes
                // this screen.
                intent = new Intent(Config.this, Mainlogin.class);
                startActivity(intent);
                finish();
                break;
            case R.id.Iusername:
                intent = new Intent(Config.this, UserNameChange.class);
                // commit writes synchronously, so the stored value is in place before the next
                // screen starts.
                editor.putInt("ifhas", 0);
                editor.commit();
                startActivity(intent);
                break;
            case R.id.changepassword:
                intent = new Intent(Config.this, changepassowrd.class);
                startActivity(intent);
                break;
            case R.id.warnroundtime:
                intent = new Intent(Config.this, WarnRoundTime.class);
                startActivity(intent);
                break;
            case R.id.createfamily:
                intent = new Intent(Config.this, CreateFamily.class);
                startActivity(intent);
                // The family screens finish Config, so after creating or joining a family the user
                // does not return to this settings screen with Back.
                finish();
                break;
            case R.id.addfamily:
                intent = new Intent(Config.this, AddFamily.class);
                intent.putExtra("token", token);
                startActivity(intent);
                finish();
                break;
            case R.id.backto:
                // Logout goes through a confirmation dialog. Cancel only dismisses it, and nothing
                // in the preferences changes.
                builder = new AlertDialog.Builder(this).setIcon(R.mipmap.l144).setTitle("提醒");
                dialog = builder.setMessage("确定要退出登录吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                intent = new Intent(Config.this, MainActivity.class);
                                // clear() is applied before the put at commit time, so only the
                                // version captured in initView remains. The token, phone and
                                // username are dropped before MainActivity starts.
                                editor.clear();
                                editor.putString("version", version);
                                editor.commit();
                                startActivity(intent);
                                finish();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume so the labels already hold fresh preference values when the
        // screen resumes.
        initView();

        super.onResume();
    }
}
