/*
 * Launcher screen that shows one text at a time, replaced by whichever arrives last: the "url"
 * extra it was started with, a QR scan result, or a message sent on the local
 * MESSAGE_RECEIVED_ACTION channel. The QR screen is started for a result, and only result code 1
 * with a "text" extra changes the display. The local receiver is registered in onCreate and
 * removed in onDestroy, so messages still reach the screen while it is paused. isForeground is
 * static and shared across the process; onResume sets it and onPause clears it.
 */
package com.alnonia.tp.healthapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

/**
 * Launcher screen: opens the QR code and band time screens, and shows a scanned text, an opened
 * notification's "url" or a pushed message.
 */
public class MainActivity extends Activity {
    /** True while this screen is resumed; MyReceiver then sends it messages instead of starting it. */
    public static boolean isForeground = false;

    private TextView textMessage;

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String extras = intent.getStringExtra("extras");
            // Message and extras are joined by a newline, so "hello" with extras {"k":"v"} shows
            // two lines, and with no extras only the message shows. String concatenation turns a
            // missing message into the text "null".
            textMessage.setText(intent.getStringExtra("message") + (extras == null ? "" : "\n" + extras));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        textMessage = findViewById(R.id.text_message);
        findViewById(R.id.button_scan_qrcode).setOnClickListener(
                v -> startActivityForResult(new Intent(this, ScanQRCodeActivity.class), 0));
        findViewById(R.id.button_band_time).setOnClickListener(
                v -> startActivity(new Intent(this, AsyncBandTimeActivity.class)));

        // This extra is absent on a normal launch, and the text view then keeps its layout text.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            textMessage.setText(url);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("com.alnonia.tp.healthapp.MESSAGE_RECEIVED_ACTION"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the flag is already false when the rest of pausing
        // runs.
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1 carries a text. Any other code, such as 0 for a cancelled scan, leaves the
        // display as it was and never reads data. The request code is not checked.
        if (resultCode == 1) {
            textMessage.setText(data.getStringExtra("text"));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
}
