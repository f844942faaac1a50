/*
 * Encodes a text into a QR module matrix with ZXing's QRCodeWriter and paints that matrix into an
 * ARGB bitmap, one pixel per cell. Both public methods run encode and then render. The plain
 * method uses medium error correction and lets WriterException reach the caller. The logo method
 * uses high correction, returns null when encoding fails, and then draws the logo onto the bitmap
 * it just rendered. No state is kept between calls.
 */
package com.cydalin.google.zxing.qrcode.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code pictures of a text (UTF-8), black on white, optionally with a logo in the middle.
 */
public class QrCodeCreator {

    /**
     * The bitmap takes its size from the matrix the writer returns, not directly from width and
     * height.
     */
    public static Bitmap createQrCode(String text, int width, int height) throws WriterException {
        return render(encode(text, width, height, ErrorCorrectionLevel.M));
    }

    /**
     * The code with the logo drawn over its centre (a fifth of its width); the high error
     * correction keeps it readable. Null when the text can't be encoded.
     */
    public static Bitmap createQrCodeWithLogo(String text, Bitmap logo, int width, int height) {
        Bitmap code;
        try {
            code = render(encode(text, width, height, ErrorCorrectionLevel.H));
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        if (logo != null) {
            // Example: width 400 and height 300 give side 60, left 170 and top 120, so the logo
            // fills the square from (170,120) to (230,180).
            int side = Math.min(width, height) / 5;
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            // Bitmap.createBitmap with a size and config returns a mutable bitmap, which a Canvas
            // needs. The null source rect draws the whole logo scaled into the square.
            new Canvas(code).drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
        }
        return code;
    }

    /**
     * UTF-8 lets non-ASCII text encode. MARGIN 1 leaves a quiet zone one module wide around the
     * symbol.
     */
    private static BitMatrix encode(String text, int width, int height, ErrorCorrectionLevel level) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.MARGIN, 1);
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
    }

    private static Bitmap render(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // The pixels are stored row by row, so cell (x, y) sits at index y * w + x. Set cells
        // become black and unset cells white.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A stride of w matches the row-by-row layout above, so the whole array is copied in one
        // call.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
