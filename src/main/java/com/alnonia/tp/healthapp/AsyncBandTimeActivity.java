/*
 * Scans for bluetooth LE bands that advertise one service UUID, then writes the phone's current
 * date and time to them. Pressing scan asks for coarse location permission, sets up BleManager and
 * runs a filtered 20-second scan. The finished scan's list replaces scannedDevices and fills the
 * list view. The sync button passes every stored device to syncDeviceTime, while tapping a row
 * passes just that device. Each sync connects, writes a date packet and then, on success, a time
 * packet to the same characteristic before disconnecting, and BleManager is torn down when the
 * activity is destroyed.
 */
package com.alnonia.tp.healthapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

public class AsyncBandTimeActivity extends BaseActivity {

    @BindView(R.id.top_img_back)
    TextView topImgBack;
    @BindView(R.id.top_txt_title)
    TextView topTxtTitle;

    /**
     * Display strings for the list view, rebuilt on each finished scan in the same order as
     * scannedDevices, so a row position also indexes the matching device.
     */
    private List<String> deviceNames = new ArrayList<>();
    /**
     * Devices from the latest finished scan. It starts empty, so until a scan completes the sync
     * button only reports that nothing was found.
     */
    private List<BleDevice> scannedDevices = new ArrayList<>();

    @BindView(R.id.button_scan)
    Button button_scan;
    @BindView(R.id.listView_band)
    ListView listView_band;
    @BindView(R.id.button_async)
    Button button_async;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_async_band_time);

        ButterKnife.bind(this);

        topTxtTitle.setText("初始化手环时间");
        setTextViewDrawable(getResources().getDrawable(R.mipmap.topbar_back), topImgBack);
    }

    @OnClick(R.id.button_async)
    void async() {
        // An empty list means either no scan has finished yet or the last scan found nothing; in
        // both cases no connection is attempted.
        if (scannedDevices.size() == 0) {
            Toast.makeText(AsyncBandTimeActivity.this, "没有扫描到可以匹配的手环", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each device gets its own connection and callbacks, started one after another without
        // waiting, so several bands can sync at once, each with its own progress dialog.
        for (BleDevice scannedDevice : scannedDevices) {
            syncDeviceTime(scannedDevice);
        }
    }

    /**
     * Connects to one band and, once connected, sends the date packet and then the time packet.
     * The time write starts only from the date write's success callback, so a failed date write
     * never sends the time. Every write outcome disconnects the band and dismisses the dialog.
     */
    private void syncDeviceTime(final BleDevice device) {
        BleManager.getInstance().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleException exception) {
            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Not cancelable by the user; it is dismissed only from the write callbacks below.
                final ProgressDialog progress = ProgressDialog.show(AsyncBandTimeActivity.this, "提示", "正在同步...", false, false);
                Log.d("Ble", "连接成功");

                // Date and time are both read from this one calendar, taken when the connection
                // succeeds, so the two packets describe the same instant.
                Calendar calendar = GregorianCalendar.getInstance();
                int year = calendar.get(GregorianCalendar.YEAR);
                int month = calendar.get(GregorianCalendar.MONTH);
                int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);

                // Command 8: date as year (high byte, low byte), month, day
                final byte[] sendDateData = new byte[5];
                sendDateData[0] = 8;
                // The year is split into two bytes, high byte first. 2000 gives 2000 / 256 = 7 and
                // 2000 % 256 = 208, since 7 * 256 + 208 = 2000, and the & 0xff keeps only the low
                // 8 bits of the quotient.
                sendDateData[1] = (byte) (year / 256 & 0xff);
                sendDateData[2] = (byte) (year % 256);
                // Calendar.MONTH counts from 0, so adding 1 sends January as 1 and December as 12.
                sendDateData[3] = (byte) (month + 1);
                sendDateData[4] = (byte) day;

                // Command 9: time as hour, minute, second
                final byte[] sendTimeData = new byte[4];
                sendTimeData[0] = 9;
                // HOUR_OF_DAY runs from 0 to 23, so the band gets a 24-hour clock value; the
                // minute and second each fit in one byte.
                sendTimeData[1] = (byte) calendar.get(GregorianCalendar.HOUR_OF_DAY);
                sendTimeData[2] = (byte) calendar.get(GregorianCalendar.MINUTE);
                sendTimeData[3] = (byte) calendar.get(GregorianCalendar.SECOND);

                // Both packets go to the same service and characteristic, and only the leading
                // command byte, 8 or 9, tells them apart.
                BleManager.getInstance().write(bleDevice, "14701820-620A-3973-7C78-9CFFF0876ABD",
                        "14702856-620A-3973-7C78-9CFFF0876ABD", sendDateData, new BleWriteCallback() {

                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                Log.d("Ble", "同步日期成功");

                                // Chained inside the first success callback so the two writes
                                // never overlap on the same connection.
                                BleManager.getInstance().write(bleDevice, "14701820-620A-3973-7C78-9CFFF0876ABD",
                                        "14702856-620A-3973-7C78-9CFFF0876ABD", sendTimeData, new BleWriteCallback() {

                                            @Override
                                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                                Log.d("Ble", "同步时间成功");

                                                Toast.makeText(AsyncBandTimeActivity.this, bleDevice.getMac() + "同步时间成功", Toast.LENGTH_SHORT).show();
                                                //同步数据完成,断开连接
                                                BleManager.getInstance().disconnect(bleDevice);
                                                progress.dismiss();
                                            }

                                            @Override
                                            public void onWriteFailure(BleException exception) {
                                                BleManager.getInstance().disconnect(bleDevice);
                                                Toast.makeText(AsyncBandTimeActivity.this, bleDevice.getMac() + "同步时间失败", Toast.LENGTH_SHORT).show();
                                                progress.dismiss();
                                            }
                                        });
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {
                                BleManager.getInstance().disconnect(bleDevice);
                                Toast.makeText(AsyncBandTimeActivity.this, bleDevice.getName() + "同步时间失败", Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                            }
                        });
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            }
        });

    }

    @OnClick(R.id.button_scan)
    void scan() {
        try {
            // The permission result arrives asynchronously, so everything after the grant check
            // runs inside the subscriber and not during scan() itself.
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(granted -> {
                        if (granted) {

                            // Unlike the sync dialog, the user can cancel this one. It is
                            // dismissed when the scan finishes or when one of the checks below
                            // stops early.
                            final ProgressDialog progress = ProgressDialog.show(AsyncBandTimeActivity.this, "提示", "正在扫描...", false, true);

                            // The manager is initialised on every scan rather than in onCreate,
                            // and onDestroy tears it down again.
                            BleManager.getInstance().init(getApplication());

                            if (!BleManager.getInstance().isSupportBle()) {

                                Toast.makeText(this, "该设备不支持蓝牙4.0,请更换设备", Toast.LENGTH_LONG).show();
                                progress.dismiss();
                                return;

                            }

                            // When bluetooth is off, this asks for it to be switched on and stops;
                            // the user must press scan again once it is on.
                            if (!BleManager.getInstance().isBlueEnable()) {
                                BleManager.getInstance().enableBluetooth();
                                progress.dismiss();
                                return;
                            }

                            deviceNames = new ArrayList<String>();
                            Toast.makeText(this, "开始扫描周围手环", Toast.LENGTH_SHORT).show();

                            // Only devices advertising this single service UUID are reported. The
                            // same UUID is the service written to in syncDeviceTime.
                            UUID[] uuids = new UUID[1];
                            uuids[0] = UUID.fromString("14701820-620A-3973-7C78-9CFFF0876ABD");

                            // Automatic reconnect is off, and the scan stops on its own after
                            // 20000 ms; onScanFinished then delivers the collected list.
                            BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                                    .setServiceUuids(uuids)
                                    .setAutoConnect(false)
                                    .setScanTimeOut(20000)
                                    .build();
                            BleManager.getInstance().initScanRule(scanRuleConfig);
                            BleManager.getInstance().scan(new BleScanCallback() {
                                @Override
                                public void onScanStarted(boolean success) {

                                }

                                @Override
                                public void onScanning(BleDevice result) {
                                    // Shows one toast per device as it is found; the list view
                                    // itself is filled only when the scan ends.
                                    Toast.makeText(AsyncBandTimeActivity.this, "扫描到手环：" + result.getMac(), Toast.LENGTH_SHORT).show();

                                }

                                @Override
                                public void onScanFinished(List<BleDevice> scanResultList) {
                                    progress.dismiss();
                                    if (scanResultList.size() == 0) {
                                        Toast.makeText(AsyncBandTimeActivity.this, "没有扫描到可以匹配的手环", Toast.LENGTH_SHORT).show();
                                    }
                                    // The previous devices are replaced even by an empty list, so
                                    // the sync button then reports that nothing was found.
                                    scannedDevices = scanResultList;

                                    deviceNames = new ArrayList<String>();
                                    for (BleDevice device : scanResultList
                                            ) {
                                        // Each row shows the device name, its MAC address and its
                                        // signal strength (RSSI), separated by spaces.
                                        deviceNames.add(device.getName() + " " + device.getMac() + " " + device.getRssi());
                                    }

                                    ListAdapter listAdapter = new ArrayAdapter<String>(AsyncBandTimeActivity.this, android.R.layout.simple_list_item_1, deviceNames);
                                    listView_band.setAdapter(listAdapter);
                                    // Sizes the list to the full height of its rows so every found
                                    // band is visible at once.
                                    setListViewHeightByChildren(listView_band);
                                    listView_band.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // The row position indexes scannedDevices directly
                                            // because deviceNames was built from that list in the
                                            // same order.
                                            syncDeviceTime(scannedDevices.get(position));
                                        }
                                    });
                                }
                            });

                        } else {
                            Toast.makeText(this, "授权失败，请打开相关权限", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception ex) {
            // Covers exceptions thrown while setting up the permission request, and shows the same
            // unsupported-device message as the BLE support check.
            Toast.makeText(this, "该设备不支持蓝牙4.0,请更换设备", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }


    /**
     * Sets a ListView's height to the sum of its rows' measured heights plus the dividers between
     * them, so the list shows every row without scrolling itself. With 3 rows of 48 px and 2 px
     * dividers the height becomes 3 * 48 + 2 * 2 = 148. Any exception, such as having no adapter,
     * is printed and the height is left unchanged.
     */
    public static void setListViewHeightByChildren(ListView listView) {
        try {
            // 获取listview的adapter
            ListAdapter listAdapter = listView.getAdapter();
            // 固定listview的高度（多个item的高度累加）
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // Each row gets wrap-content params first, and measure(0, 0) then passes
                // unspecified specs so the row reports its natural height.
                listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // 计算子项的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit only between rows, hence count - 1, and Math.max keeps an empty list
            // from getting a negative divider total.
            params.height = totalHeight + (listView.getDividerHeight() * Math.max(listView.getCount() - 1, 0));

            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All open band connections are closed and the manager is destroyed; the next scan
        // initialises it again.
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    @OnClick(R.id.top_img_back)
    public void onActionClick(View view) {
        // Only the back control is routed here, and it closes the screen.
        switch (view.getId()) {
            case R.id.top_img_back:
                finish();
                break;
        }
    }
}
