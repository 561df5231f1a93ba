/*
 * Robolectric tests of the launcher screen: the "url" extra is shown on start, each button starts
 * its screen, a scan result replaces the text only with result code 1, and local messages appear
 * with their extras. It also checks that the static isForeground flag follows resume and pause.
 */
package com.alnonia.tp.healthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void showsUrlAndScanResultAndStartsBothScreens() {
        // Simulates the launch that an opened notification causes, carrying the message as "url".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("url", "opened message");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TextView text = activity.findViewById(R.id.text_message);
        assertEquals("opened message", text.getText().toString());

        activity.findViewById(R.id.button_band_time).performClick();
        assertEquals(AsyncBandTimeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.button_scan_qrcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanQRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Code 0 must leave the url text in place even though a "text" extra is present.
        shadowOf(activity).receiveResult(scan.intent, 0, new Intent().putExtra("text", "cancelled"));
        assertEquals("opened message", text.getText().toString());
        // Code 1 replaces the text with the extra.
        shadowOf(activity).receiveResult(scan.intent, 1, new Intent().putExtra("text", "QR text"));
        assertEquals("QR text", text.getText().toString());
    }

    @Test
    public void showsLocalMessagesAndIsForegroundOnlyWhileResumed() {
        // setup() resumes the screen, which sets the shared static flag.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.isForeground);

        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("com.alnonia.tp.healthapp.MESSAGE_RECEIVED_ACTION")
                .putExtra("message", "hello").putExtra("extras", "{\"k\":\"v\"}"));
        // Local broadcasts reach the receiver through the main looper, so it is idled before the
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Message and extras are joined by a newline.
        assertEquals("hello\n{\"k\":\"v\"}", ((TextView) controller.get().findViewById(R.id.text_message)).getText().toString());

        // Pausing clears the flag, so it does not stay true for later tests in the same process.
        controller.pause();
        assertFalse(MainActivity.isForeground);
    }
}
