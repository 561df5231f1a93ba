/*
 * Robolectric tests of the band time screen. setUp grants coarse location, declares BLE support
 * and enables the shadow adapter before building the screen, so each test starts on a resumed
 * screen that is allowed to scan. scan feeds fake results to the scanner callback the screen
 * registered, and connectBand plays a band that exposes the write characteristic and then
 * connects. Because main-looper tasks run only when the test idles the looper, a test can stop
 * between packets, for example to check the date write before the time write replaces it.
 */
package com.alnonia.tp.healthapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AsyncBandTimeActivityTest {
    private static final String BAND_1 = "AA:BB:CC:DD:EE:01";
    private static final String BAND_2 = "AA:BB:CC:DD:EE:02";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every helper; its shadow holds the enabled state, the scanners and the remote
     * devices whose GATTs the tests read back.
     */
    private final BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
    private ActivityController<AsyncBandTimeActivity> controller;
    private AsyncBandTimeActivity activity;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        // setup() takes the screen through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(AsyncBandTimeActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void idle() {
        // Runs every main-looper task that is due now; callbacks the screen posts wait until this
        // is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void scan(String... macs) {
        click(R.id.button_scan);
        // Takes the first callback registered with the LE scanner, so clicking scan must have
        // started a scan.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        for (int i = 0; i < macs.length; i++) {
            BluetoothDevice device = adapter.getRemoteDevice(macs[i]);
            shadowOf(device).setName("Band" + i);
            // Device i is named "Band" + i and reports RSSI -50 - i, so the first band gets -50
            // and the second -51, as the list assertions expect.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50 - i, 0));
        }
        idle();
        // Moves the clock 20 seconds forward, running any work the screen delayed within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    }

    private BluetoothGatt connectBand(String mac) {
        // Takes the GATT the screen opened on that device, so this must run after the sync click.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().get(0);
        // These UUIDs must match the service and characteristic the screen writes to. The service
        // is added before the connection is reported, so it is present whenever the screen
        // discovers services.
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("14701820-620A-3973-7C78-9CFFF0876ABD"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("14702856-620A-3973-7C78-9CFFF0876ABD"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(mac);
        return gatt;
    }

    @Test
    public void scanListsBandsAndSyncWritesDateThenTime() {
        scan(BAND_1, BAND_2);
        assertTrue(ShadowToast.showedToast("扫描到手环：" + BAND_2));
        ListView list = activity.findViewById(R.id.listView_band);
        assertEquals(2, list.getAdapter().getCount());
        // Each list item reads name, MAC and RSSI, separated by spaces.
        assertEquals("Band0 " + BAND_1 + " -50", list.getAdapter().getItem(0));
        assertEquals("Band1 " + BAND_2 + " -51", list.getAdapter().getItem(1));

        click(R.id.button_async);
        // Sync opens one GATT for each scanned band, so band 2 has one as well, although only band
        // 1 is driven below.
        assertEquals(1, shadowOf(adapter.getRemoteDevice(BAND_2)).getBluetoothGatts().size());
        BluetoothGatt gatt = connectBand(BAND_1);
        // Runs a single task so the date packet can be read before the time packet overwrites it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // The date packet is 8, then the year split into two bytes (year / 256 and year % 256; a
        // low byte over 127 shows as negative), then the month, and then the day. Calendar months
        // start at 0, hence the +1.
        assertArrayEquals(new byte[] {8, (byte) (year / 256), (byte) (year % 256), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH)}, shadowOf(gatt).getLatestWrittenBytes());

        idle();
        byte[] time = shadowOf(gatt).getLatestWrittenBytes();
        assertEquals(9, time[0]);
        // The time packet is 9, then hours, minutes and seconds. A one-second tolerance allows for
        // the clock ticking between the write and this read.
        int sent = time[1] * 3600 + time[2] * 60 + time[3];
        int phone = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        assertTrue(Math.abs(phone - sent) <= 1);
        assertEquals(BAND_1 + "同步时间成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(gatt).isClosed());

        // Clicking position 1 opens a second GATT on band 2 only; band 1 keeps its single GATT.
        list.performItemClick(null, 1, 1);
        assertEquals(2, shadowOf(adapter.getRemoteDevice(BAND_2)).getBluetoothGatts().size());
        assertEquals(1, shadowOf(adapter.getRemoteDevice(BAND_1)).getBluetoothGatts().size());
    }

    @Test
    public void failedWriteToastsAndDisconnects() {
        scan(BAND_1);
        click(R.id.button_async);
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(BAND_1)).getBluetoothGatts().get(0);
        // The write is set to fail before the connection is reported, so the first write fails.
        // The failure toast names the device ("Band0"), while the success toast names its MAC.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        connectBand(BAND_1);
        idle();
        assertEquals("Band0同步时间失败", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void syncWithNothingScannedToasts() {
        // With an empty list, sync only shows a toast.
        click(R.id.button_async);
        assertEquals("没有扫描到可以匹配的手环", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothOffAsksToEnableAndDoesNotScan() {
        // Disabled after setup, so the scan click asks for Bluetooth through ACTION_REQUEST_ENABLE
        // and shows no toast.
        shadowOf(adapter).setEnabled(false);
        click(R.id.button_scan);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLocationToasts() {
        // With the permission denied, the click makes the screen request it. Robolectric records
        // that request as an activity started for a result, which is then answered with a denial
        // through the permission names and results extras.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        click(R.id.button_scan);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, AsyncBandTimeActivity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.ACCESS_COARSE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED}));
        idle();
        assertEquals("授权失败，请打开相关权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTitleAndBackIconClosesScreen() {
        TextView back = activity.findViewById(R.id.top_img_back);
        assertEquals("初始化手环时间", ((TextView) activity.findViewById(R.id.top_txt_title)).getText().toString());
        // Index 0 is the start (left) drawable.
        assertTrue(back.getCompoundDrawables()[0] != null);
        click(R.id.top_img_back);
        assertTrue(activity.isFinishing());
    }
}
