/*
 * Shows a camera QR scanner and hands the first decoded text back to the caller. Storage and
 * camera permissions are requested on create. The camera and scan box start on each onStart and
 * the camera stops on onStop. A successful scan vibrates, sets result code 1 with the text under
 * "text", and finishes.
 */
package com.alnonia.tp.healthapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class ScanQRCodeActivity extends Activity implements QRCodeView.Delegate {
   private QRCodeView qrCodeView;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_scan_qrcode);

      // The permission request runs asynchronously and only shows a toast on denial; view setup
      // continues without waiting for it.
      new RxPermissions(this)
              .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
              .subscribe(granted -> {
                 if (!granted) {
                    Toast.makeText(this, "授权失败，请打开存储读写和使用摄像头权限", Toast.LENGTH_SHORT).show();
                 }
              });

      qrCodeView = findViewById(R.id.zbarview);
      qrCodeView.setDelegate(this);
   }

   @Override
   protected void onStart() {
      super.onStart();
      qrCodeView.startCamera();
      qrCodeView.showScanRect();
      qrCodeView.startSpot();
   }

   @Override
   protected void onStop() {
      qrCodeView.stopCamera();
      super.onStop();
   }

   @Override
   protected void onDestroy() {
      qrCodeView.onDestroy();
      super.onDestroy();
   }

   private void vibrateDevice() {
      Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
      // A 200-millisecond vibration signals a successful scan.
      vibrator.vibrate(200);
   }

   @Override
   public void onScanQRCodeSuccess(String result) {
      vibrateDevice();
      Intent resultIntent = new Intent();
      resultIntent.putExtra("text", result);
      // The result code is 1 rather than RESULT_OK (-1), so the caller has to check for 1.
      setResult(1, resultIntent);
      finish();
   }

   @Override
   public void onScanQRCodeOpenCameraError() {

   }
}
