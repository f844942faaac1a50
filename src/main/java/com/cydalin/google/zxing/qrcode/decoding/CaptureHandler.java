/*
 * Drives QR decoding across two threads: this main-thread handler and a decoder HandlerThread.
 * restartPreviewAndDecode sets running, starts the preview and asks the camera for one preview
 * frame, which arrives on the decoder thread as MSG_DECODE with the width and height in arg1 and
 * arg2. decode posts MSG_SUCCEEDED or MSG_FAILED back here; a failure asks for the next frame, so
 * the loop keeps going one frame at a time until a code is read. The running flag makes late
 * messages harmless after a success or after quitSynchronously. Quitting ends the decoder thread,
 * so scanning again needs a new CaptureHandler.
 */
package com.cydalin.google.zxing.qrcode.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cydalin.google.zxing.qrcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Runs the scan on the main thread: asks the camera for a preview frame, decodes it on a decoder
 * thread, and either hands the result to the screen or asks for the next frame.
 */
public class CaptureHandler extends Handler {

    /**
     * Only MSG_DECODE and MSG_QUIT go to the decoder thread; MSG_SUCCEEDED and MSG_FAILED come
     * back to this handler.
     */
    private static final int MSG_DECODE = 1;
    private static final int MSG_SUCCEEDED = 2;
    private static final int MSG_FAILED = 3;
    private static final int MSG_QUIT = 4;

    private final CaptureCallback callback;
    /**
     * The reader is used only on the decoder thread.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean running;

    /**
     * formats null reads QR codes; hints may be null.
     */
    public CaptureHandler(CaptureCallback callback, Collection<BarcodeFormat> formats,
                          Map<DecodeHintType, ?> hints, String characterSet) {
        // The main looper is used whatever thread constructs this, so results and frame requests
        // run on the main thread.
        super(Looper.getMainLooper());
        this.callback = callback;
        Map<DecodeHintType, Object> all = new EnumMap<>(DecodeHintType.class);
        if (hints != null) {
            all.putAll(hints);
        }
        // This replaces any POSSIBLE_FORMATS given in hints, and an empty collection counts as
        // null.
        all.put(DecodeHintType.POSSIBLE_FORMATS,
                formats == null || formats.isEmpty() ? EnumSet.of(BarcodeFormat.QR_CODE) : formats);
        if (characterSet != null) {
            all.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(all);
        decodeThread = new HandlerThread("QrDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == MSG_QUIT) {
                    // Quitting the looper ends the thread, which lets join in quitSynchronously
                    // return.
                    getLooper().quit();
                }
            }
        };
    }

    /**
     * Starts the camera preview and the decoding of frames.
     */
    public void restartPreviewAndDecode() {
        CameraManager camera = callback.getCameraManager();
        if (camera == null) {
            return;
        }
        running = true;
        camera.startPreview();
        // The camera callback is one-shot, so each frame must be asked for again; the next request
        // comes only after MSG_FAILED.
        camera.requestPreviewFrame(decodeHandler, MSG_DECODE);
        if (callback.getViewfinderView() != null) {
            callback.getViewfinderView().invalidate();
        }
    }

    /**
     * Stops decoding and waits (briefly) for the decoder thread to end.
     */
    public void quitSynchronously() {
        running = false;
        CameraManager camera = callback.getCameraManager();
        if (camera != null) {
            camera.stopPreview();
        }
        // MSG_QUIT waits behind any queued decode, so a decode under way finishes first; join then
        // waits at most 500 ms.
        decodeHandler.sendEmptyMessage(MSG_QUIT);
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Results posted before quitting are dropped.
        removeMessages(MSG_SUCCEEDED);
        removeMessages(MSG_FAILED);
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        CameraManager camera = callback.getCameraManager();
        if (camera != null) {
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                        camera.buildLuminanceSource(data, width, height))));
            } catch (ReaderException | IllegalArgumentException ignored) {
                // no code in this frame
            } finally {
                // The reader is reset after every attempt, whether it found a code or not.
                reader.reset();
            }
        }
        if (result != null) {
            obtainMessage(MSG_SUCCEEDED, result).sendToTarget();
        } else {
            sendEmptyMessage(MSG_FAILED);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops messages that arrive after a success or after quitting.
        if (!running) {
            return;
        }
        if (msg.what == MSG_SUCCEEDED) {
            // Cleared before the callback, so a late MSG_FAILED asks for no more frames until
            // restartPreviewAndDecode runs again.
            running = false;
            callback.onDecodeResult((Result) msg.obj, null);
        } else if (msg.what == MSG_FAILED) {
            CameraManager camera = callback.getCameraManager();
            if (camera != null) {
                camera.requestPreviewFrame(decodeHandler, MSG_DECODE);
            }
        }
    }
}
