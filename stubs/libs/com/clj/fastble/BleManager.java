// Stand-in for FastBle's BleManager; the class comment says what it does.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FastBle's BleManager: the adapter and the timed, name-filtered BLE scan,
 * handed on to android.bluetooth (BluetoothManager's adapter and its BluetoothLeScanner).
 * The connection and log settings are taken and dropped: the app only reads advertisements.
 */
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();

    private Handler handler;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final List<BleDevice> found = new ArrayList<>();
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    /**
     * FastBle's BleManager switches its BleLog printing with this flag; here it has no effect.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    /**
     * FastBle keeps the count and interval for reconnecting after a lost connection; this stub
     * ignores both.
     */
    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    /**
     * FastBle keeps this as the timeout of its read, write and notify operations; here it is
     * ignored.
     */
    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        if (context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                return manager.getAdapter();
            }
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Scans for the rule's time, reporting matching devices to the callback (the platform calls back on the main thread). */
    public void scan(BleScanCallback callback) {
        cancelScan();
        BluetoothAdapter adapter = getBluetoothAdapter();
        BluetoothLeScanner leScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (leScanner == null) {
            callback.onScanStarted(false);
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        found.clear();
        bleScanCallback = callback;
        scanner = leScanner;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                deliver(result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                cancelScan();
            }
        };
        scanner.startScan(scanCallback);
        callback.onScanStarted(true);
        if (scanRuleConfig.getScanTimeOut() > 0) {
            handler.postDelayed(timeout, scanRuleConfig.getScanTimeOut());
        }
    }

    /** Stops a running scan; its callback gets onScanFinished with the devices seen so far. */
    public void cancelScan() {
        if (scanCallback == null) {
            return;
        }
        handler.removeCallbacks(timeout);
        try {
            scanner.stopScan(scanCallback);
        } catch (IllegalStateException e) {
            // the adapter was turned off meanwhile: the scan is over anyway
        }
        BleScanCallback callback = bleScanCallback;
        scanCallback = null;
        bleScanCallback = null;
        scanner = null;
        callback.onScanFinished(new ArrayList<>(found));
    }

    private void deliver(ScanResult result) {
        if (bleScanCallback == null || !nameMatches(result)) {
            return;
        }
        ScanRecord record = result.getScanRecord();
        BleDevice device = new BleDevice(result.getDevice(), record == null ? null : record.getBytes());
        bleScanCallback.onLeScan(device);
        for (BleDevice seen : found) {
            if (seen.getMac().equals(device.getMac())) {
                return;
            }
        }
        found.add(device);
        bleScanCallback.onScanning(device);
    }

    private boolean nameMatches(ScanResult result) {
        String[] names = scanRuleConfig.getDeviceNames();
        if (names == null || names.length == 0) {
            return true;
        }
        String name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
        if (name == null) {
            name = deviceName(result.getDevice());
        }
        if (name == null) {
            return false;
        }
        for (String wanted : names) {
            if (scanRuleConfig.isFuzzy() ? name.contains(wanted) : name.equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    private static String deviceName(BluetoothDevice device) {
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }
}
