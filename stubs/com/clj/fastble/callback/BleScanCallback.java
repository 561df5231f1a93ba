/*
 * Replacement for FastBle (not served here): what a scan reports, on the main thread.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    /** Called once for each device newly found. */
    public abstract void onScanning(BleDevice bleDevice);

    /** Every device found, in the order found. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
