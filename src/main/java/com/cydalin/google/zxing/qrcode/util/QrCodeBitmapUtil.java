package com.cydalin.google.zxing.qrcode.util;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

/**
 * QR code pictures for screens that show nothing when the text can't be encoded.
 */
public class QrCodeBitmapUtil {

    /**
     * The QR code of the text, or null when it can't be encoded.
     */
    public static Bitmap createQrCode(String text, int width, int height) {
        try {
            return QrCodeCreator.createQrCode(text, width, height);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
