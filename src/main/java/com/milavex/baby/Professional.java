/*
 * Shows one baby's profile and fever summary, and lets the user switch to another baby through a
 * spinner. onCreate reads the stored baby id and token from the "Baby" preferences, then requests
 * that baby's info. Each HTTP reply reaches the handler under the request code passed to the Http
 * call. A successful info reply fills the profile views and starts two more requests: the monthly
 * archive, which fills the fever fields, and the full baby list, which rebuilds the spinner.
 * Choosing another baby stores its id and repeats the cycle, while a "2002" reply clears the
 * preferences except "version" and opens MainActivity.
 */
package com.milavex.baby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.BabyInfoList;
import com.milavex.HTTPBEAN.BabyMonthInfoBean;
import com.milavex.HTTPBEAN.BabyMonthResultInfo;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.SelectUserInfo;
import com.milavex.Interface.Enum;
import com.milavex.MainFunction.WitAndHotProfessional;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.adapter.MySpinnerAdapter;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;

public class Professional extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView wight;
    private TextView tname;
    private TextView hight;
    private TextView age;
    private TextView babyname;
    private TextView burntime;
    private TextView hightest;
    private TextView lasttime;
    private ImageView baby;
    private Button historyArc;
    OkHttpClient client = new OkHttpClient();
    Gson gson = new Gson();
    /**
     * Supplies the two base addresses used here: IP for account requests and TaoIP for archive
     * requests.
     */
    URLs url = new URLs();
    private Spinner babylist;
    /**
     * Spinner labels; index 0 is always the current baby's nickname, followed by the other babies.
     */
    List<String> slist = new ArrayList<>();
    /**
     * Id of the baby being shown; starts from the stored "babyid" and is replaced when the user
     * picks another baby.
     */
    private int id;
    private BabyInfoList babyInfoList;
    /**
     * Babies in the same order as slist, so a spinner position can be turned directly into a baby
     * id.
     */
    private List<BabyInfoList.DataBean> flist = new ArrayList<>();
    private String token;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Set to 1 only by a real touch on the spinner; it lets onItemSelected tell a user's choice
     * from the selection the Spinner reports on its own after an adapter is set.
     */
    private int spinnerTouched;
    private List<BabyInfoList.DataBean> mlist;
    private ImageView head;
    /**
     * Current baby's nickname, kept so the list reply can put it first in slist.
     */
    private String name;
    /**
     * Request codes passed to Http calls and matched here against msg.what.
     */
    public static final int HTTP_GETUSERINFO = 0;
    public static final int HTTP_GETUSERMONTHINFO = 1;
    public static final int HTTP_GETUSERLIST = 2;

    /**
     * Runs on the main thread, so every branch can touch views directly; it assumes msg.obj is the
     * response body as a String.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String response = (String) msg.obj;
            switch (msg.what) {
                case HTTP_GETUSERINFO:
                    Log.d("获取个人信息", response);
                    SelectUserInfo userInfo = gson.fromJson(response, SelectUserInfo.class);
                    // "1000" is treated as success and "2002" as an expired session; any other
                    // code just shows the server's message.
                    if (userInfo.getCode().equals("1000")) {

                        if (userInfo.getData() == null) {
                        } else {
                            wight.setText(String.valueOf(userInfo.getData().getWeight()) + "kg");
                            hight.setText(String.valueOf(userInfo.getData().getHeight()) + "cm");
                            age.setText(String.valueOf(getAge(userInfo.getData().getBirth()) + "岁"));
                            babyname.setText(String.valueOf(userInfo.getData().getNickName()));
                            // slist is reset to the current baby alone until the list reply adds
                            // the others.
                            slist.clear();
                            name=userInfo.getData().getNickName();
                            slist.add(userInfo.getData().getNickName());
                            try {
                                // The archive and list requests are only sent after a successful
                                // info reply, because the list reply needs name to build the
                                // spinner labels.
                                BabyMonthInfoBean babyMonthInfoBean = new BabyMonthInfoBean(1, id);
                                String json = gson.toJson(babyMonthInfoBean);
                                Http.HttpPost(token, json, url.TaoIP + "/userArchives/getUserArchivesList", Professional.HTTP_GETUSERMONTHINFO, handler);
                                Http.HttpGet(token, url.IP + "/ydy-account/userInfo/" + "all", Professional.HTTP_GETUSERLIST, handler);
                            } catch (Exception e) {
                                NotificationSinger.getMSGToast("网络错误").show();
                                e.printStackTrace();
                            }
                            String img = userInfo.getData().getHeadImg();
                            Bitmap bitmap = null;
                            // With no head image URL, a bundled default picture is decoded;
                            // otherwise Glide loads the URL into the view.
                            if (userInfo.getData().getHeadImg()==null){
                                bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.default_babyhead,null);
                                head.setImageBitmap(bitmap);
                            }else {
                                try {
                                    Glide.with(Professional.this).load(userInfo.getData().getHeadImg()).into(head);
                                } catch (Exception e) {
                                    NotificationSinger.getMSGToast("网络错误").show();
                                    e.printStackTrace();
                                }
                            }
                            // Sex 1 and 2 pick the two illustrations; any other value leaves the
                            // background unchanged.
                            if (userInfo.getData().getSex() == 1) {
                                baby.setBackgroundResource(R.mipmap.asfasdfas);
                            } else if (userInfo.getData().getSex() == 2) {
                                baby.setBackgroundResource(R.mipmap.onegirl);
                            }

                        }
                    }else if (userInfo.getCode().equals("2002")){
                        Intent intent = new Intent(Professional.this, MainActivity.class);
                        // Everything in the preferences, including the token and baby id, is wiped
                        // except "version", which is read first and written back.
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), userInfo.getMessage(), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(BaseApp.getContext(), userInfo.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case HTTP_GETUSERMONTHINFO:
                    BabyMonthResultInfo info = gson.fromJson(response, BabyMonthResultInfo.class);
                    if (info.getCode().equals("1000")) {
                        // Only the first record is shown; with no records the three fever fields
                        // keep their previous text.
                        if (info.getData().getRecords().size() > 0) {
                            burntime.setText(String.valueOf(info.getData().getRecords().get(0).getHaveFeverNum()) + "次/月");
                            hightest.setText(String.valueOf(info.getData().getRecords().get(0).getHighTemperature()) + "℃");
                            lasttime.setText(String.valueOf(info.getData().getRecords().get(0).getPersistentFever()) + "min");
                        }
                    } else if(info.getCode().equals("2002")) {
                        Intent intent = new Intent(Professional.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(BaseApp.getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case HTTP_GETUSERLIST:
                    babyInfoList = gson.fromJson(response, BabyInfoList.class);

                    if (babyInfoList.getCode().equals("1000")) {
                        mlist = babyInfoList.getData();
                        flist.clear();
                        // First pass gathers every baby except the stored one, to produce the
                        // labels that follow name in slist.
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            if (dataBean.getId() != sharedPreferences.getInt("babyid", 0)) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }
                        slist.clear();
                        slist.add(name);
                        for (BabyInfoList.DataBean dataBean : flist) {
                            slist.add(dataBean.getNickName());
                        }

                        // flist is rebuilt with the stored baby first and the others after it, in
                        // the same order as in the first pass. This matches slist position for
                        // position: for example, with babies A (stored), B and C, slist is [A, B,
                        // C] and so is flist.
                        flist.clear();
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            if (dataBean.getId() == sharedPreferences.getInt("babyid", 0)) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }
                        for (BabyInfoList.DataBean dataBean : mlist) {
                            if (dataBean.getId() != sharedPreferences.getInt("babyid", 0)) {
                                flist.add(dataBean);
                                Log.d("flist", dataBean.getNickName());
                            }
                        }
                        ArrayAdapter adapter = new MySpinnerAdapter(Professional.this, slist);
                        adapter.setDropDownViewResource(R.layout.spinnertype);
                        babylist.setAdapter(adapter);
                        // Returning false lets the Spinner still open normally; the listener only
                        // raises the flag.
                        babylist.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                spinnerTouched = 1;
                                v.setVisibility(View.VISIBLE);
                                return false;
                            }
                        });
                        babylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // Without the flag, setting the adapter would report position 0
                                // here and send a redundant info request for the current baby.
                                if (spinnerTouched == 1) {
                                    // The id comes from flist, which relies on the position
                                    // alignment with slist built above.
                                    int nowid = flist.get(position).getId();
                                    Professional.this.id = nowid;
                                    // The new id is saved so the next list reply filters and
                                    // orders around this baby.
                                    editor.putInt("babyid", nowid);
                                    editor.commit();
                                    Log.d("babybbbb", String.valueOf(sharedPreferences.getInt("babyid", 1)));
                                    spinnerTouched = 0;
                                    // The info reply for the new baby adds its name back, and the
                                    // list reply that follows rebuilds the rest of the labels.
                                    slist.clear();
                                    try {
                                        Http.HttpGet(token, url.IP + "/ydy-account/userInfo/" + String.valueOf(nowid), HTTP_GETUSERINFO, handler);
                                    } catch (Exception e) {
                                        NotificationSinger.getMSGToast("网络错误").show();
                                        e.printStackTrace();
                                    }
                                } else {
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } else if (babyInfoList.getCode().equals("2002")){
                        Intent intent = new Intent(Professional.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(BaseApp.getContext(), babyInfoList.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // Handles replies sent under Enum.NOTOKEN; only a "2002" code in them triggers the
                // logout path.
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(response, BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(Professional.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        NotificationSinger.getMSGToast(beanfor401.getMsg()).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {
        historyArc = findViewById(R.id.historyArc);
        back = findViewById(R.id.back);
        baby = findViewById(R.id.baby);
        // The same "Baby" preferences hold the token, the selected baby id and the app version.
        sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        id = sharedPreferences.getInt("babyid", 0);
        // When no token is stored, "123" is sent instead; other screens test for this value to
        // detect a logged-out state.
        token = sharedPreferences.getString("token", "123");
        tname = (TextView) findViewById(R.id.tname);
        wight = (TextView) findViewById(R.id.wight);
        babylist = (Spinner) findViewById(R.id.babylist);
        head = (ImageView) findViewById(R.id.head);
        hight = (TextView) findViewById(R.id.hight);
        age = (TextView) findViewById(R.id.age);
        babyname = (TextView) findViewById(R.id.babyname);
        burntime = (TextView) findViewById(R.id.burntime);
        hightest = (TextView) findViewById(R.id.hightest);
        lasttime = (TextView) findViewById(R.id.lasttime);
    }

    private void setListener() {
        back.setOnClickListener(this);
        historyArc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Professional.this, WitAndHotProfessional.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns whole years since the given birth date, computed as elapsed days divided by 365.
     */
    public int getAge(String birthDay) {

        SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyyMMdd");

        Date date = null;
        long ms = 0;
        try {
            // Dashes are removed first, so a "yyyy-MM-dd" string parses with the "yyyyMMdd"
            // pattern.
            date = myFmt2.parse(birthDay.replace("-", ""));//出生日期
            ms = System.currentTimeMillis() - date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The divisor is 86,400,000 ms per day and still fits in an int.
        int days = (int) (ms / (1000 * 60 * 60 * 24));//有多少天

        // Leap days are ignored: 800 days gives 800 / 365 = 2.
        return days / 365;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(Professional.this);
        setContentView(R.layout.professional);
        initView();
        setListener();
        try {
            // Starts the request chain; everything else on screen is filled in from the replies.
            Http.HttpGet(token, url.IP + "/ydy-account/userInfo/" + String.valueOf(id), HTTP_GETUSERINFO, handler);
        } catch (Exception e) {
            NotificationSinger.getMSGToast("网络错误").show();
            e.printStackTrace();
        }
    }
}
