/*
 * Replacement for BGAQRCode's QRCodeView (not served here; ZBar's native library can't load on the
 * JVM): shows the camera preview with a scan frame over it, and hands preview frames to the
 * subclass's decoder until one holds a code.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private final SurfaceView preview;
    private final View scanRect;
    private boolean surfaceReady;
    private Camera camera;
    private Delegate delegate;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(4, Color.GREEN);
        scanRect = new View(context);
        scanRect.setBackground(frame);
        scanRect.setVisibility(GONE);
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        addView(scanRect, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (surfaceReady) {
                camera.setPreviewDisplay(preview.getHolder());
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
            }
            camera = null;
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void showScanRect() {
        scanRect.setVisibility(VISIBLE);
    }

    public void startSpot() {
        spotting = true;
    }

    public void stopCamera() {
        spotting = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!spotting || delegate == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Decodes synchronously inside the preview callback, so a success reaches the delegate
        // before invokePreviewCallback returns; BGAQRCode instead hands frames to a background
        // task.
        String result = processData(data, size.width, size.height);
        if (result != null) {
            spotting = false;
            delegate.onScanQRCodeSuccess(result);
        }
    }

    /** The text of the code in an NV21 frame, or null when it holds none. */
    protected abstract String processData(byte[] data, int width, int height);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
