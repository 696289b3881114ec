/*
 * Lets the user view and change the temperature and humidity alarm thresholds for the account
 * stored in the "Baby" preferences. onCreate posts a read request, and its reply reaches the
 * handler as HTTP_GETCONFIG, which fills the four labels, the shared setWarnConfig and the slider
 * positions. Each slider listener then writes its mapped value into that same setWarnConfig, and
 * the confirm button serializes it with Gson and posts it as HTTP_SETCONFIG. In each reply branch
 * code "1000" means success and "2002" wipes the preferences except "version" and opens
 * MainActivity.
 */
package com.milavex.config;

import android.content.Context;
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
import com.milavex.Utils.URLs;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

import java.text.DecimalFormat;

import okhttp3.OkHttpClient;

/**
 * 还有一个显示警告的界面
 * 对于温湿度的阈值
 */
public class EnvironmentWarn extends BaseActivity {
    //http客户端
    OkHttpClient client = new OkHttpClient();
    // gson解析
    Gson gson = new Gson();
    //HTTPurl
    URLs url = new URLs();
    //小孩账号
    private String accountNo;
    //温度上下限
    private float hotmin = 14;
    /**
     * hotmin and hotmax bound the temperature sliders; calculate() maps progress onto their
     * 20-degree span, and the handler's reverse mapping uses that span as the literal 20, so
     * changing either bound means changing both places.
     */
    private float hotmax = 34;

    //界面
    private Button confirm;
    private SeekBar seekBarhot;
    private TextView lowhottext;
    private TextView hottext;
    private SeekBar seekBarwithight;
    private SeekBar seekBarwitlow;
    private SeekBar seekBarlowhot;
    private ImageView back;
    private TextView hightwittext;
    private TextView lowwittext;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    //请求与返回的json
    private SetWarnConfig setWarnConfig;
    private WitAndHotWarnBean witAndHotWarnBean;
    /**
     * Built in onCreate with pattern "0.00", so the temperature labels always show two decimals,
     * e.g. 24 becomes "24.00".
     */
    private DecimalFormat decimalFormat;
    /**
     * Needs setContentView to have run first, since every view here is looked up from
     * R.layout.allwarn; it also tints each slider's progress layer with its own color.
     */
    private void initView() {
        confirm = (Button) findViewById(R.id.OK);
        seekBarhot = (SeekBar) findViewById(R.id.SeekBar1);
        seekBarwithight = (SeekBar) findViewById(R.id.SeekBar3);
        seekBarwitlow = (SeekBar) findViewById(R.id.SeekBar4);
        seekBarlowhot = (SeekBar) findViewById(R.id.SeekBar2);
        sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        lowhottext = (TextView) findViewById(R.id.lowhot);
        hottext = (TextView) findViewById(R.id.hot);
        hightwittext = (TextView) findViewById(R.id.hightwit);
        lowwittext = (TextView) findViewById(R.id.lowwit);
        back = (ImageView) findViewById(R.id.back);
        setSeekbarProgress(seekBarhot, R.color.orange);
        setSeekbarProgress(seekBarwithight, R.color.green);
        setSeekbarProgress(seekBarwitlow, R.color.lightble);
        setSeekbarProgress(seekBarlowhot, R.color.blue);
    }

    /**
     * 组件监听事件
     */
    private void setListener() {
        //阈值设置
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将json变成字符串
                try {
                    // Serializes whatever the slider listeners or the HTTP_GETCONFIG reply last
                    // wrote; any field never written keeps the 0 given when setWarnConfig was
                    // constructed.
                    String json = gson.toJson(setWarnConfig);
                    // Falls back to "123" when no token is stored.
                    String token = sharedPreferences.getString("token","123");
                    Http.HttpPost(token,json,url.TaoIP+"/warnTemperatureHumidity/updateTemperatureHumidity",HTTP_SETCONFIG,handler);
                } catch (Exception e) {
                    Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候再试", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                // The activity finishes as soon as the request has been handed to Http.HttpPost,
                // whether or not it threw; the outcome is reported by the handler's HTTP_SETCONFIG
                // branch.
                finish();
            }
        });
        //温湿度的进度条监听
        seekBarhot.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //进度变化的时候触发的方法
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 50 gives 14 + 50 * 20 / 100 = 24, shown as "24.00℃" and stored
                // as the high-temperature threshold.
                hottext.setText(decimalFormat.format(hotmin + calculate(seekBar.getProgress())) + "℃");
                setWarnConfig.setHighTemperatureWarn(hotmin + calculate(seekBar.getProgress()));

            }

            //滑动开始触发的方法
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Start and stop of a drag write the same value as onProgressChanged, so the
                // config matches the slider however the drag ends.
                setWarnConfig.setHighTemperatureWarn(hotmin + calculate(seekBar.getProgress()));
            }

            //滑动结束触发的方法
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setHighTemperatureWarn(hotmin + calculate(seekBar.getProgress()));

            }
        });

        seekBarlowhot.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //进度变化的时候触发的方法
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The low-temperature slider uses the same 14 to 34℃ mapping as the high one.
                lowhottext.setText(decimalFormat.format(hotmin + calculate(seekBar.getProgress())) + "℃");
                setWarnConfig.setDownTemperatureWarn(hotmin + calculate(seekBar.getProgress()));
            }

            //滑动开始触发的方法
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setDownTemperatureWarn(hotmin + calculate(seekBar.getProgress()));

            }

            //滑动结束触发的方法
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setDownTemperatureWarn(hotmin + calculate(seekBar.getProgress()));
            }
        });

        seekBarwithight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //进度变化的时候触发的方法
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Humidity has a fixed offset of 20 instead of a scale: progress 30 shows "50.0%"
                // and stores 50.
                hightwittext.setText(seekBar.getProgress() + 20 + ".0%");
                setWarnConfig.setHighHumidityWarn(seekBar.getProgress() + 20);
            }

            //滑动开始触发的方法
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setHighHumidityWarn(seekBar.getProgress() + 20);

            }

            //滑动结束触发的方法
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setHighHumidityWarn(seekBar.getProgress() + 20);
            }
        });

        seekBarwitlow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //进度变化的时候触发的方法
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lowwittext.setText(seekBar.getProgress() + 20 + ".0%");
                setWarnConfig.setDownHumidityWarn(seekBar.getProgress() + 20);
            }

            //滑动开始触发的方法
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setDownHumidityWarn(seekBar.getProgress() + 20);
            }

            //滑动结束触发的方法
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setDownHumidityWarn(seekBar.getProgress() + 20);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    //由进度百分比计算温度
    public float calculate(int progress) {
        // For progress 0 to 100 this returns 0 to 20 degrees, which callers add to hotmin; e.g.
        // progress 25 gives 25 * 20 / 100 = 5, i.e. 19℃.
        return progress * (hotmax - hotmin) / 100;
    }
    /**
     * Passed to Http.HttpPost together with handler; the handler's switch uses them, plus
     * Enum.NOTOKEN, to tell the replies apart.
     */
    public static final int HTTP_GETCONFIG = 0;
    public static final int HTTP_SETCONFIG = 1;
    //handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String resstring = (String) msg.obj;
            // Any other message code is ignored.
            switch (msg.what) {
                case HTTP_GETCONFIG: {
                    witAndHotWarnBean = gson.fromJson(resstring, WitAndHotWarnBean.class);
                    if (witAndHotWarnBean.getCode().equals("1000")) {
                        // With no threshold record the labels, sliders and setWarnConfig keep
                        // their initial state, so a confirm would send zeros for all four
                        // thresholds.
                        if (witAndHotWarnBean.getData() !=null && !witAndHotWarnBean.getData().isEmpty()){
                            lowwittext.setText(witAndHotWarnBean.getData().get(0).getDownHumidityWarn()+ "%");
                            hottext.setText(witAndHotWarnBean.getData().get(0).getHighTemperatureWarn()+ "℃");
                            hightwittext.setText(witAndHotWarnBean.getData().get(0).getHighHumidityWarn() +"%");
                            lowhottext.setText(witAndHotWarnBean.getData().get(0).getDownTemperatureWarn()+ "℃");
                            // an untouched slider fires no change, so the config starts from the stored values
                            setWarnConfig.setHighTemperatureWarn(witAndHotWarnBean.getData().get(0).getHighTemperatureWarn());
                            setWarnConfig.setHighHumidityWarn(witAndHotWarnBean.getData().get(0).getHighHumidityWarn());
                            setWarnConfig.setDownHumidityWarn(witAndHotWarnBean.getData().get(0).getDownHumidityWarn());
                            setWarnConfig.setDownTemperatureWarn(witAndHotWarnBean.getData().get(0).getDownTemperatureWarn());
                            // Inverse of calculate(), with 20 standing for hotmax - hotmin: a
                            // stored 24℃ gives (24 - 14) * 100 / 20 = 50. When setProgress changes
                            // a slider's position, that slider's listener fires and rewrites its
                            // label and setWarnConfig field from the new position.
                            seekBarhot.setProgress(Math.round((witAndHotWarnBean.getData().get(0).getHighTemperatureWarn()-hotmin) * 100 / 20));
                            // Inverse of the +20 humidity offset; the int cast drops any fraction,
                            // so 55.7% becomes progress 35.
                            seekBarwithight.setProgress((int)witAndHotWarnBean.getData().get(0).getHighHumidityWarn()-20);
                            seekBarwitlow.setProgress((int)witAndHotWarnBean.getData().get(0).getDownHumidityWarn()-20);
                            seekBarlowhot.setProgress(Math.round((witAndHotWarnBean.getData().get(0).getDownTemperatureWarn()-hotmin) * 100 / 20));
                        }
                    }else if(witAndHotWarnBean.getCode().equals("2002")) {
                        // A "2002" reply resets the session: the preferences are cleared except
                        // "version", which is read first and written back, and MainActivity is
                        // opened.
                        Intent intent = new Intent(EnvironmentWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        // commit() writes the cleared preferences synchronously, before
                        // MainActivity starts.
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case HTTP_SETCONFIG: {
                    ImageBean imageBean = gson.fromJson(resstring, ImageBean.class);
                    if (imageBean.getCode().equals("1000")) {
                        // Success closes the screen; the confirm handler has already called
                        // finish(), so this covers replies that arrive while it is still open.
                        finish();
                        Toast.makeText(BaseApp.getContext(), "设置成功", Toast.LENGTH_LONG).show();
                    }else if(imageBean.getCode().equals("2002")) {
                        Intent intent = new Intent(EnvironmentWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        // Unlike the read branch, the save branch also closes this screen after
                        // opening MainActivity.
                        finish();
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
                // The NOTOKEN reply is parsed as BEANFOR401 and acts only on code "2002", showing
                // its getMsg() text; other codes are ignored.
                case Enum.NOTOKEN: {
                    BEANFOR401 beanfor401 = gson.fromJson(resstring, BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(EnvironmentWarn.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.allwarn);
        // The preferences must be open before the request below, which reads accountNo and the
        // token from them.
        sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // accountNo falls back to "123" when none is stored and is used both in the read request
        // and in setWarnConfig.
        accountNo=sharedPreferences.getString("accountNo","123");
        //获取设置
        //将json变成字符串
        try {
            // The read request is sent before setWarnConfig, decimalFormat and the views are set
            // up; the HTTP_GETCONFIG branch uses all of them, so it depends on its reply being
            // handled after onCreate has finished.
            WitAndHotSUBBean witAndHotSUBBean = new WitAndHotSUBBean(accountNo,Enum.Type_Tem);
            String json = gson.toJson(witAndHotSUBBean);
            String token = sharedPreferences.getString("token","123");
            Http.HttpPost(token,json,url.TaoIP+"/warnTemperatureHumidity/getTemperatureHumidity",HTTP_GETCONFIG,handler);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "服务器错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        decimalFormat = new DecimalFormat("0.00");
        // All four thresholds start at 0 and are overwritten by the HTTP_GETCONFIG reply or by the
        // sliders.
        setWarnConfig = new SetWarnConfig(accountNo,0, 0, 0, 0,Enum.Type_Tem);

        //初始化组件
        initView();
        //组件动作监视
        setListener();
    }
    //修改进度条的颜色
    public void setSeekbarProgress(SeekBar seekBar, int color) {
        // Assumes the seek bar's progress drawable is a LayerDrawable with at least three layers;
        // index 2 is the one recolored.
        LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable drawable = layerDrawable.getDrawable(2);
        // PorterDuff.Mode.SRC replaces that layer's pixels with the resolved color instead of
        // blending them.
        drawable.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC);
    }

}
