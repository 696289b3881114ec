/*
 * Lets the user set a single high-humidity warning threshold for the Enum.Type_Jean alert type
 * with one slider. onCreate posts a fetch request with the saved token and accountNo. The handler
 * then shows the first returned record's high-humidity value, copies it into setWarnConfig and
 * moves the slider. The slider listener keeps the label and setWarnConfig at 20 + progress, and
 * confirm posts setWarnConfig to the update endpoint and closes the screen. A "2002" code from
 * either request, or the Enum.NOTOKEN message, clears the "Baby" preferences except "version" and
 * opens MainActivity.
 */
package com.milavex.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.ImageBean;
import com.milavex.HTTPBEAN.SetWarnConfig;
import com.milavex.HTTPBEAN.WitAndHotSUBBean;
import com.milavex.HTTPBEAN.WitAndHotWarnBean;
import com.milavex.Interface.Enum;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

import okhttp3.OkHttpClient;

public class Jean extends BaseActivity {
    private TextView hightwittext;
    private float hotmin=34;                       //在此立志滑动条最小值
    private float hotmax=42;                       //在此立志滑动条最大值
    private SeekBar seekBarhightwit;
    private Button confirm;
    private WitAndHotWarnBean witAndHotWarnBean;
    /**
     * Only the high-humidity field changes on this screen; the temperature and low-humidity fields
     * keep the 0f set in onCreate and are sent as 0 in every update.
     */
    private SetWarnConfig setWarnConfig;
    OkHttpClient client=new OkHttpClient();
    Gson gson = new Gson();
    URLs url = new URLs();
    private ImageView back;
    private String accountNo;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;

    /**
     * Passed to Http.HttpPost as the message code, so handleMessage can tell the fetch reply from
     * the update reply.
     */
    public static final int HTTP_GETCONFIG = 0;
    public static final int HTTP_SETCONFIG = 1;


    public float calculate(int progress) {
        return progress * (hotmax - hotmin) / 100.0f;
    }



    Handler handler=new Handler(){                       //生成一个Handler对象，负责将请求结果呈现到提示文本上

        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // msg.obj is read as the raw JSON reply, and the case chosen by msg.what decides which
            // bean it is parsed into.
            String s = (String) msg.obj;
            switch (msg.what) {
                case HTTP_GETCONFIG:
                    witAndHotWarnBean = gson.fromJson(s, WitAndHotWarnBean.class);
                    // The screen is touched only for code "1000" with a non-empty data list;
                    // record 0 is used and any other records are ignored.
                    if (witAndHotWarnBean.getCode().equals("1000")) {
                        if (witAndHotWarnBean.getData() != null && !witAndHotWarnBean.getData().isEmpty()) {

                            hightwittext.setText(witAndHotWarnBean.getData().get(0).getHighHumidityWarn() + "%");

                            // an untouched slider fires no change, so the config starts from the stored values
                            setWarnConfig.setHighHumidityWarn(witAndHotWarnBean.getData().get(0).getHighHumidityWarn());
                            // The cast drops any fraction before 20 is subtracted, so 65.7 gives
                            // progress 45. If that differs from the current progress,
                            // onProgressChanged fires and rewrites the label as "65.0%" and the
                            // config as 65.
                            seekBarhightwit.setProgress((int) witAndHotWarnBean.getData().get(0).getHighHumidityWarn() - 20);

                        }
                    } else if (witAndHotWarnBean.getCode().equals("2002")){
                        Intent intent=new Intent(Jean.this,MainActivity.class);
                        // version is read before clear() so that it survives as the only key;
                        // commit() writes synchronously before MainActivity starts.
                        String version=sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(),witAndHotWarnBean.getMessage(),Toast.LENGTH_LONG).show();
                    }else
                        Toast.makeText(BaseApp.getContext(),witAndHotWarnBean.getMessage(),Toast.LENGTH_LONG).show();
                    break;
                case HTTP_SETCONFIG:
                    ImageBean imageBean=gson.fromJson(s,ImageBean.class);
                    if (imageBean.getCode().equals("1000")){
                        Toast.makeText(BaseApp.getContext(),"设置成功",Toast.LENGTH_LONG).show();
                    }else if (imageBean.getCode().equals("2002")) {
                        Intent intent=new Intent(Jean.this,MainActivity.class);
                        String version=sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(),imageBean.getMessage(),Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(BaseApp.getContext(),imageBean.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;
                // Same logout path as the 2002 branches, but the reply is parsed as BEANFOR401 and
                // its getMsg text is shown; other codes do nothing.
                case Enum.NOTOKEN:
                    BEANFOR401 b1=gson.fromJson(s,BEANFOR401.class);
                    if (b1.getCode().equals("2002")){
                        Intent intent=new Intent(Jean.this,MainActivity.class);
                        String version=sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(),b1.getMsg(),Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    private void initView(){
        confirm = findViewById(R.id.OK);
        // In this layout the high-humidity slider has the id SeekBar2.
        seekBarhightwit = findViewById(R.id.SeekBar2);
        hightwittext=findViewById(R.id.hightwit);
        setSeekbarProgress(seekBarhightwit,R.color.lightble);
        back = findViewById(R.id.back);

    }
    private void setListener() {
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String s=gson.toJson(setWarnConfig);
                    String token=sharedPreferences.getString("token","123");
                    Http.HttpPost(token,s,url.TaoIP+"/warnTemperatureHumidity/updateTemperatureHumidity",HTTP_SETCONFIG,handler);
                } catch (Exception e) {
                    Toast.makeText(BaseApp.getContext(),"服务器错误，请稍候重试",Toast.LENGTH_LONG).show();
                    e.printStackTrace();}
                // Runs even when HttpPost throws, so the screen always closes after confirm.
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // All three callbacks write the same 20 + progress, so the config matches the slider at
        // every stage of a drag.
        seekBarhightwit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setHighHumidityWarn(20+seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setHighHumidityWarn(20+seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hightwittext.setText(String.valueOf(20 + seekBar.getProgress())+".0%");
                //写当前值字符串形式

                setWarnConfig.setHighHumidityWarn(20+seekBar.getProgress());
            }
        });

    }
    public void setSeekbarProgress(SeekBar seekbar,int color) {                //修改seekbar进度颜色
        // Needs a LayerDrawable with at least three layers; index 2 is the progress layer in the
        // platform's standard seekbar drawable, and SRC mode paints it solid in the given colour.
        LayerDrawable layerDrawable = (LayerDrawable) seekbar.getProgressDrawable();
        Drawable layerDrawable2 = layerDrawable.getDrawable(2);
        layerDrawable2.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.jean);

        NotificationSinger.isNetConnect(this);
        sharedPreferences=getSharedPreferences("Baby", MODE_PRIVATE);
        editor=sharedPreferences.edit();

        accountNo=sharedPreferences.getString("accountNo","123");

        // A message sent to handler is processed on the thread that created it, after onCreate
        // returns, so setWarnConfig and the views below exist when the reply is handled.
        try {
            String json=gson.toJson(new WitAndHotSUBBean(accountNo,Enum.Type_Jean));
            String token=sharedPreferences.getString("token","123");
            Http.HttpPost(token,json,url.TaoIP+"/warnTemperatureHumidity/getTemperatureHumidity",HTTP_GETCONFIG,handler);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(),"服务器错误，请稍候重试",Toast.LENGTH_LONG).show();
            e.printStackTrace();}
        // If the fetch fails or returns no data, confirm sends 0 for high humidity unless the
        // slider is moved first.
        setWarnConfig = new SetWarnConfig(accountNo,0f, 0f, 0f, 0f,Enum.Type_Jean);
        setWarnConfig.setAccountNo(sharedPreferences.getString("accountNo","123"));
        // initView must come before setListener, because the listeners are attached to the views
        // it finds.
        initView();
        setListener();
    }

}
