/*
 * Lets the user view and change high-temperature and high/low-humidity warning thresholds.
 * onCreate posts a request for the saved settings, and the Handler parses the JSON reply, shows
 * the values and moves three SeekBars to match. Dragging a SeekBar updates its label and the
 * shared setWarnConfig, which the confirm button serializes and posts before closing the screen.
 * Temperature maps slider progress onto hotmin..hotmax through calculate(), and humidity is
 * progress plus 20; a 2002 reply code clears saved preferences except "version" and opens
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
import android.util.Log;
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

public class WitAndHotWarn extends BaseActivity {
    private ImageView back;
    private DecimalFormat decimalFormat;
    /**
     * Bounds of the temperature threshold in ℃; calculate() spreads the 8 degrees between them
     * over 100 steps of progress, 0.08℃ each.
     */
    private float hotmin = 34,hotmax = 42;
    private Button confirm;
    private SeekBar seekBarhot,seekBarwithight,seekBarwitlow;
    private WitAndHotWarnBean witAndHotWarnBean;
    /**
     * Request body created in onCreate and kept in step by the loaded reply and the slider
     * listeners; confirm sends it as JSON.
     */
    private SetWarnConfig setWarnConfig;
    private TextView hightwittext,hottext,lowwittext;
    private SharedPreferences sharedPreferences;
    private OkHttpClient client;
    private String accountNo;
    private SharedPreferences.Editor editor;
    URLs url = new URLs();
    /**
     * Passed as msg.what so the handler can tell which request a reply belongs to; they must
     * differ from Enum.NOTOKEN, because Java rejects duplicate case labels.
     */
    public static final int HTTP_GETCONFIG = 0;
    public static final int HTTP_SETCONFIG =1;
    Gson gson = new Gson();
    /**
     * Built with no Looper argument, so it binds to the thread that creates the activity, and its
     * callbacks can touch views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Every branch expects msg.obj to hold the response body as a String.
            String result = (String) msg.obj;
            switch (msg.what){
                case HTTP_GETCONFIG:
                    witAndHotWarnBean = gson.fromJson(result, WitAndHotWarnBean.class);
                    if(witAndHotWarnBean.getCode().equals("1000")){
                        // Only the first entry of the data list is used; a missing or empty list
                        // leaves the labels and sliders as they are.
                        if(witAndHotWarnBean.getData() != null && !witAndHotWarnBean.getData().isEmpty()) {
                            lowwittext.setText(String.valueOf(witAndHotWarnBean.getData().get(0).getDownHumidityWarn()) + "%");
                            hottext.setText(String.valueOf(witAndHotWarnBean.getData().get(0).getHighTemperatureWarn()) + "℃");
                            hightwittext.setText(String.valueOf(witAndHotWarnBean.getData().get(0).getHighHumidityWarn()) + "%");
                            // Inverse of calculate(): maps hotmin..hotmax onto progress 0-100
                            // an untouched slider fires no change, so the config starts from the stored values
                            setWarnConfig.setHighTemperatureWarn(witAndHotWarnBean.getData().get(0).getHighTemperatureWarn());
                            setWarnConfig.setHighHumidityWarn(witAndHotWarnBean.getData().get(0).getHighHumidityWarn());
                            setWarnConfig.setDownHumidityWarn(witAndHotWarnBean.getData().get(0).getDownHumidityWarn());
                            // A stored 38.0 gives (38-34)*100/8 = 50, where 8 equals
                            // hotmax-hotmin. Math.round picks the nearest step, so 38.3 gives 54,
                            // and if that changes the progress the listener rewrites the label and
                            // config as 34+54*0.08 = 38.32.
                            seekBarhot.setProgress(Math.round((witAndHotWarnBean.getData().get(0).getHighTemperatureWarn() - hotmin) * 100 / 8));
                            // Inverse of progress+20: 45% gives 25, and the int cast truncates, so
                            // 45.7 also gives 25.
                            seekBarwithight.setProgress((int) witAndHotWarnBean.getData().get(0).getHighHumidityWarn() - 20);
                            seekBarwitlow.setProgress((int) witAndHotWarnBean.getData().get(0).getDownHumidityWarn() - 20);
                        }
                    }else if(witAndHotWarnBean.getCode().equals("2002")){
                        Intent intent = new Intent(WitAndHotWarn.this, MainActivity.class);
                        String version =sharedPreferences.getString("version","123");
                        // clear() removes every saved key, token and accountNo included; only
                        // "version" is written back, and commit() stores it synchronously before
                        // MainActivity starts.
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        // A duration of 1 is Toast.LENGTH_LONG.
                        Toast.makeText(BaseApp.getContext(),witAndHotWarnBean.getMessage(),1).show();
                    }
                    else {
                        Toast.makeText(BaseApp.getContext(),witAndHotWarnBean.getMessage(),1).show();
                    }
                    break;
                case HTTP_SETCONFIG:
                    // The save reply is parsed as ImageBean, and only its code and message are
                    // read.
                    ImageBean imageBean = gson.fromJson(result,ImageBean.class);
                    if(imageBean.getCode().equals("1000")){
                        Toast.makeText(BaseApp.getContext(),"设置成功",1).show();
                    }else if(imageBean.getCode().equals("2002")){
                        Intent intent = new Intent(WitAndHotWarn.this, MainActivity.class);
                        String version =sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(),imageBean.getMessage(),1).show();
                    }
                    else {
                        Toast.makeText(BaseApp.getContext(),imageBean.getMessage(),1).show();
                    }
                    break;
                // Reply for a missing or rejected token, read through getMsg() rather than
                // getMessage(); only code 2002 acts, and any other code is ignored.
                case Enum.NOTOKEN:
                    BEANFOR401 bEANFOR401 = gson.fromJson(result, BEANFOR401.class);
                    if (bEANFOR401.getCode().equals("2002")) {
                        Intent intent = new Intent(WitAndHotWarn.this, MainActivity.class);
                        String version =sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(),bEANFOR401.getMsg(),1).show();
                    }
                    break;
            }
        }
    };
    private void initView(){
        confirm= findViewById(R.id.OK);
        seekBarhot = findViewById(R.id.SeekBar1);
        seekBarwithight = findViewById(R.id.SeekBar2);
        seekBarwitlow = findViewById(R.id.SeekBar3);
        hottext = findViewById(R.id.hot);
        hightwittext = findViewById(R.id.hightwit);
        lowwittext = findViewById(R.id.lowwit);
        back = findViewById(R.id.back);
        // Each slider's filled part gets its own colour.
        setSeekbarProgress(seekBarhot,R.color.orange);
        setSeekbarProgress(seekBarwithight,R.color.green);
        setSeekbarProgress(seekBarwitlow,R.color.lightble);
    }
    private void setListener(){
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sends whatever the loaded reply and the sliders last wrote into
                    // setWarnConfig; fields no one has written still hold the values given to its
                    // constructor in onCreate.
                    String s = gson.toJson(setWarnConfig);
                    // Falls back to "123" when no token is saved.
                    String sftoken = sharedPreferences.getString("token", "123");
                    Http.HttpPost(sftoken,s,url.TaoIP+"/warnTemperatureHumidity"+"/updateTemperatureHumidity",HTTP_SETCONFIG,handler);
                }catch (Exception e){
                    Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",1).show();
                    e.printStackTrace();
                }
                // The screen closes right after the post is started, without waiting for the
                // reply, and also after a caught exception.
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        seekBarhot.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label uses two decimals: progress 50 shows 34+4 as "38.00℃".
                hottext.setText(decimalFormat.format(hotmin+calculate(seekBarhot.getProgress())) + "℃");
                setWarnConfig.setHighTemperatureWarn(hotmin+calculate(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Writes the same value as onProgressChanged, so the config holds the thumb
                // position at the start and end of a drag too.
                setWarnConfig.setHighTemperatureWarn(hotmin+calculate(seekBar.getProgress()));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setHighTemperatureWarn(hotmin+calculate(seekBar.getProgress()));
            }
        });
        seekBarwithight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("设置值",String.valueOf(seekBar.getProgress()));
                // Both branches give the same text form: progress 0 shows "20.0%" and progress 25
                // shows "45.0%".
                if (seekBar.getProgress() == 0){
                    hightwittext.setText(String.valueOf(20) + ".0%");
                }else {
                    hightwittext.setText(String.valueOf(seekBar.getProgress() + 20) + ".0%");
                }
                // Humidity thresholds are whole numbers, progress plus 20.
                setWarnConfig.setHighHumidityWarn(seekBar.getProgress()+20);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setHighHumidityWarn(seekBar.getProgress()+20);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setHighHumidityWarn(seekBar.getProgress()+20);
            }
        });
        seekBarwitlow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(seekBar.getProgress() == 0){
                    lowwittext.setText(String.valueOf(20) + ".0%");
                }else {
                    lowwittext.setText(String.valueOf(seekBar.getProgress() + 20) + ".0%");
                }
                // Low humidity uses the same progress+20 mapping as the high-humidity slider.
                setWarnConfig.setDownHumidityWarn(seekBar.getProgress()+20);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setDownHumidityWarn(seekBar.getProgress()+20);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setDownHumidityWarn(seekBar.getProgress()+20);
            }
        });
    }
    // Maps progress 0-100 onto an offset within hotmin..hotmax
    public float calculate(int progress){
        // Float arithmetic keeps fractions: progress 25 gives 25*8/100 = 2.0, which callers add to
        // hotmin for 36.0℃.
        return progress * (hotmax-hotmin)/100;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(WitAndHotWarn.this);
        setContentView(R.layout.witandhotwarn);
        sharedPreferences = getSharedPreferences("Baby", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Defaults to "123" when no account is saved.
        accountNo = sharedPreferences.getString("accountNo","123");
        try {
            WitAndHotSUBBean witAndHotSUBBean = new WitAndHotSUBBean(accountNo,Enum.Type_WitAndHot);
            String s = gson.toJson(witAndHotSUBBean);
            String sftoken = sharedPreferences.getString("token", "123");
            // The request is issued before setWarnConfig and the views exist, and handling
            // HTTP_GETCONFIG uses both, so its reply must be processed only after this method has
            // finished.
            Http.HttpPost(sftoken,s,url.TaoIP+"/warnTemperatureHumidity"+"/getTemperatureHumidity",HTTP_GETCONFIG,handler);
        }catch (Exception e){
            Toast.makeText(BaseApp.getContext(),"网络错误，请稍候再试",1).show();
            e.printStackTrace();
        }

        decimalFormat = new DecimalFormat("0.00");

        // Starting values until the reply or a slider fills them in; the type tag matches the one
        // sent in the load request.
        setWarnConfig =new SetWarnConfig(accountNo,0,0,0,0,Enum.Type_WitAndHot);
        // Sets the account again from the same preference key already read into accountNo.
        setWarnConfig.setAccountNo(sharedPreferences.getString("accountNo","123"));
        initView();
        setListener();
    }
    public void setSeekbarProgress(SeekBar seekBar, int color) {
        // Precondition: the progress drawable must be a LayerDrawable with at least three layers,
        // or the cast or getDrawable(2) throws.
        LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable d = layerDrawable.getDrawable(2);
        // getColor turns the resource id into an ARGB value, and SRC mode replaces each pixel of
        // that layer with it.
        d.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC);
    }
}
