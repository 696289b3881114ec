/*
 * Home screen shown after login: it loads the user's family groups and then the selected baby's
 * profile from the account server, and sends taps on its tiles to the feature screens, passing
 * along the token and family id. It also runs a repeating Bluetooth LE scan, in BLE(), for devices
 * advertising the name "SmartTemp". Packets from the device whose address is in
 * selectedBleDeviceMac are decoded into body temperature, humidity and ambient temperature. These
 * readings are saved in the "Baby" preferences and broadcast with the action
 * "com.milavex.hotandwit", and the running maxima are posted to a history endpoint on every
 * twelfth accepted packet. Server replies come back through the Handler, keyed by the message's
 * what code. A reply code of "2002" clears the stored login data (keeping "version") and opens
 * MainActivity.
 */
package com.milavex.baby;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.data.BleDevice;
import com.google.gson.Gson;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.HTTPBEAN.BEANFOR401;
import com.milavex.HTTPBEAN.FamilyLists;
import com.milavex.HTTPBEAN.FamilylistBean;
import com.milavex.HTTPBEAN.Http;
import com.milavex.HTTPBEAN.SUBHWBEAN;
import com.milavex.HTTPBEAN.SelectUserInfo;
import com.milavex.Interface.Enum;
import com.milavex.MainFunction.InClothListener;
import com.milavex.MainFunction.JeanWarn;
import com.milavex.MainFunction.QuiltWarn;
import com.milavex.MainFunction.TemListener;
import com.milavex.MainFunction.WitAndHotListener;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.LogUtils;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.Parse;
import com.milavex.Utils.PermissionsUtils;
import com.milavex.Utils.URLs;
import com.milavex.base.AppManager;
import com.milavex.base.BaseActivity;
import com.milavex.family.Config;
import com.milavex.family.HasFamily;
import com.milavex.statbar.HideStatBar;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public class Mainlogin extends BaseActivity implements View.OnClickListener {
    private ImageView incloth;
    private ImageView hotandwit;
    private ImageView fit;
    private ImageView ruin;
    private ImageView solid;
    private ImageView ifok;
    private ImageView file;
    private ImageView baby;
    private ImageView mybaby;
    private ImageView config;

    /**
     * Latest decoded readings. They are boxed, so they stay null until the first packet is
     * decoded, and the pre-Lollipop scan-finished path broadcasts them as they are.
     */
    private Double humidity;
    private Double envTemp;
    private Double temperature;

    /**
     * Maxima of the current upload window, reset to 0 after each upload call; time grows by 5 per
     * accepted packet and triggers the upload when it reaches 60.
     */
    double tem=0;
    double envtem=0;
    double hum=0;
    int time=0;

    /**
     * One Gson instance parses every server reply in the handler and serializes request bodies;
     * the OkHttp client below is used only by HttpCloud.
     */
    Gson gson = new Gson();
    OkHttpClient client= new OkHttpClient();
    private String token;
    Intent get;
    private Intent intent;
    private Intent intent1;
    private SelectUserInfo selectUserInfo;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private URLs url;
    /**
     * Id of the first family group from the list reply; it stays 0 until that reply arrives, and
     * that value is what the feature screens receive in the meantime.
     */
    private int familyid ;

    /**
     * what codes handed to the Http helpers so that each reply is routed to the matching case in
     * handler.
     */
    public static final int HTTP_GETFAMILYLIST = 0;
    public static final int HTTP_GETUSERINFO = 1;

    public BleManager bleManager;

    /**
     * While null, scan results are only reported to BLEConnect and no advertisement is decoded.
     */
    public String selectedBleDeviceMac = null;

    /**
     * Set in onDestroy; both scan-restart loops check it before starting another cycle.
     */
    private boolean cancelScan = false;

    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    private static final int REQUEST_CODE_OPEN_GPS = 1;//定位
    /**
     * Request code for the system enable-Bluetooth prompt, matched in onActivityResult.
     */
    private static final int OpenBluetooth_Request_Code = 10086;

    /**
     * Five-second one-shot timer that restarts itself in onFinish, giving a periodic tick on the
     * Lollipop-and-later scan path.
     */
    private CountDownTimer countDownTimer;
    /**
     * Kept so that the next BLE() call can stop the previous platform scan before it starts a new
     * one.
     */
    private ScanCallback scanCallback;
    private Calendar calendar;
    private String mtime,stime;

    private AlertDialog.Builder builder;


    /**
     * Created with no explicit Looper while the activity is being built, so it is bound to the
     * main thread and handleMessage may touch views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HTTP_GETFAMILYLIST: {//查询用户所有家庭组的返回
                    String result = (String) msg.obj;
                    Log.d("获取家庭组列表", result + msg.what);
                    final FamilyLists familyLists = gson.fromJson(result, FamilyLists.class);
                    // "1000" is the success code. The group count goes to "hasfamily", which the
                    // config tile reads, and the first group's id is kept; for example, three
                    // groups give hasfamily=3 and familyid set to the id of element 0.
                    if (familyLists.getCode().equals("1000")) {
                        if (familyLists.getData().size() > 0) {//家庭组大于0
                            editor.putInt("hasfamily", familyLists.getData().size());
                            editor.putInt("familyid", familyLists.getData().get(0).getId());        //保存第一个家庭组
                            familyid = familyLists.getData().get(0).getId();
                        } else {
                            editor.putInt("hasfamily", 0);//家庭组数量为0
                        }
                        // Committed synchronously so the values are stored before the chained
                        // profile request below.
                        editor.commit();
                        try {
                            // The profile request is chained here, so on first launch it runs only
                            // after the family list is known; babyid falls back to 0 when none is
                            // stored.
                            Http.HttpGet(token,url.IP+"/ydy-account/userInfo/"+sharedPreferences.getInt("babyid", 0),HTTP_GETUSERINFO,handler);
                        } catch (Exception e) {
                           Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else if (familyLists.getCode().equals("2002")) {//清除登录信息并返回登录页
                        Intent intent = new Intent(Mainlogin.this, MainActivity.class);
                        String version=sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), familyLists.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BaseApp.getContext(), familyLists.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case HTTP_GETUSERINFO: {
                    String result = (String) msg.obj;
                    selectUserInfo = gson.fromJson(result, SelectUserInfo.class);
                    if (selectUserInfo.getCode().equals("1000")) {
                        // Sex 1 and 2 pick different avatar images; any other value leaves the
                        // current background unchanged.
                        if (selectUserInfo.getData().getSex() == 1) {
                            baby.setBackgroundResource(R.mipmap.asfasdfas);
                        } else if (selectUserInfo.getData().getSex() == 2) {
                            baby.setBackgroundResource(R.mipmap.onegirl);
                        }
                    } else if(selectUserInfo.getCode().equals("2002")){
                        Intent intent = new Intent(Mainlogin.this, MainActivity.class);
                        String version=sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(BaseApp.getContext(), selectUserInfo.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
                // Only a body code of "2002" is acted on here; other codes delivered under this
                // what value are ignored.
                case Enum.NOTOKEN: {
                    String s = (String) msg.obj;
                    final BEANFOR401 beanfor401 = gson.fromJson(s, BEANFOR401.class);
                    if (beanfor401.getCode().equals("2002")) {
                        Intent intent = new Intent(Mainlogin.this, MainActivity.class);
                        String version=sharedPreferences.getString("version","123");
                        editor.clear();
                        editor.putString("version",version);
                        editor.commit();
                        startActivity(intent);
                        Toast.makeText(BaseApp.getContext(), beanfor401.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    };


    /**
     * Returns false when no location service is available, and otherwise reports whether the GPS
     * provider is enabled.
     */
    private boolean checkGPSIsOpen() {//检查GPS是否打开
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /**
     * If Bluetooth is off, this asks the system to enable it and returns; onActivityResult calls
     * back in here once it is on. Otherwise it requests fine location and opens BLEConnect with
     * the token and family id when that is granted. A denial does nothing.
     */
    private void checkPermissions() {//判断开启的权限
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, OpenBluetooth_Request_Code);
            return;
        }
        PermissionsUtils.getInstance().checkPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionsUtils.IPermissionsResult() {

            @Override
            public void onSuccess() {
                intent=new Intent(Mainlogin.this, BLEConnect.class);
                intent.putExtra("token",token);
                intent.putExtra("familyid",familyid);
                startActivity(intent);
            }

            @Override
            public void onFail() {
            }
        });
    }


    /**
     * Sets up the BleManager singleton before any scan: a name filter, no auto-connect and a 3000
     * ms scan timeout, which bounds each pre-Lollipop scan in BLE(). It also sets one reconnect
     * attempt after 3000 ms and a 3000 ms operation timeout.
     */
    private void initBluetooth() {
        bleManager = BleManager.getInstance();
        BleManager.getInstance().init(getApplication());
        BleScanRuleConfig bleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "SmartTemp")
                .setAutoConnect(false)
                .setScanTimeOut(3000)
                .build();
        BleManager.getInstance().initScanRule(bleConfig);

        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 3000)
                .setOperateTimeout(3000);
    }

    private void initView() {
        // Preferences are needed this early because the token below is read from them; "12" is
        // returned when no token is stored.
        sharedPreferences=getSharedPreferences("Baby",Context.MODE_PRIVATE);
        incloth = (ImageView) findViewById(R.id.incloth);//婴儿衣服监控

        hotandwit = (ImageView) findViewById(R.id.hotandwit);//冷热和湿度

        fit = (ImageView) findViewById(R.id.fit);//被子预警


        ruin = (ImageView) findViewById(R.id.ruin);//牛仔裤预警


        solid = (ImageView) findViewById(R.id.solid);//蓝牙


        ifok = (ImageView) findViewById(R.id.ifok);//体温预警
        file = (ImageView) findViewById(R.id.file);//宝宝信息

        mybaby = (ImageView) findViewById(R.id.mybaby);

        config = (ImageView) findViewById(R.id.config);//配置

        get = getIntent();
        url = new URLs();
        token = sharedPreferences.getString("token", "12");

        sharedPreferences=getSharedPreferences("Baby", Context.MODE_PRIVATE);
        // The editor is shared with the handler and dataListener, which reassigns it.
        editor=sharedPreferences.edit();

        baby= (ImageView) findViewById(R.id.babyimg);
        // Guarded so the timer is built only once. With a 5000 ms total and a 5000 ms interval,
        // onTick does nothing useful and only onFinish matters.
        if (countDownTimer==null) {
            countDownTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    LogUtils.d("ssssss");

                    // On Lollipop and later the platform scan runs without its own end, so each
                    // timer expiry acts as a scan window ending for BLEConnect. The timer then
                    // restarts unless cancelScan is set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BLEConnect bleConnect = (BLEConnect) AppManager.getActivityInstance(BLEConnect.class);
                        if (bleConnect != null)
                            bleConnect.onScanFinished(null);

                        if (!cancelScan)
                            countDownTimer.start();
                    }
                }
            };
        }
    }

    private void setListener(){
        incloth.setOnClickListener(this);
        hotandwit.setOnClickListener(this);
        fit.setOnClickListener(this);
        ruin.setOnClickListener(this);
        solid.setOnClickListener(this);
        ifok.setOnClickListener(this);
        file.setOnClickListener(this);
        mybaby.setOnClickListener(this);
        config.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initBluetooth sets up BleManager before any scan, initView fills token,
        // url, editor and the image views that the handler and the request below use, and
        // setListener needs the views to exist.
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.mailogin);

        //网络错误提醒
        NotificationSinger.isNetConnect(this);

        initBluetooth();
        initView();
        setListener();

        //获取家庭组信息


        try {
            // The serialized FamilylistBean is the POST body. The reply reaches handler under
            // HTTP_GETFAMILYLIST, and a thrown exception only shows a network-error toast.
            FamilylistBean bean=new FamilylistBean(0);
            String s=gson.toJson(bean);
            Http.HttpPost(token,s,url.IP+"/ydy-account/familyGroup/list",HTTP_GETFAMILYLIST,handler);
        } catch (Exception e) {
           Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Has two paths. On Lollipop and later it starts the 5 s timer, stops any earlier scan through
     * the stored callback, and starts a name-filtered platform scan. Below Lollipop it runs a
     * BleManager scan bounded by the 3 s timeout and calls itself again from onScanFinished. In
     * both paths every result from the chosen address is decoded, and every address is reported to
     * BLEConnect if that screen exists.
     */
    public void BLE(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            countDownTimer.start();
            BluetoothLeScanner scanner = BleManager.getInstance().getBluetoothAdapter().getBluetoothLeScanner();
            if (scanCallback != null) { // 先停掉上一次的扫描
                scanner.stopScan(scanCallback);
            }
            scanner.startScan(Collections.singletonList(new ScanFilter.Builder().setDeviceName("SmartTemp").build()),
                            new ScanSettings.Builder().build(),
                            scanCallback = new ScanCallback() {
                                @Override
                                public void onScanResult(int callbackType, ScanResult result) {
                                    super.onScanResult(callbackType, result);
                                    LogUtils.d("onScanResult " + callbackType +"  "+ result.getDevice());
                                    // The address check is done before the BLEConnect report, so
                                    // the chosen device is decoded whether or not BLEConnect is
                                    // open.
                                    if (selectedBleDeviceMac!=null && result.getDevice().getAddress().equals(selectedBleDeviceMac)) {
                                        dataListener(result.getScanRecord().getBytes(),result.getDevice().getAddress());
                                    }
                                    BLEConnect bleConnect = (BLEConnect) AppManager.getActivityInstance(BLEConnect.class);
                                    if (bleConnect != null)
                                        bleConnect.onScanning(result.getDevice().getAddress());
                                }

                                @Override
                                public void onBatchScanResults(List<ScanResult> results) {
                                    super.onBatchScanResults(results);
                                    LogUtils.d("onBatchScanResults");
                                }

                                @Override
                                public void onScanFailed(int errorCode) {
                                    super.onScanFailed(errorCode);
                                    LogUtils.d("onScanFailed");
                                }
                            });

        }else{
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onScanStarted(boolean success) {
                    LogUtils.d("BLESCAN = "+"开始成功");
                }

                @Override
                public void onScanning(BleDevice bleDevice) {
                    if (selectedBleDeviceMac!=null && bleDevice.getMac().equals(selectedBleDeviceMac)) {
                        dataListener(bleDevice.getScanRecord(),bleDevice.getMac());
                    }
                    BLEConnect bleConnect = (BLEConnect) AppManager.getActivityInstance(BLEConnect.class);
                    if (bleConnect != null)
                        bleConnect.onScanning(bleDevice.getMac());
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {

                    // Broadcasts whatever readings were last decoded, including nulls before any
                    // packet; the timestamp is the finish time, not the reading time.
                    long current=System.currentTimeMillis();
                    Intent intent=new Intent("com.milavex.hotandwit");
                    intent.putExtra("temperature",temperature);
                    intent.putExtra("humidity",humidity);
                    intent.putExtra("envTemp",envTemp);
                    intent.putExtra("sendtime",current);
                    sendBroadcast(intent);

                    BLEConnect bleConnect = (BLEConnect) AppManager.getActivityInstance(BLEConnect.class);
                    if (bleConnect != null)
                        bleConnect.onScanFinished(null);

                    // Recursion keeps the scan cycling every scan timeout until onDestroy sets
                    // cancelScan.
                    if (!cancelScan)
                        BLE();
                }

                @Override
                public void onLeScan(BleDevice bleDevice) {
                }
            });
        }
    }

    /**
     * Decodes one advertisement. The text returned by Parse.parseBleADData is read as hex digits:
     * characters 6–7 are a type code, and "00" drops the packet. A 32-character record yields body
     * temperature from characters 8–11, ambient temperature from 12–15 and humidity from the
     * single byte at 16–17. Any other length zeroes all three readings.
     */
    private void dataListener(byte[] scanRecord,String deviceMac){
        LogUtils.d("dataListener");
        long current=System.currentTimeMillis();
        Intent intent=new Intent("com.milavex.hotandwit");
        sharedPreferences=getSharedPreferences("Baby",Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();

        String scanOD = Parse.parseBleADData(scanRecord);
        String type = scanOD.substring(6, 8);
        if ("00".equals(type)) {
            return;
        }

        if (scanOD.length() == 32) {
            temperature = Parse.parseDataFromHex(scanOD.substring(8, 12));
            //湿度获取不同，需要把取得到的10进制结果乘以一个系数1.0，才是真正的湿度
            double rh = Integer.parseInt(scanOD.substring(16, 18), 16);
            humidity = rh * 1.0;
            //获取环境温度
            envTemp = Parse.parseDataFromHex(scanOD.substring(12, 16));
            // Applies the "#.00" pattern so humidity keeps at most two decimals.
            humidity = Parse.formatDouble(humidity, "#.00");

            LogUtils.d("time = "+temperature+" "+humidity+" "+envTemp);

        }else{
            temperature=0.0;
            humidity=0.0;
            envTemp=0.0;
        }
        // Any reading above 100 is treated as a damaged device. A dialog is shown on the top
        // activity instead of storing or broadcasting the reading, and "确定" finishes this
        // activity. Exceptions while building or showing the dialog are swallowed.
        if (temperature>100||humidity>100||envTemp>100){
            try{
                builder = new AlertDialog.Builder(BaseApp.getTopActivity())
                        .setIcon(R.mipmap.l144)
                        .setTitle("提醒");
                AlertDialog dialog = builder.setMessage("设备已损坏")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                builder.setCancelable(false);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }catch (Exception e){

            }


        }else {

            // Window maxima; zeroed readings never raise them because the maxima start at 0.
            if (temperature > tem) {
                tem = temperature;
            }
            if (envTemp > envtem) {
                envtem = envTemp;
            }
            if (humidity > hum) {
                hum = humidity;
            }
            LogUtils.d("找到最大值 = " + temperature);
            LogUtils.d("找到最大值 = " + sharedPreferences.getString("Temperature", "0"));
            // "Temperature" holds the highest body temperature stored so far, as a string that
            // defaults to "0". For example, with "36.5" stored, a reading of 36.8 replaces it and
            // mtime records the time of that new peak.
            if (temperature > Double.valueOf(sharedPreferences.getString("Temperature", "0"))) {
                editor.putString("Temperature", String.valueOf(temperature));
                LogUtils.d("找到最大值 = " + sharedPreferences.getString("Temperature", "0"));
                mtime = calculate();
            }

            // Zero readings are not saved, so the last non-zero humidity and ambient values remain
            // stored.
            if (humidity != 0) {
                editor.putString("humidity", String.valueOf(humidity));
            }
            if (envTemp != 0) {
                editor.putString("envTemp", String.valueOf(envTemp));
            }

            editor.commit();


            intent.putExtra("temperature", temperature);
            intent.putExtra("humidity", humidity);
            intent.putExtra("envTemp", envTemp);
            intent.putExtra("sendtime", current);
            sendBroadcast(intent);

            // Each accepted packet adds 5, and the exact comparison with 60 fires on the twelfth
            // packet; time returns to 0 on both the success and the exception path.
            time += 5;
            if (time == 60) {
                stime = calculate();
                LogUtils.d("time = " + mtime + " " + stime);
                LogUtils.d("传上去的最大值 = " + String.valueOf(tem));
                try {
                    // Argument mapping: envtem is sent as the active temperature, tem as the
                    // temperature, mtime as the active time and stime as the temperature time,
                    // with babyid as the user id. mtime stays null until a stored peak or an
                    // earlier upload has set it.
                    HttpCloud(sharedPreferences.getString("accountNo", "123"), envtem, hum, deviceMac, mtime, tem, stime, sharedPreferences.getInt("babyid", 0));
                    //修改时间
                    mtime = calculate();
                    //最大值清零
                    tem = 0;
                    envtem = 0;
                    hum = 0;

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                time = 0;
            }
        }

    }
        /**
         * Serializes one summary record with Gson and POSTs it as JSON to the TaoIP history
         * endpoint, with the stored token in the "token" header. The call is enqueued
         * asynchronously, so it returns at once. The reply arrives on an OkHttp worker thread, its
         * body is only logged, and failures are ignored.
         */
        public void HttpCloud(String accountNo, double activeTemperature, double humidity, String deviceMac, String activeTime, double temperature, String temperatureTime, int userId) throws IOException, JSONException {
            SUBHWBEAN bean = new SUBHWBEAN(accountNo, activeTemperature, humidity, deviceMac, activeTime, temperature, temperatureTime, userId);
            String json = gson.toJson(bean);
            RequestBody body = RequestBody.create(URLs.JSON, json);
            LogUtils.d("aaaaaaaaaaaa = " + json);
            Request request = new Request.Builder()
                    .url(url.TaoIP + "/temperatureHumidityHistoryMin/insertTemperatureHumidityHistoryMin")
                    .addHeader("token", sharedPreferences.getString("token", "123"))
                    .post(body)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, IOException e) {

                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    LogUtils.d("lalalalalla = " + response.body().string());
                }
            });
        }

        /**
         * Builds the local time as year-month-day hour:minute:second, padding each field except
         * the year to two digits. Calendar months start at 0, so a month index of 2 prints as
         * "03", and hour 9 prints as "09".
         */
        public String calculate(){
        calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String date = String.valueOf(calendar.get(Calendar.DATE));
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        String second = String.valueOf(calendar.get(Calendar.SECOND));

        month = (month.length() == 1) ? ("0" + month) : month;
        date = (date.length() == 1) ? ("0" + date) : date;
        hour = (hour.length() == 1) ? ("0" + hour) : hour;
        minute = (minute.length() == 1) ? ("0" + minute) : minute;
        second = (second.length() == 1) ? ("0" + second) : second;
        return year + "-" + month + "-" + date + " " + hour + ":" + minute + ":" + second;
    }


    /**
     * After the GPS prompt, BLEConnect opens only if GPS is now on. After the Bluetooth prompt,
     * checkPermissions runs again only if the adapter is now enabled. If the user refuses either
     * prompt, nothing happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { //开启定位或蓝牙后返回时会执行这个方法
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
            Mainlogin oMainActivity = (Mainlogin) AppManager.getActivityInstance(Mainlogin.class);
            if (checkGPSIsOpen()) {
                intent=new Intent(Mainlogin.this, BLEConnect.class);
                intent.putExtra("token",token);
                intent.putExtra("familyid",familyid);
                startActivity(intent);
            }
        } else if (requestCode == OpenBluetooth_Request_Code) {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                checkPermissions();
            }
        }
    }

    /**
     * Forwards the result to PermissionsUtils so that the onSuccess or onFail callback given in
     * checkPermissions runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    /**
     * The body is intentionally empty, so the back key never leaves this screen.
     */
    @Override
    public void onBackPressed() {
       //当按下物理返回键时无响应
    }

    /**
     * Most tiles pass the token and familyid, which is still 0 if the family list has not yet
     * returned. The incloth tile also passes confirm=0, the file tile passes only the token, and
     * the mybaby tile passes nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.incloth://婴儿衣服监控
                intent=new Intent(Mainlogin.this, InClothListener.class);
                intent.putExtra("confirm",0);
                intent.putExtra("token",token);
                intent.putExtra("familyid",familyid);
                startActivity(intent);
                break;
            case R.id.hotandwit://冷热和湿度
                intent=new Intent(Mainlogin.this, WitAndHotListener.class);
                intent.putExtra("token",token);
                intent.putExtra("familyid",familyid);
                startActivity(intent);
                break;

            case R.id.fit:
                    intent=new Intent(Mainlogin.this, QuiltWarn.class);
                    intent.putExtra("token",token);
                    intent.putExtra("familyid",familyid);
                    startActivity(intent);
                    break;
            case R.id.ruin:
                intent=new Intent(Mainlogin.this, JeanWarn.class);
                intent.putExtra("token",token);
                intent.putExtra("familyid",familyid);
                startActivity(intent);
                break;

            case R.id.solid:
                // The Bluetooth tile does not open a screen directly; it goes through the
                // Bluetooth-enable and location-permission steps first.
                checkPermissions();
                break;

            case R.id.ifok:
                intent=new Intent(Mainlogin.this, TemListener.class);
                intent.putExtra("token",token);
                intent.putExtra("familyid",familyid);
                startActivity(intent);
                break;
            case R.id.file:
                intent=new Intent(Mainlogin.this, BabyInfo.class);
                intent.putExtra("token",token);
                startActivity(intent);
                break;

            case R.id.mybaby:
                intent=new Intent(Mainlogin.this, BabyList.class);
                startActivity(intent);
                break;

            case R.id.config:
                intent1=new Intent(Mainlogin.this, Config.class);
                // Users with at least one stored family group go to HasFamily with the family id;
                // users without one go to Config.
                if (sharedPreferences.getInt("hasfamily", 0) != 0) {
                    intent1 = new Intent(Mainlogin.this, HasFamily.class);
                    intent1.putExtra("familyid", familyid);
                }
                intent1.putExtra("token",token);
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and the pre-Lollipop scan from starting another cycle; any cycle already
        // running still finishes.
        cancelScan=true;
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // Fetches the profile each time the screen is shown so the avatar follows the current
        // baby. On first launch this runs in addition to the request chained after the family
        // list, so two profile requests are sent.
        try {
            Http.HttpGet(token,url.IP+"/ydy-account/userInfo/"+sharedPreferences.getInt("babyid",0),HTTP_GETUSERINFO,handler);
        } catch (Exception e) {
           Toast.makeText(BaseApp.getContext(), "网络错误，请稍候再试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

       super.onResume();
    }
}
