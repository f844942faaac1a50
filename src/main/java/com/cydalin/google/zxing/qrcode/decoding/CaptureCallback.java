package com.cydalin.google.zxing.qrcode.decoding;

import android.app.Activity;
import android.graphics.Bitmap;

import com.cydalin.google.zxing.qrcode.camera.CameraManager;
import com.cydalin.google.zxing.qrcode.view.ViewfinderView;
import com.google.zxing.Result;

/**
 * The scanning screen a CaptureHandler works for.
 */
public interface CaptureCallback {

    /** A code was read; barcode is the scanned picture, or null. */
    void onDecodeResult(Result rawResult, Bitmap barcode);

    ViewfinderView getViewfinderView();

    CaptureHandler getDecodeManager();

    CameraManager getCameraManager();

    Activity getActivity();
}
