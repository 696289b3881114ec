// Stand-in for FastBle's BleScanCallback: what BleManager.scan reports, on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Stand-in for FastBle's BleScanCallback: what BleManager.scan reports, on the main thread.
 * onLeScan gets every advertisement that passes the scan rule, onScanning each device once
 * per scan, onScanFinished the devices seen when the scan times out or is cancelled.
 */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);

    public void onLeScan(BleDevice bleDevice) {
    }
}
