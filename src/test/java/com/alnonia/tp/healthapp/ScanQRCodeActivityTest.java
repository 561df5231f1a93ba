/*
 * Robolectric tests of the QR scan screen, driven through the stub ZBarView. frame draws a real QR
 * code into a 640 by 480 NV21 frame, which the test hands to the camera's preview callback. A
 * frame without a code must leave the screen open; the first code found must finish it with result
 * code 1 and the text, and must start a vibration. Refusing camera permission shows a toast and
 * keeps the screen open.
 */
package com.alnonia.tp.healthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeActivityTest {
    /** A white 640x480 NV21 preview frame, with the QR code of the text at its top left. */
    private static byte[] frame(String text) throws Exception {
        // 640 * 480 * 3 / 2 = 460800 bytes: 307200 luminance bytes followed by 153600 chroma
        // bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // The luminance plane is row-major, so pixel (x, y) is at y * 640 + x. Dark
                // modules become 0 and light ones 255, and only this plane is decoded.
                nv21[y * 640 + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    @Test
    public void returnsTheFirstDecodedTextWithResultCodeOne() throws Exception {
        // Both permissions are granted up front so that the screen makes no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ScanQRCodeActivity activity = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        // Reads the private camera field that startCamera filled when the view started.
        Camera camera = ReflectionHelpers.getField(activity.findViewById(R.id.zbarview), "camera");

        // A frame with no code decodes to nothing, so spotting continues and the screen stays
        // open.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertFalse(activity.isFinishing());

        // The frame size matches the 640 by 480 preview size the view reads from the camera
        // parameters; a different size would misplace the code rows.
        shadowOf(camera).invokePreviewCallback(frame("band 42"));
        assertTrue(activity.isFinishing());
        // Code 1 and the "text" extra are what MainActivity reads.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("band 42", shadowOf(activity).getResultIntent().getStringExtra("text"));
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void refusedPermissionToastsAndKeepsScanning() {
        // No permissions are granted here, so the screen requests them once it is set up.
        Activity activity = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Storage is granted but camera is denied; one refused permission is enough for the toast.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertEquals("授权失败，请打开存储读写和使用摄像头权限", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
