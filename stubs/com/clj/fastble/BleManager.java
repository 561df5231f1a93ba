/*
 * Replacement for FastBle's BleManager (not served here), on Android's own Bluetooth API: LE scans
 * filtered by service UUID, GATT connections and characteristic writes. Every callback runs on the
 * main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final BleManager instance = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Open connections and pending writes, by MAC. */
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    private final Map<String, BleWriteCallback> writeCallbacks = new HashMap<>();
    private Application context;
    private BluetoothAdapter adapter;
    private BleScanRuleConfig scanRuleConfig;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;

    public static BleManager getInstance() {
        return instance;
    }

    public void init(Application app) {
        context = app;
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public boolean isSupportBle() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * FastBle's enableBluetooth switches the adapter on directly through
     * BluetoothAdapter.enable(); this one instead starts the system's request-enable activity, so
     * Bluetooth only comes on once the user confirms.
     */
    public void enableBluetooth() {
        context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    /** Scans for the rule's service UUIDs; after the rule's timeout reports all devices found. */
    public void scan(final BleScanCallback callback) {
        List<ScanFilter> filters = new ArrayList<>();
        // A rule set through initScanRule, with a non-null UUID array, must come first: without
        // one this throws, whereas FastBle falls back to a default rule and scans every device.
        for (UUID uuid : scanRuleConfig.getServiceUuids()) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        final Map<String, BleDevice> found = new LinkedHashMap<>();
        scanner = adapter.getBluetoothLeScanner();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                handler.post(() -> {
                    String mac = result.getDevice().getAddress();
                    if (!found.containsKey(mac)) {
                        BleDevice device = new BleDevice(result.getDevice(), result.getRssi());
                        found.put(mac, device);
                        callback.onScanning(device);
                    }
                });
            }
        };
        scanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
        // This always reports true, even while an earlier scan is still running, where FastBle
        // reports false and does not start a second scan.
        callback.onScanStarted(true);
        handler.postDelayed(() -> {
            stopScan();
            callback.onScanFinished(new ArrayList<>(found.values()));
        }, scanRuleConfig.getScanTimeOut());
    }

    private void stopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanner = null;
        scanCallback = null;
    }

    /** Connects and discovers the device's services before reporting success. */
    public void connect(final BleDevice device, final BleGattCallback callback) {
        final String mac = device.getMac();
        callback.onStartConnect();
        gatts.put(mac, device.getDevice().connectGatt(context, scanRuleConfig.isAutoConnect(), new BluetoothGattCallback() {
            private boolean connected;

            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED && !gatt.discoverServices()) {
                    onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // disconnect() takes the connection out and closes it first: then it is the app's own
                    final boolean active = gatts.remove(mac) == null;
                    if (!active) {
                        gatt.close();
                    }
                    handler.post(() -> {
                        if (connected) {
                            callback.onDisConnected(active, device, gatt, status);
                        } else if (!active) {
                            callback.onConnectFail(new BleException("connect failed, status " + status));
                        }
                    });
                }
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    handler.post(() -> callback.onConnectSuccess(device, gatt, status));
                } else {
                    disconnect(device);
                    handler.post(() -> callback.onConnectFail(new BleException("discover services failed")));
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
                final BleWriteCallback writeCallback = writeCallbacks.remove(mac);
                final byte[] value = characteristic.getValue();
                handler.post(() -> {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // FastBle splits data longer than 20 bytes into packets and reports each
                        // packet's index and count; this sends the whole array in one write and
                        // always reports 1 of 1.
                        writeCallback.onWriteSuccess(1, 1, value);
                    } else {
                        writeCallback.onWriteFailure(new BleException("write failed, status " + status));
                    }
                });
            }
        }));
    }

    /** Writes the data to the characteristic of the service on a connected device. */
    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, final BleWriteCallback callback) {
        BluetoothGatt gatt = gatts.get(device.getMac());
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(uuidService));
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(uuidWrite));
        if (characteristic == null) {
            handler.post(() -> callback.onWriteFailure(new BleException("characteristic not found")));
            return;
        }
        writeCallbacks.put(device.getMac(), callback);
        characteristic.setValue(data);
        if (!gatt.writeCharacteristic(characteristic)) {
            writeCallbacks.remove(device.getMac());
            handler.post(() -> callback.onWriteFailure(new BleException("write not started")));
        }
    }

    public void disconnect(BleDevice device) {
        BluetoothGatt gatt = gatts.remove(device.getMac());
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    public void disconnectAllDevice() {
        List<BluetoothGatt> open = new ArrayList<>(gatts.values());
        gatts.clear();
        for (BluetoothGatt gatt : open) {
            gatt.disconnect();
            gatt.close();
        }
    }

    public void destroy() {
        disconnectAllDevice();
        stopScan();
        writeCallbacks.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
