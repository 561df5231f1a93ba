/*
 * On start, stores the application context in a static field for getContext and gives AppState an
 * empty scannedDevices list, so later readers find a list instead of null.
 */
package com.alnonia.tp.healthapp;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

public class MyApplication extends Application {
    private static MyApplication instance;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppState.getInstance().scannedDevices = new ArrayList<>();
    }

    public static Context getContext() {
        return context;
    }

    public MyApplication () {
        instance = this;
    }
}
