/*
 * Lazily created single shared instance holding a saved string and a list of scanned bluetooth
 * devices, reachable from anywhere through getInstance.
 */
package com.alnonia.tp.healthapp;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public class AppState {
    private static AppState instance;
    private AppState(){}
    public static AppState getInstance(){
        if(instance == null)
            instance = new AppState();
        return instance;
    }

    public String savedString;

    public List<BleDevice> scannedDevices;
}
