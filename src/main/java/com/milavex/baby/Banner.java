/*
 * Shows a swipeable carousel of the image URLs that the launching screen passed in the "banner"
 * extra, then sends the user on when they tap either the skip button or the gg layout. Both taps
 * follow the same path: with no stored token they open the login screen, and otherwise they ask
 * the server for the account's user list through Http.HttpGet. The reply comes back to handler1,
 * which stores the user count and opens Loading, or resets the stored preferences and returns to
 * login. The sharedPreferences, editor and token fields are set in onCreate before any listener or
 * handler reads them.
 */
package com.milavex.baby;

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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.stx.xhb.xbanner.XBanner;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.ResultLoadBean;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class Banner extends BaseActivity {
    private LinearLayout gg;
    private Button skip;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private String token;
    /**
     * Request codes passed to Http; the reply arrives as a Message whose what field holds the
     * code, and handler1 switches on that field.
     */
    public static final int HTTP_GETUSERLIST = 0;
    public static final int HTTP_GETBANNER = 1;

    URLs urls = new URLs();
    Gson gson = new Gson();

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main thread's looper and may safely start activities and show toasts.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                // A message with what set to 400 leads straight to Loading and closes this screen.
                case 400: {
                    Intent intent = new Intent(Banner.this, Loading.class);
                    startActivity(intent);
                    finish();
                }
                break;
                // On code "2002" all preferences are cleared except "version". Keeping it matters
                // because Load compares it with the installed version name and would otherwise
                // show UseBanner again on the next launch.
                case Enum.NOTOKEN: {

                    String s = (String) message.obj;
                    BEANFOR401 bean = gson.fromJson(s, BEANFOR401.class);
                    if (bean.getCode().equals("2002")) {
                        Intent intent = new Intent(Banner.this, MainActivity.class);
                        // Falls back to "123" if no version was ever stored, and that value is
                        // written back after the clear.
                        String string = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", string);
                        editor.commit();
                        startActivity(intent);
                        NotificationSinger.getMSGToast(bean.getMsg()).show();
                    }

                }
                break;
                case HTTP_GETUSERLIST: {
                    String s = (String) message.obj;
                    ResultLoadBean bean = gson.fromJson(s, ResultLoadBean.class);
                    // "usernum" is what Loading reads to pick its next screen. For example, an
                    // empty data list stores 0 and leads to AddUser, while three entries store 3
                    // and lead to Mainlogin.
                    if (bean.getCode().equals("1000")) {
                        List<ResultLoadBean.DataBean> data = bean.getData();
                        editor.putInt("usernum", data.size());
                        editor.commit();
                        Intent intent = new Intent(Banner.this, Loading.class);
                        startActivity(intent);
                        finish();
                    } else if (bean.getCode().equals("2002")) {
                        Intent intent = new Intent(Banner.this, MainActivity.class);
                        String string = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", string);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), bean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), bean.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first);
        gg = findViewById(R.id.gg);
        skip = findViewById(R.id.skip);
        NotificationSinger.isNetConnect(Banner.this);
        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // "123" is the default when no token was saved, and every check in this class treats it as
        // "not logged in". The token is read once here, so the click listeners below use this
        // value.
        token = sharedPreferences.getString("token", "123");
        Intent intent = getIntent();
        // Load starts this screen only when the list it downloaded is non-empty, so the list is
        // expected to hold at least one URL.
        ArrayList<String> bannerList = intent.getStringArrayListExtra("banner");
        Log.d("传递banner",bannerList.size()+"");
        XBanner xb = findViewById(R.id.banner);

        // No tip texts are supplied. Each page is filled by the adapter below, which loads the URL
        // at the page's position into that page's ImageView with Glide.
        xb.setData(bannerList, null);
        xb.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                Glide.with(Banner.this).load(bannerList.get(position)).into((ImageView) view);
            }
        });
        // Each page transition lasts 1000 ms.
        xb.setPageChangeDuration(1000);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationSinger.isNetConnect(Banner.this);
                if (token.equals("123")) {
                    Intent intent = new Intent(Banner.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    try {
                        // The reply is delivered asynchronously to handler1 with what =
                        // HTTP_GETUSERLIST, so nothing is navigated here. The catch only covers
                        // failures thrown while issuing the request.
                        Http.HttpGet(token, urls.IP + "/ydy-account/userInfo/all", HTTP_GETUSERLIST, handler1);
                    } catch (Exception e) {
                        NotificationSinger.getMSGToast("网络错误").show();
                        e.printStackTrace();
                    }

                }
            }
        });


        // The gg layout acts as a second skip control with identical logic; only its error toast
        // text differs.
        gg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationSinger.isNetConnect(Banner.this);
                if (token.equals("123")) {
                    Intent intent = new Intent(Banner.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    try {
                        Http.HttpGet(token, urls.IP + "/ydy-account/userInfo/all", HTTP_GETUSERLIST, handler1);
                    } catch (Exception e) {
                        Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候再试", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
