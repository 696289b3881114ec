/*
 * Shows a list of Bluetooth device MAC addresses and lets the user mark one as the connected
 * device, storing that choice in selectedBleDeviceMac on the Mainlogin activity looked up through
 * AppManager. Each MAC passed to onScanning goes into an insertion-ordered map whose values are
 * copied into bleDeviceMacList, and a new BLEAdapter is built from that list each time.
 * onScanFinished then picks between the list and the failure views and ends the refresh animation.
 * Pull-to-refresh cancels the scan, re-adds the selected MAC, rebuilds the list and runs
 * checkPermissions, which walks through Bluetooth enabling, the fine-location permission and GPS
 * before calling BLE() on Mainlogin.
 */
package com.milavex.baby;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baoyz.widget.PullRefreshLayout;
import com.milavex.Utils.BaseApp;
import com.milavex.Utils.LogUtils;
import com.milavex.Utils.NotificationSinger;
import com.milavex.adapter.BLEAdapter;
import com.milavex.base.AppManager;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class BLEConnect extends BaseActivity {

    /**
     * Keyed by MAC with the MAC as value, so duplicates collapse and first-insertion order is
     * kept; putting A, B, then A again yields the list [A, B]. Nothing in this class removes
     * entries, so devices from earlier scans stay listed.
     */
    private LinkedHashMap<String, String> map = new LinkedHashMap<>();
    private ListView listView;
    private ImageView back;
    private TextView findtext;
    private View findview;
    private View failview;
    private TextView failtext;
    private BLEAdapter adapter;
    private TextView offconnect;
    /**
     * Rebuilt from the map values after every change and handed to each new BLEAdapter; it is
     * created in initView, so any code touching it must run after initView.
     */
    private List<String> bleDeviceMacList;
    private PullRefreshLayout layout;
    /**
     * Limits the delayed list rebuild in checkPermissions to its first call while Bluetooth is on.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        new HideStatBar().hide(BLEConnect.this);
        setContentView(R.layout.bleconnect);
        NotificationSinger.isNetConnect(BLEConnect.this);
        // The delayed task that initData posts uses listView and bleDeviceMacList, which initView
        // only sets later; this works because the task is posted to the main thread's queue and
        // runs after onCreate returns.
        initData();

        // Must be found before setListener, which attaches the disconnect click listener to it.
        offconnect = findViewById(R.id.offconnect);
        initView();
        setListener();
        bleDeviceMacList.clear();

        //下拉刷新
        layout = findViewById(R.id.prl_view);
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {//监听下拉刷新
            @Override
            public void onRefresh() {
                Mainlogin activityInstance = (Mainlogin) AppManager.getActivityInstance(Mainlogin.class);
                // Stops any running scan before the list is rebuilt; checkPermissions may then
                // call BLE() again.
                activityInstance.bleManager.cancelScan();
                // The selected MAC is added so the chosen device stays listed even if the current
                // scan has not reported it; with no selection the list is left as it was.
                if (activityInstance.selectedBleDeviceMac != null) {
                    map.put(activityInstance.selectedBleDeviceMac, activityInstance.selectedBleDeviceMac);
                    Collection<String> values = map.values();
                    Iterator<String> iterator = values.iterator();
                    bleDeviceMacList.clear();
                    while (iterator.hasNext()) {
                        String mac = iterator.next();
                        bleDeviceMacList.add(mac);
                    }
                }
                // Each rebuild passes the current selection to a fresh adapter instead of updating
                // the old one.
                adapter = new BLEAdapter(BLEConnect.this, bleDeviceMacList, activityInstance.selectedBleDeviceMac);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                checkPermissions();

            }
        });
        layout.setRefreshDrawable(new CustomDrawable(BLEConnect.this, layout));//自定义刷新控件
        // Starts the refresh animation, which onScanFinished ends.
        layout.setRefreshing(true);//设置刷新
    }

    private void initData() {
        Mainlogin activityInstance = (Mainlogin) AppManager.getActivityInstance(Mainlogin.class);
        if (activityInstance != null) {
            // Runs only when a Mainlogin instance is registered with AppManager.
            activityInstance.BLE();//默认进来搜索蓝牙设备
        }

        // After 2000 ms the selected MAC is merged into the map and the list is rebuilt, using the
        // same steps as pull-to-refresh.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Mainlogin activityInstance = (Mainlogin) AppManager.getActivityInstance(Mainlogin.class);
                if (activityInstance.selectedBleDeviceMac != null) {
                    LogUtils.d("是否执行 = 执行了");
                    map.put(activityInstance.selectedBleDeviceMac, activityInstance.selectedBleDeviceMac);
                    Collection<String> values = map.values();
                    Iterator<String> iterator = values.iterator();
                    bleDeviceMacList.clear();
                    while (iterator.hasNext()) {
                        String mac = iterator.next();
                        bleDeviceMacList.add(mac);
                    }
                }
                adapter = new BLEAdapter(BLEConnect.this, bleDeviceMacList, activityInstance.selectedBleDeviceMac);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        }, 2000);


    }


    private void initView() {
        listView = findViewById(R.id.success);
        back = findViewById(R.id.back);
        bleDeviceMacList = new ArrayList<String>();
        findtext = findViewById(R.id.findtext);
        failtext = findViewById(R.id.failtext);
        findview = findViewById(R.id.findview);
        failview = findViewById(R.id.failview);
    }


    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BLEConnect.this.finish();
            }
        });

        offconnect.setOnClickListener(new View.OnClickListener() {//断开连接
            @Override
            public void onClick(View v) {
                Mainlogin activityInstance = (Mainlogin) AppManager.getActivityInstance(Mainlogin.class);
                // Clearing the selection is the whole disconnect; the list is rebuilt so no row
                // carries the old selection, and then the user is told.
                activityInstance.selectedBleDeviceMac = null;
                adapter = new BLEAdapter(BLEConnect.this, bleDeviceMacList, activityInstance.selectedBleDeviceMac);
                listView.setAdapter(adapter);//刷新列表
                offConnectDialog();//主动断开提示
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//列表点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's status text changes before any branch runs, and setting the new
                // adapter right after redraws the list.
                TextView status = view.findViewById(R.id.status);
                status.setText("连接中");
                Mainlogin activityInstance = (Mainlogin) AppManager.getActivityInstance(Mainlogin.class);
                // Three cases, with "A" selected: tapping A clears the selection and shows the
                // disconnect dialog; tapping B shows a toast and A stays selected; with nothing
                // selected, tapping B makes B the selection.
                if (activityInstance.selectedBleDeviceMac != null && activityInstance.selectedBleDeviceMac.equals(bleDeviceMacList.get(position))) {//点击的是已连接的设备
                    activityInstance.selectedBleDeviceMac = null;//主动断开
                    offConnectDialog();//主动断开提示
                } else if (activityInstance.selectedBleDeviceMac != null) {//当前有连接的设备
                    Toast.makeText(BaseApp.getContext(), "同时只能连接一台设备", Toast.LENGTH_LONG).show();//只能连接一个设备
                } else {
                    activityInstance.selectedBleDeviceMac = bleDeviceMacList.get(position);//没有连接的设备，标记选中的设备
                }
                adapter = new BLEAdapter(BLEConnect.this, bleDeviceMacList, activityInstance.selectedBleDeviceMac);
                listView.setAdapter(adapter);//刷新list
            }
        });
    }

    /**
     * Hides the searching and failure views and shows the device list.
     */
    public void connectsuccess() {
        findtext.setVisibility(View.INVISIBLE);
        failtext.setVisibility(View.INVISIBLE);
        findview.setVisibility(View.INVISIBLE);
        failview.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the failure views and hides both the searching views and the list.
     */
    public void connectfail() {
        findtext.setVisibility(View.INVISIBLE);
        failtext.setVisibility(View.VISIBLE);
        findview.setVisibility(View.INVISIBLE);
        failview.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * 扫描到设备后更新列表并进行刷新
     */
    public void onScanning(String bleDeviceMac) {
        //记录扫描到的蓝牙设备
        map.put(bleDeviceMac, bleDeviceMac);
        // Copies the map values in order into the adapter's list.
        Collection<String> values = map.values();
        Iterator<String> iterator = values.iterator();
        bleDeviceMacList.clear();
        while (iterator.hasNext()) {
            String mac = iterator.next();
            bleDeviceMacList.add(mac);
        }

        Mainlogin activityInstance = (Mainlogin) AppManager.getActivityInstance(Mainlogin.class);
        adapter = new BLEAdapter(BLEConnect.this, bleDeviceMacList, activityInstance.selectedBleDeviceMac);
        listView.setAdapter(adapter);
        LogUtils.d("列表长度 = " + String.valueOf(bleDeviceMacList.size()));
        // Switches to the list view as soon as the first device arrives, not when the scan ends.
        if (bleDeviceMacList.size() >= 1) {
            connectsuccess();
        }

    }

    //搜索结果回调
    public void onScanFinished(List<String> scanResult) {
        // Decides from the accumulated list rather than scanResult, so a scan that finds nothing
        // new still shows the list if earlier devices or the selected MAC are already in it.
        if (bleDeviceMacList.size() == 0) {
            connectfail();
        } else if (bleDeviceMacList.size() >= 1) {
            connectsuccess();
        }

        layout.setRefreshing(false);//结束下拉刷新动画
    }


    private void offConnectDialog() {//蓝牙断开提示

        // Built on the top activity from BaseApp rather than on this one.
        AlertDialog.Builder dialog = new AlertDialog.Builder(BaseApp.getTopActivity()).setIcon(R.mipmap.l144).setTitle("提醒");
        AlertDialog build = dialog
                .setMessage("蓝牙已断开，请重新连接")
                .setPositiveButton("去连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing and starting a new BLEConnect gives a fresh map and list and
                        // starts a new search through onCreate.
                        BLEConnect.this.finish();
                        Intent i = new Intent(BaseApp.getContext(), BLEConnect.class);//重新打开连接界面
                        BLEConnect.this.startActivity(i);
                        dialog.dismiss();//dialog消失
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Not cancelable, so the user has to pick one of the two buttons to close it.
        build.setCancelable(false);//设置不可取消
        if (!build.isShowing()) {
            build.show();
        }
    }


    @Override
    public void onBackPressed() {
        // Finishes this screen.
        finish();
    }

    // 检查必要权限规则
    private void checkPermissions() {

        // When Bluetooth is off the system enable prompt is launched, and onActivityResult calls
        // this method again once Bluetooth is on; the location checks only run on the branch
        // below.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {//如果蓝牙没打开
            Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            startActivityForResult(intent, OpenBluetooth_Request_Code);//打开系统蓝牙

        } else {//如果是开着的

            //检查定位权限
            if (isFirst) {
                // A one-element array lets the anonymous Runnable assign the instance, since
                // captured locals must be effectively final.
                final Mainlogin[] activityInstance = new Mainlogin[1];
                // Same 2000 ms merge of the selected MAC into the list as in initData.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        activityInstance[0] = (Mainlogin) AppManager.getActivityInstance(Mainlogin.class);
                        if (activityInstance[0].selectedBleDeviceMac != null) {
                            LogUtils.d("是否执行 = 执行了");
                            map.put(activityInstance[0].selectedBleDeviceMac, activityInstance[0].selectedBleDeviceMac);
                            Collection<String> values = map.values();
                            Iterator<String> iterator = values.iterator();
                            bleDeviceMacList.clear();
                            while (iterator.hasNext()) {
                                String mac = iterator.next();
                                bleDeviceMacList.add(mac);
                            }
                        }
                        adapter = new BLEAdapter(BLEConnect.this, bleDeviceMacList, activityInstance[0].selectedBleDeviceMac);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }
                }, 2000);

                isFirst = false;
            }

            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION//精确定位---GPS
            };
            List<String> needRequestPermissionList = new ArrayList<>();//需要请求的权限规则
            // Granted permissions go straight to onPermissionGranted; missing ones are collected
            // and requested together, with the outcome arriving in onRequestPermissionsResult.
            for (String perm : permissions) {//循环所有的权限类型
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {//检查权限
                    needRequestPermissionList.add(perm);

                } else {

                    onPermissionGranted(perm);//已获得权限，不需要请求
                }
            }

            if (!needRequestPermissionList.isEmpty()) {

                //请求未授予的权限
                ActivityCompat.requestPermissions(this, needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]), REQUEST_CODE_PERMISSION_LOCATION);

            }

        }

    }

    // 已被授予定位权限以后回调
    private void onPermissionGranted(String permission) {

        // Only the fine-location permission has handling; any other value falls through to default
        // and does nothing.
        switch (permission) {

            case Manifest.permission.ACCESS_FINE_LOCATION://精准定位权限，还需要打开定位服务

                // From API 23 on, scanning also needs the location service to be on, so with the
                // GPS provider off the user is sent to the settings screen instead of scanning.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {

                    new AlertDialog.Builder(this)//提示跳转到系统定位打开界面
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Refusing to open location settings closes this
                                            // screen.
                                            finish();
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);//去跳转系统界面
                                            // The return from settings is handled in
                                            // onActivityResult under REQUEST_CODE_OPEN_GPS.
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })
                            .setCancelable(false)
                            .show();

                } else {//定位已打开，开始搜索
                    Mainlogin activityInstance = ((Mainlogin) AppManager.getActivityInstance(Mainlogin.class));
                    if (activityInstance != null) {
                        // Reached below API 23 or when GPS is already on.
                        activityInstance.BLE();//搜索蓝牙设备

                    }
                }

                break;
            default:
                break;
        }
    }

    // 打开蓝牙请求码
    private static final int OpenBluetooth_Request_Code = 10086;
    // 权限请求相关常量配置
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;// 定位权限请求
    /**
     * These request codes only need to differ from each other so the result callbacks can tell the
     * requests apart.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 1;// 手机定位服务请求

    // 检测GPS是否打开
    private boolean checkGPSIsOpen() {
        boolean isOpen;
        LocationManager locationManager = (LocationManager)
                this.getSystemService(Context.LOCATION_SERVICE);
        // With no LocationManager the service counts as off, which leads to the settings prompt.
        if (locationManager == null)
            return false;
        // Only the GPS provider is checked, so a device with just network location enabled counts
        // as off.
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which matches the single permission requested in
        // checkPermissions; a denial does nothing further, so no scan starts.
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(permissions[0]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The GPS state is read again from LocationManager instead of relying on resultCode.
        if (requestCode == REQUEST_CODE_OPEN_GPS) {//从定位服务设置界面返回
            Mainlogin activityInstance = ((Mainlogin) AppManager.getActivityInstance(Mainlogin.class));
            if (checkGPSIsOpen() && activityInstance != null) {//定位已打开
                activityInstance.BLE();

            }
        } else if (requestCode == OpenBluetooth_Request_Code) {//打开蓝牙请求

            // Goes on only if Bluetooth is now on, so a declined prompt is not asked again.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                // Once Bluetooth is on, re-entering checkPermissions moves on to the
                // location-permission step.
                checkPermissions();
            }

        }
    }

}
