package com.cydalin.google.zxing.qrcode.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for QR scanning: opens it on a preview surface, hands single preview frames to
 * the decoder and tells which part of the frame lies under the viewfinder square.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private final Context context;
    private Camera camera;
    private Camera.Size previewSize;
    private Rect framingRect;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Opens the camera (portrait preview) on the surface; throws when there is none or it is busy.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        previewSize = bestPreviewSize(parameters.getSupportedPreviewSizes());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        if (isPortrait()) {
            camera.setDisplayOrientation(90);
        }
        previewSize = camera.getParameters().getPreviewSize();
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
        framingRect = null;
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to the handler as message what (obj: the frame bytes, arg1/arg2:
     * the frame's width and height).
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = previewSize;
                if (handler != null && size != null) {
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            }
        });
    }

    /**
     * The viewfinder square on the screen: 5/8 of the screen's shorter side, centred.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            Point screen = screenSize();
            int side = Math.min(screen.x, screen.y) * 5 / 8;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The part of a preview frame under the viewfinder, as a luminance source for the decoder.
     * A portrait frame is first turned to match the screen.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (isPortrait()) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            data = rotated;
            int t = width;
            width = height;
            height = t;
        }
        Rect frame = getFramingRect();
        Point screen = screenSize();
        int left = frame.left * width / screen.x;
        int top = frame.top * height / screen.y;
        int right = frame.right * width / screen.x;
        int bottom = frame.bottom * height / screen.y;
        return new PlanarYUVLuminanceSource(data, width, height, left, top,
                Math.max(1, right - left), Math.max(1, bottom - top), false);
    }

    private boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private Point screenSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** The preview size closest in pixel count to the screen. */
    private Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Point screen = screenSize();
        long target = (long) screen.x * screen.y;
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs((long) size.width * size.height - target) < Math.abs((long) best.width * best.height - target)) {
                best = size;
            }
        }
        return best;
    }
}
