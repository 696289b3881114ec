/*
 * Splash screen that decides the first screen of the app. On the first launch the user must accept
 * a privacy dialog, and that acceptance is remembered in "isRead" before doNext runs. doNext
 * requests the banner list and prepares a two-second timer. handler1 collects the image URLs and
 * then starts the timer. When the timer ends, it compares the installed version with the stored
 * one and opens UseBanner, the login screen, Loading or Banner, and then records the current
 * version. The order of these steps matters because the timer is started only from handler1 and
 * the banner list must be filled before the timer finishes.
 */
package com.milavex.baby;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.Banner_Bean;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.Result_Banner;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.base.BaseActivity;
import com.milavex.dialog.PrivacyDialog;

import java.util.ArrayList;

public class Load extends BaseActivity {
    private String token;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ArrayList<String> list;
    private URLs urls;
    /**
     * Same value as Banner.HTTP_GETBANNER; it tags the banner reply for handler1.
     */
    public static final int HTTP_GETBANNER = 1;
    Gson gson = new Gson();
    /**
     * Created in doNext and started only by handler1, so navigation waits for the banner reply to
     * arrive.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load);

        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        urls = new URLs();
        token = sharedPreferences.getString("token", "123");
        // "isRead" records that the privacy dialog was accepted, so it is shown only until the
        // first acceptance.
        if (sharedPreferences.getBoolean("isRead",false)) {
            doNext();
        }else {
            PrivacyDialog dialog = new PrivacyDialog(Load.this);
            // Runs on acceptance. The flag is committed first, so a crash during doNext does not
            // bring the dialog back.
            dialog.setDialogListener(()->{
                editor.putBoolean("isRead",true);
                editor.commit();
                doNext();
            });
            dialog.show();
        }
    }

    private void doNext(){
        // A fresh list for each call; handler1 appends to it and the timer hands it on.
        list = new ArrayList<>();
        try {
            Banner_Bean banner_bean = new Banner_Bean(2);
            String body = gson.toJson(banner_bean);
            // No token is sent. The reply reaches handler1 tagged HTTP_GETBANNER.
            Http.HttpPost(null, body, urls.BannerIP + "/banners", HTTP_GETBANNER, handler1);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        // Assigning the timer after issuing the request still works, because handler1 runs on the
        // same main looper and cannot process the reply until this method returns. The timer fires
        // onFinish after 2000 ms, and its ticks are ignored.
        timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                PackageManager manager = Load.this.getPackageManager();
                PackageInfo info = null;
                try {
                    // The installed package's version name is what gets compared with the value
                    // stored under "version".
                    info = manager.getPackageInfo(Load.this.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String versionName = info.versionName;
                Log.d("versioncode", String.valueOf(versionName));
                String version = sharedPreferences.getString("version", "0");
                // A stored version that differs from the installed one opens UseBanner. For
                // example, a fresh install reads the default "0", which never equals a real
                // version name, so the intro always shows first.
                if (!versionName.equals(version)) {
                    Intent intent = new Intent(Load.this, UseBanner.class);
                    intent.putStringArrayListExtra("banner", list);
                    startActivity(intent);
                    finish();
                } else {
                    // With the same version and no token ("123"), the user goes to the login
                    // screen.
                    if (sharedPreferences.getString("token", "123").equals("123")) {
                        Intent intent = new Intent(Load.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {

                        // With a token but no banner images, the carousel is skipped and Loading
                        // opens directly.
                        if (list.size() == 0) {
                            Intent intent = new Intent(Load.this, Loading.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(Load.this, Banner.class);
                            intent.putStringArrayListExtra("banner", list);

                            startActivity(intent);
                            finish();
                        }
                    }
                }
                if (editor == null) {
                    editor = sharedPreferences.edit();
                }
                // The version is written after the destination is chosen, so the next launch of
                // the same build skips UseBanner.
                editor.putString("version", versionName);
                editor.commit();

            }
        };
    }

    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {

                // On code "1000" every item's image URL is appended in server order. Other codes
                // add nothing.
                case HTTP_GETBANNER: {
                    String s = (String) message.obj;
                    Log.d("下载banner", s);
                    Result_Banner result_banner = gson.fromJson(s, Result_Banner.class);
                    if (result_banner.getCode().equals("1000")) {
                        if (result_banner.getData().size() != 0) {
                            for (int i = 0; i < result_banner.getData().size(); i++) {
                                list.add(result_banner.getData().get(i).getImgUrl());
                            }
                        }
                        Log.d("下载banner数目", String.valueOf(result_banner.getData().size()));
                    }
                    // Started whatever the code was, so an error reply still navigates after two
                    // seconds with an empty list.
                    timer.start();
                }
                break;
                // Clears all preferences except "version" and opens the login screen, without
                // closing this one.
                case 888: {
                    Intent intent = new Intent(Load.this, MainActivity.class);
                    String string = sharedPreferences.getString("version", "123");
                    editor.clear();
                    editor.putString("version", string);
                    editor.commit();
                    startActivity(intent);
                }
                break;
                case Enum.NOTOKEN: {
                    try {
                        String s = (String) message.obj;
                        BEANFOR401 bean = gson.fromJson(s, BEANFOR401.class);
                        // The same reset is done for code "2002", with the server's message shown
                        // in a toast.
                        if (bean.getCode().equals("2002")) {
                            Intent intent = new Intent(Load.this, MainActivity.class);
                            String string = sharedPreferences.getString("version", "123");
                            editor.clear();
                            editor.putString("version", string);
                            editor.commit();
                            startActivity(intent);

                            NotificationSinger.getMSGToast(bean.getMsg()).show();
                        }
                    } catch (Exception e) {
                        Intent intent = new Intent(Load.this, MainActivity.class);
                        String string = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", string);
                        editor.commit();
                        startActivity(intent);

                    }
                }
                break;
            }
        }
    };



}
