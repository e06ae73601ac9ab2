/*
 * Runs a live QR scan. onCreate registers for the preview surface's callbacks, and onResume opens
 * the camera and records its preview size. The preview starts only once both the camera and the
 * surface exist: onResume and surfaceCreated each call startPreview when the other half is already
 * there. Each frame goes to onPreviewFrame, which decodes it with one shared QRCodeReader. On
 * success it releases the camera and finishes with the text.
 */
package com.calledor.qr;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.R;
import com.calledor.activity.SBaseActivity;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code with the back camera. Every preview frame is decoded; the first hit returns
 * result 10028 with the text under "CODE". The camera is held only while the screen is resumed.
 */
public class CaptureActivity extends SBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {

    @Iview(R.id.lt_img_back)
    private ImageView img_back;
    @Iview(R.id.lt_tv_title)
    private TextView tv_title;
    @Iview(R.id.lc_sv_preview)
    private SurfaceView sv_preview;

    private Camera mCamera;
    /**
     * hasSurface and mCamera together gate startPreview, because the surface callbacks and
     * onResume can arrive in either order.
     */
    private boolean hasSurface = false;
    /**
     * Preview frame size in pixels, read in onResume; onPreviewFrame needs it to read the raw
     * frame bytes.
     */
    private int previewWidth, previewHeight;
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        setContentView(R.layout.lay_capture);
        tv_title.setText("扫一扫");
        sv_preview.getHolder().addCallback(this);
    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lt_img_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() takes the first back-facing camera. It can throw if the camera is busy
            // or not permitted, and it returns null when there is no back camera, so both cases
            // end in the same toast and exit.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            ToastUtil.getI(this).show(2, "相机打开失败");
            finish();
            return;
        }
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // The screen is used upright; the sensor is landscape.
        mCamera.setDisplayOrientation(90);
        // Frames arrive in onPreviewFrame only after startPreview has run.
        mCamera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(sv_preview.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            ToastUtil.getI(this).show(2, "相机打开失败");
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only the luminance plane of the NV21 frame is read; the QR reader handles any rotation.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        try {
            // A frame with no readable code throws a ReaderException instead of returning a
            // result.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The camera is released before finishing, so no later frame reaches the decoder after
            // the result is set.
            releaseCamera();
            setResult(10028, new Intent().putExtra("CODE", result.getText()));
            finish();
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        } finally {
            // Clears the reader's state between frames, because the same reader instance is reused
            // for every frame.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    /**
     * Removing the callback before stopPreview and release keeps late frames from reaching
     * onPreviewFrame. Setting mCamera to null makes repeated calls (after a decode, in onPause, in
     * onDestroy) do nothing.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
