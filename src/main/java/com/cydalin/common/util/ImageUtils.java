/*
 * Static helpers that launch the system image picker, camera and crop screens, and that decode,
 * encode, save and reshape bitmaps. The launch methods cast the given Context to Activity and
 * start the Intent for a result, so the caller gets the outcome in onActivityResult under its
 * requestCode. Before a file Uri is handed to the camera or crop screen, ensureParentDir creates
 * the file's parent directory. Decoding from a content Uri goes through loadSampledBitmap, which
 * reads the image bounds first and then decodes a power-of-two downsample. The two shaping methods
 * draw into a new ARGB_8888 bitmap rather than into the input.
 */
package com.cydalin.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.log.Logs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Opens the gallery filtered to images, and the chosen image's Uri comes back as the result
     * Intent's data. The context must be an Activity, or the cast throws ClassCastException.
     */
    public static void pickImage(Context context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Asks the camera app to write the full-size photo to outputFileUri instead of returning a
     * thumbnail. The parent directory of the Uri's path is created first so the camera has a place
     * to write. A null outputFileUri throws before any activity starts.
     */
    public static void captureImage(Context context, int requestCode, Uri outputFileUri) {
        ensureParentDir(outputFileUri.getPath());
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        ((Activity) context).startActivityForResult(captureIntent, requestCode);
    }

    /**
     * Square crop: delegates with a 1:1 aspect ratio, so outputX and outputY are normally passed
     * equal.
     */
    public static void cropImage(Context context, Uri imageUri, int outputX, int outputY, Uri outputFileUri, int requestCode) {
        cropImageWithAspect(context, imageUri, outputX, outputY, outputFileUri, 1, 1, requestCode);
    }

    public static void cropImageWithAspect(Context context, Uri imageUri, int outputX, int outputY, Uri outputFileUri, int aspectX, int aspectY, int requestCode) {
        ensureParentDir(outputFileUri.getPath());
        // If no installed app handles this crop action, startActivityForResult throws
        // ActivityNotFoundException.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        //宽高比例
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        //裁剪后的图片宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // With return-data false, the cropped image is expected at outputFileUri rather than as a
        // bitmap inside the result Intent. The scale flags let a small selection be enlarged to
        // outputX by outputY.
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 把指定的图片文件读取成为Bitmap
     */
    public static Bitmap loadBitmap(Context context, String pngFilePath) {
        // Decodes at full size with no sampling, and returns null when the file is missing or is
        // not a decodable image.
        return BitmapFactory.decodeFile(pngFilePath);
    }

    /**
     * 将Bitmap对象转换成png格式的数据
     */
    public static byte[] bitmapToPngBytes(Context context, Bitmap bitmap) {
        // A null bitmap gives null, and so does any exception during compression, after it is
        // logged.
        if (null == bitmap) {
            return null;
        }
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
            byte[] bitmapPNG = o.toByteArray();
            Logs.error("ImageUtils", "getPNGImageData:success");
            return bitmapPNG;
        } catch (Exception e) {
            Logs.error("ImageUtils", Log.getStackTraceString(e));
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存图片为png文件
     */
    public static void saveAsPng(Bitmap bitmap, String pngFile) {
        if (TextUtils.isEmpty(pngFile)) {
            return;
        }
        File f = new File(pngFile);
        // An existing file is never overwritten: the method returns without writing, even if the
        // bitmap differs from what is on disk.
        if (f.exists()) {
            return;
        }
        ensureParentDir(pngFile);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            // A null bitmap or a failed write is logged, and the partial file is removed so later
            // calls for this path can write it again.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                throw new IOException("PNG compression failed");
            }
            fOut.flush();
        } catch (Exception e) {
            Logs.error(e.getMessage());
            f.delete();
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                Logs.error("ImageUtils", e.getMessage(), e);
            }
        }
    }

    /**
     * 按最大边长采样加载图片
     */
    public static Bitmap loadSampledBitmap(Context context, Uri imageUri, int maxSize) {
        // Exceptions that decodeSampledBitmap does not handle itself, that is anything but
        // FileNotFoundException, are logged here and turned into null.
        try {
            return decodeSampledBitmap(context, imageUri, maxSize);
        } catch (Exception e) {
            Logs.error(e.getMessage());
            return null;
        }
    }

    /**
     * 按最大边长采样加载图片
     */
    private static Bitmap decodeSampledBitmap(Context context, Uri imageUri, int maxSize) {
        Bitmap bitmap = null;
        InputStream in_1 = null;
        InputStream in_2 = null;
        try {
            BitmapFactory.Options options;
            options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight, without allocating pixels. It
            // consumes the stream, so a second stream is opened for the real decode.
            options.inJustDecodeBounds = true;
            in_1 = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(in_1, null, options); // Just get image size
            int scale = 1;
            // Doubles the sample size while both sides would still be at least maxSize after one
            // more halving. Example: 4000x3000 with maxSize 1000 moves to scale 2 (2000 and 1500
            // pass), then stops because 3000/2/2 = 750 < 1000. The decode is then about 2000x1500,
            // so a shorter side that started at or above maxSize stays there.
            while ((options.outWidth / scale / 2) >= maxSize
                    && (options.outHeight / scale / 2) >= maxSize) {
                scale *= 2;
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            in_2 = context.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(in_2, null, options2);
        } catch (FileNotFoundException e) {
            Logs.error(e.getMessage());
        } finally {
            IoUtils.closeQuietly(in_1);
            IoUtils.closeQuietly(in_2);
        }
        return bitmap;
    }

    /**
     * Builds a round avatar with a white ring. For a scaled bitmap 144 px wide, wh is 158 and the
     * inner square runs from 14 to (79-7)*2 = 144. That square is 130 px wide and centred, and its
     * corner radius of 72 exceeds half its side, so the rounded rect draws as a circle.
     */
    public static Bitmap toCircleAvatar(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Each axis is scaled separately, so a non-square input is stretched into a square, not
        // cropped.
        matrix.setScale(144.0f / width, 144.0f / height);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, false);

        int wh = newBitmap.getWidth() + 7 + 7;
        Bitmap roundedCornerBitmap = Bitmap.createBitmap(wh, wh,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedCornerBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        RectF rect = new RectF(14, 14, (wh / 2 - 7) * 2, (wh / 2 - 7) * 2);
        canvas.drawRoundRect(rect, (wh / 2 - 7), (wh / 2 - 7), paint);

        // SRC_IN keeps the image only where the circle was just painted, which clips it to a disc.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(newBitmap, null, rect, paint);

        // DST_ATOP with a white circle over the whole canvas keeps the clipped image where it
        // already is. It fills the still-transparent band around the image with white, and only
        // the corners outside the outer circle stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        paint.setColor(ResourceUtil.getColor(android.R.color.white));
        rect = new RectF(0, 0, wh, wh);
        canvas.drawRoundRect(rect, wh / 2, wh / 2, paint);

        return roundedCornerBitmap;
    }


    /**
     * An empty path or a bare file name with no parent does nothing. Errors are only logged, so
     * callers go on even when the directory could not be made.
     */
    private static void ensureParentDir(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            File f = new File(filePath);
            File dir = f.getParentFile();
            if (dir == null) {
                return;
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            Logs.error(e.getMessage());
        }
    }

    /**
     * Uses the same mask-then-SRC_IN method as toCircleAvatar but keeps the bitmap's size. pixels
     * is the corner radius: 0 gives a plain copy, and half the shorter side gives fully rounded
     * ends.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);

        return output;
    }

}
