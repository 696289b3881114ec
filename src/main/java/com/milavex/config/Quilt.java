/*
 * Lets the user view and change the low temperature alarm threshold for the quilt warn type. On
 * creation it posts the account and warn type to the server, and the reply comes back through
 * handler, which fills the label and slider from the first data entry. Moving the slider rewrites
 * setWarnConfig, and the confirm button posts that object as JSON to the update endpoint, whose
 * reply also goes through handler. A server code of 2002 clears the stored preferences except
 * version and returns to MainActivity.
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
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Quilt extends BaseActivity {
    /**
     * Used as Message.what to route replies in handler; 0 is also the what of a fresh message from
     * obtainMessage(), which HttpGetCONFIG relies on.
     */
    public static final int HTTP_GETCONFIG = 0; //从服务器获取到警报阈值
    public static final int HTTP_SETCONFIG = 1; //设置警报阈值

    /*control*/
    private SeekBar seekBarlowhot;
    private TextView lowhottext;
    private Button confirm;
    ImageView back;
    /**
     * The slider spans hotmin to hotmax, a width of 20 degrees; calculate and the setProgress call
     * in handler both depend on these two values, so changing one changes the mapping in both
     * directions.
     */
    private float hotmin = (float) 14.0;//设置低温报警范围
    private float hotmax = (float) 34.0;


    /*storedata*/
    private SharedPreferences sharedPreferences;
    /**
     * Shared editor used to wipe the stored account data on code 2002; commit writes synchronously
     * before MainActivity is started.
     */
    private SharedPreferences.Editor editor;
    private String accountNo;
    private WitAndHotWarnBean witAndHotWarnBean;
    private SetWarnConfig setWarnConfig;
    private DecimalFormat decimalFormat;
    /*HTTP*/
    OkHttpClient client = new OkHttpClient();

    Gson gson = new Gson();
    URLs url = new URLs();

    /**
     * Receives an empty message when HttpGetCONFIG gets a non-200 status, and only shows the toast
     * NotificationSinger supplies.
     */
    Handler handlerError = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };
    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity and its view updates run there. It uses lowhottext, seekBarlowhot and
     * setWarnConfig, which exist only once onCreate has finished.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            switch (msg.what) {
                case HTTP_GETCONFIG:


                    witAndHotWarnBean = gson.fromJson(data, WitAndHotWarnBean.class);
                    // Code 1000 is success, 2002 ends the session, and any other code only shows
                    // the server's message.
                    if (witAndHotWarnBean.getCode().equals("1000")) {
                        // Only the first entry is read; a null or empty list leaves the label and
                        // slider unchanged.
                        if (witAndHotWarnBean.getData() != null && !witAndHotWarnBean.getData().isEmpty()) {

                            lowhottext.setText(witAndHotWarnBean.getData().get(0).getDownTemperatureWarn() + "℃");
                            // an untouched slider fires no change, so the config starts from the stored values
                            setWarnConfig.setDownTemperatureWarn(witAndHotWarnBean.getData().get(0).getDownTemperatureWarn());
                            // Inverse of calculate: (value − 14) × 100 / 20, e.g. 24.3 gives 51.5,
                            // rounded to 52; values below 14 give a negative progress, which
                            // SeekBar clamps. A changed progress fires onProgressChanged, which
                            // rewrites the label and setWarnConfig from 52, giving 24.40.
                            seekBarlowhot.setProgress(Math.round((witAndHotWarnBean.getData().get(0).getDownTemperatureWarn() - hotmin) * 100 / 20));
                        }
                    } else if (witAndHotWarnBean.getCode().equals("2002")) {
                        // version is read before clear and written back, so it is the only key
                        // that survives; the login screen is then opened and this one closed.
                        Intent intent = new Intent(Quilt.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {

                        Toast.makeText(BaseApp.getContext(), witAndHotWarnBean.getMessage(), Toast.LENGTH_LONG).show();

                    }
                    break;
                case HTTP_SETCONFIG:


                    ImageBean imageBean = gson.fromJson(data, ImageBean.class);
                    if (imageBean.getCode().equals("1000")) {

                        // Success shows a toast and closes the screen.
                        Toast.makeText(BaseApp.getContext(), "设置成功", Toast.LENGTH_LONG).show();

                        finish();
                    } else if (imageBean.getCode().equals("2002")) {
                        Intent intent = new Intent(Quilt.this, MainActivity.class);
                        String version = sharedPreferences.getString("version", "123");
                        editor.clear();
                        editor.putString("version", version);
                        editor.commit();
                        startActivity(intent);
                        finish();
                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {

                        Toast.makeText(BaseApp.getContext(), imageBean.getMessage(), Toast.LENGTH_LONG).show();

                    }
                    break;
                // NOTOKEN replies are parsed with BEANFOR401, which exposes getMsg rather than
                // getMessage; unlike the other 2002 branches, this one does not call finish.
                case Enum.NOTOKEN:
                    BEANFOR401 beanfor401 = gson.fromJson(data, BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(Quilt.this, MainActivity.class);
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

    /**
     * Must run before setListener, which dereferences confirm, back and seekBarlowhot.
     */
    private void initView() {
        seekBarlowhot = findViewById(R.id.SeekBar2);

        lowhottext = findViewById(R.id.lowhot);

        back = findViewById(R.id.back);
        confirm = findViewById(R.id.OK);
        setSeekbarProgress(seekBarlowhot, R.color.blue);
    }

    private void setListener() {
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sends whatever setWarnConfig holds at click time, as last written by the
                    // config reply or by the slider.
                    String jsonquilt = gson.toJson(setWarnConfig);

                    Http.HttpPost(sharedPreferences.getString("token", "123"), jsonquilt, url.TaoIP + "/warnTemperatureHumidity/updateTemperatureHumidity", HTTP_SETCONFIG, handler);


                } catch (Exception e) {

                    Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        seekBarlowhot.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p maps to 14 + p × 0.2, e.g. 37 gives 21.40℃; the same float is stored
                // unformatted in setWarnConfig.
                lowhottext.setText(decimalFormat.format(hotmin + calculate(seekBar.getProgress())) + "℃");
                setWarnConfig.setDownTemperatureWarn(hotmin + calculate(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Start and stop of a drag store the value again, so the config matches the slider
                // even when no change event follows.
                setWarnConfig.setDownTemperatureWarn(hotmin + calculate(seekBar.getProgress()));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setWarnConfig.setDownTemperatureWarn(hotmin + calculate(seekBar.getProgress()));
            }
        });
    }

    /**
     * Makes the config request directly with OkHttp and replaces the client field with a new
     * instance on each call. enqueue runs the callback on a background thread, so results are
     * passed to the handlers rather than touching views.
     */
    public void HttpGetCONFIG(String accountNo, int warnType) {
        client = new OkHttpClient();
        URLs url = new URLs();
        //创建requestBody
        WitAndHotSUBBean witAndHotWarnSUBBean = new WitAndHotSUBBean(accountNo, warnType);
        Log.d("accountNo", accountNo);
        String json = gson.toJson(witAndHotWarnSUBBean);
        RequestBody body = RequestBody.create(url.JSON, json);
        Request requestBody = new Request.Builder().url(url.TaoIP + "/warnTemperatureHumidity/getTemperatureHumidity").addHeader("token", sharedPreferences.getString("token", "123")).post(body).build();
        client.newCall(requestBody).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // message.what stays 0, so handler treats the body as an HTTP_GETCONFIG reply.
                String responceData = response.body().string();
                Message message = handler.obtainMessage();
                message.obj = responceData;
                if (response.code() == 200) {
                    handler.sendMessage(message);
                } else {
                    Message message1 = handlerError.obtainMessage();
                    handlerError.sendMessage(message1);

                }
            }
        });
    }

    /**
     * Converts progress to degrees above hotmin: progress × (34 − 14) / 100, so 0 gives 0 and 100
     * gives 20; e.g. 50 gives 10.0, which is 24℃ once hotmin is added.
     */
    public float calculate(int progress) {

        float hotrange = hotmax - hotmin;
        return (progress * hotrange) / 100;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        HideStatBar hideStatBar = new HideStatBar();
        hideStatBar.hide(this);
        setContentView(R.layout.quilt);
        // Same Baby preferences file WarnRoundTime uses; the token read from it is sent with each
        // request.
        sharedPreferences = getSharedPreferences("Baby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        accountNo = sharedPreferences.getString("accountNo", "123");
        try {
            WitAndHotSUBBean witAndHotWarnSUBBean = new WitAndHotSUBBean(accountNo, Enum.Type_Quilt);
            String json = gson.toJson(witAndHotWarnSUBBean);

            // The reply is handled by handler, which uses setWarnConfig and the views set up
            // below, so it must not be processed before onCreate returns.
            Http.HttpPost(sharedPreferences.getString("token", "123"), json, url.TaoIP + "/warnTemperatureHumidity/getTemperatureHumidity", HTTP_GETCONFIG, handler);
        } catch (Exception e) {
            Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        decimalFormat = new DecimalFormat("0.00");
        // Created before initView and setListener so that the slider and reply callbacks always
        // find a config to write to.
        setWarnConfig = new SetWarnConfig(accountNo, 0, 0, 0, 0, Enum.Type_Quilt);
        setWarnConfig.setAccountNo(sharedPreferences.getString("accountNo", "123"));
        initView();
        setListener();
    }

    /**
     * Recolours layer 2 of the progress drawable with PorterDuff SRC, which replaces that layer's
     * pixels with the solid colour. The cast and index require a LayerDrawable with at least three
     * layers, or this throws.
     */
    public void setSeekbarProgress(SeekBar bar, int colorID) {
        //获取进度条的样式并改变
        LayerDrawable layerDrawable = (LayerDrawable) bar.getProgressDrawable();
        Drawable drawable = layerDrawable.getDrawable(2);
        drawable.setColorFilter(getResources().getColor(colorID), PorterDuff.Mode.SRC);

    }


}
