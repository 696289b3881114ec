/*
 * Drives the thermometer flow end to end under Robolectric. The dashboard's BLE button leads
 * through the Bluetooth-enable request and the location permission to the BLEConnect device list,
 * and that list's scan is fed with synthetic advertisements. Helpers build a ScanResult and hand
 * it to every registered scan callback, read rows from the device list and click them, collect the
 * app's broadcasts with the HOT action, and simulate a pull-down on the list. Tests follow the
 * order the screens need: log in and add a baby, open the list with Bluetooth on and location
 * granted, advertise, then choose a device before its packets count as readings.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.milavex.baby.BLEConnect;
import com.milavex.baby.Mainlogin;
import com.milavex.baby.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The thermometer: the BLE button, scanning and choosing a device, its packets and uploads. */
public class ThermometerTest extends AppTestBase {
    /**
     * The device chosen in most tests; its last three bytes, 0A1B2C, reappear in the row name
     * YDB_0A1B2C.
     */
    private static final String MAC = "C4:7F:51:0A:1B:2C";
    /**
     * A second device sharing its first three bytes with MAC, used to fill a second row and to
     * send packets that must be ignored.
     */
    private static final String OTHER = "C4:7F:51:D3:E4:F5";
    /**
     * Broadcast action that carries decoded readings; readings() keeps only intents with it.
     */
    private static final String HOT = "com.milavex.hotandwit";
    /**
     * Robolectric's default adapter, so shadowOf(bt) switches the same adapter the app sees on or
     * off and exposes its LE scanner's callbacks.
     */
    private final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();

    /**
     * Adds one baby to the freshly logged-in account before starting the dashboard, so the
     * dashboard starts with that baby in place.
     */
    private Mainlogin dashboard() {
        addBaby(loggedIn()[2], "Mia", "2");
        return start(Mainlogin.class);
    }

    /**
     * With Bluetooth on and location already granted, the BLE button skips both prompts and starts
     * the device list at once; the intent it started is then launched as the BLEConnect activity.
     */
    private BLEConnect openDeviceList(Mainlogin main) {
        shadowOf(bt).setEnabled(true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(main, R.id.solid);
        return start(BLEConnect.class, awaitStarted());
    }

    /** A SmartTemp advertisement: flags, manufacturer data (p[2] kind, p[3..4] body and p[5..6] in-clothes °C x100, p[7] %RH), name. */
    private void advertise(String mac, int kind, double body, double env, int humidity) throws Exception {
        // Temperatures go out as hundredths in two big-endian bytes: 36.5 becomes 3650, sent as
        // 0x0E then 0x42, and 25.0 becomes 2500, sent as 0x09 then 0xC4; humidity takes one byte.
        int t = (int) Math.round(body * 100), e = (int) Math.round(env * 100);
        // The 22 header bytes and the 9-byte name fill the first 31 bytes; the rest of the 62-byte
        // record stays zero.
        byte[] record = new byte[62];
        byte[] head = {2, 1, 6, 0x10, (byte) 0xFF, 0x06, 0x35, (byte) kind, (byte) (t >> 8), (byte) t,
                (byte) (e >> 8), (byte) e, (byte) humidity, 0, 0, 0, 0, 0, 0, 0, 10, 9};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy("SmartTemp".getBytes(), 0, record, head.length, 9);
        // parseFromBytes is static and reached by reflection, so invoke takes null as its
        // receiver.
        ScanRecord scanRecord = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, record);
        // Signal strength is fixed at -60 and the timestamp is taken from the current clock.
        ScanResult result = new ScanResult(bt.getRemoteDevice(mac), scanRecord, -60, SystemClock.elapsedRealtimeNanos());
        // Walks a copy, so a callback that stops or starts a scan while handling this result
        // doesn't alter the collection being iterated; each registered callback receives the same
        // result.
        for (ScanCallback callback : new ArrayList<>(shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private View row(BLEConnect ble, int position) {
        ListView list = ble.findViewById(R.id.success);
        // A null convertView makes the adapter build a fresh row, so the texts read from it
        // reflect the adapter's data at this moment.
        return list.getAdapter().getView(position, null, list);
    }

    private void choose(BLEConnect ble, int position) {
        ListView list = ble.findViewById(R.id.success);
        // The row's position doubles as its id.
        list.performItemClick(row(ble, position), position, position);
    }

    /**
     * Opens the list, advertises MAC once so that row 0 exists, and chooses it; the returned
     * dashboard then has MAC as its selected device.
     */
    private Mainlogin chosen() throws Exception {
        Mainlogin main = dashboard();
        BLEConnect ble = openDeviceList(main);
        advertise(MAC, 1, 36.5, 25.0, 50);
        choose(ble, 0);
        return main;
    }

    private List<Intent> readings() {
        List<Intent> out = new ArrayList<>();
        // The shadow keeps every broadcast sent so far, so callers compare counts taken before and
        // after a step.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (HOT.equals(i.getAction())) {
                out.add(i);
            }
        }
        return out;
    }

    private void pull(View layout) {
        long now = SystemClock.uptimeMillis();
        // Down at y=10, moves to 60 and 410, up at 410: a 400-pixel downward drag at x=20, with
        // events 50 ms apart.
        float[] ys = {10, 60, 410, 410};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, actions[i], 20, ys[i], 0));
        }
    }

    /**
     * Bluetooth starts off: the button asks to enable it, asks for fine location only after
     * RESULT_OK, and opens the device list once the grant arrives.
     */
    @Test
    public void bleButtonAsksForBluetoothThenLocationThenOpensTheDeviceList() {
        Mainlogin main = dashboard();
        shadowOf(bt).setEnabled(false);
        click(main, R.id.solid);
        Intent enable = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

        shadowOf(bt).setEnabled(true);
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Consumes that started activity so the call below sees the one started after the grant.
        shadowOf(app()).getNextStartedActivity(); // the system's permission dialog

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A result of 0 is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertEquals(BLEConnect.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanningListsTheDevicesAndChoosingOneMakesItTheDashboardsDevice() throws Exception {
        Mainlogin main = dashboard();
        BLEConnect ble = openDeviceList(main);
        // Five idle seconds without any advertisement leave failtext showing; the first packet
        // below swaps it for the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, ble.findViewById(R.id.failtext).getVisibility());

        advertise(MAC, 1, 36.5, 25.0, 50);
        assertEquals(View.VISIBLE, ble.findViewById(R.id.success).getVisibility());
        assertEquals(View.INVISIBLE, ble.findViewById(R.id.failtext).getVisibility());
        // The row name is YDB_ followed by the last six hex digits of the MAC, without colons.
        assertEquals("YDB_0A1B2C", text(row(ble, 0), R.id.blename));
        assertEquals("未连接", text(row(ble, 0), R.id.status));

        pull(ble.findViewById(R.id.prl_view));
        // The pull restarts the scan; a single remaining callback means the earlier scan was
        // stopped before the new one began.
        assertEquals(1, shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks().size()); // the scan before is stopped
        advertise(OTHER, 1, 36.5, 25.0, 50);
        assertEquals(2, ((ListView) ble.findViewById(R.id.success)).getAdapter().getCount());

        // Choosing row 0 stores its MAC on the dashboard and marks that row connected; a second
        // choice while one device is connected only shows a toast and leaves the selection
        // unchanged.
        choose(ble, 0);
        assertEquals(MAC, main.selectedBleDeviceMac);
        assertEquals("已连接", text(row(ble, 0), R.id.status));
        choose(ble, 1);
        assertEquals("同时只能连接一台设备", ShadowToast.getTextOfLatestToast());
        assertEquals(MAC, main.selectedBleDeviceMac);
    }

    @Test
    public void deviceListAsksForLocationWhenItIsMissingAndScansOnceGranted() {
        BLEConnect ble = openDeviceList(dashboard());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Location is denied after the list has opened, so the rescan started by the pull must ask
        // for it again.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        pull(ble.findViewById(R.id.prl_view));
        PermissionsRequest asked = shadowOf(ble).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Until the grant arrives, the earlier scan remains the only callback.
        assertEquals(1, shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks().size());
        ScanCallback scan = shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks().iterator().next();

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ble.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertEquals(1, shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks().size());
        // After the grant a new scan replaces the old one: there is still one callback, but it is
        // a different object.
        assertNotSame(scan, shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks().iterator().next());
    }

    @Test
    public void deviceListAsksForBluetoothOnceWhenItIsDeclined() {
        BLEConnect ble = openDeviceList(dashboard());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Empties the queue of activities started for a result, so the check below sees only what
        // the pull starts.
        while (shadowOf(ble).getNextStartedActivityForResult() != null) {
            // drop the screens started before
        }
        shadowOf(bt).setEnabled(false);
        pull(ble.findViewById(R.id.prl_view));
        Intent enable = shadowOf(ble).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(ble).receiveResult(enable, Activity.RESULT_CANCELED, null);
        // A declined request is not repeated.
        assertNull(shadowOf(ble).getNextStartedActivityForResult());
    }

    @Test
    public void aPacketOfTheChosenDeviceIsDecodedAndBroadcast() throws Exception {
        chosen();
        // Readings are counted from here on, because earlier broadcasts stay in the shadow's list.
        int before = readings().size();
        // 36.55 goes out as 3655 hundredths and must come back as 36.55 in the temperature extra;
        // the same value is also stored as the Temperature string in preferences.
        advertise(MAC, 1, 36.55, 25.3, 55);
        assertEquals(before + 1, readings().size());
        Intent reading = readings().get(before);
        assertEquals(36.55, reading.getDoubleExtra("temperature", 0), 0.001);
        assertEquals(25.3, reading.getDoubleExtra("envTemp", 0), 0.001);
        assertEquals(55.0, reading.getDoubleExtra("humidity", 0), 0.001);
        assertEquals("36.55", prefs().getString("Temperature", null));

        // Neither a packet from another device nor a kind-0 packet from the chosen device yields a
        // broadcast.
        advertise(OTHER, 1, 37.0, 26.0, 60);
        advertise(MAC, 0, 37.0, 26.0, 60);
        assertEquals(before + 1, readings().size());
    }

    @Test
    public void everyTwelfthPacketUploadsTheMaxima() throws Exception {
        chosen();
        // Twelve packets of 36.5, 25.0 and 50, except for peaks of 38.25 at index 4, 27.5 at index
        // 7 and 70 at index 9; the upload must carry each peak even though the peaks arrived in
        // different packets.
        for (int i = 0; i < 12; i++) {
            advertise(MAC, 1, i == 4 ? 38.25 : 36.5, i == 7 ? 27.5 : 25.0, i == 9 ? 70 : 50);
        }
        // The upload is asynchronous, so the test waits for a record bearing MAC.
        await(() -> backend.records("readings").stream().anyMatch(r -> MAC.equals(r.get("deviceMac"))));
        Map<String, Object> stored = null;
        // Keeps the last matching record in list order.
        for (Map<String, Object> r : backend.records("readings")) {
            if (MAC.equals(r.get("deviceMac"))) {
                stored = r;
            }
        }
        assertEquals(38.25, (Double) stored.get("temperature"), 0.001);
        assertEquals(27.5, (Double) stored.get("envTemperature"), 0.001);
        assertEquals(70.0, (Double) stored.get("humidity"), 0.001);
        // The record is tied to the baby id and the account number held in preferences.
        assertEquals(prefs().getInt("babyid", 0), stored.get("userId"));
        assertEquals(prefs().getString("accountNo", null), stored.get("accountNo"));
    }

    @Test
    public void impossibleValuesShowTheDamagedDeviceDialog() throws Exception {
        Mainlogin main = chosen();
        int before = readings().size();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Humidity 101 cannot be a real reading: the packet is dropped, nothing is broadcast, and
        // a dialog appears instead.
        advertise(MAC, 1, 36.5, 25.0, 101);
        assertEquals(before, readings().size());
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("设备已损坏", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog finishes the dashboard once the main looper has run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
