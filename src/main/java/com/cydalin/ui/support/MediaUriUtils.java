package com.cydalin.ui.support;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.cydalin.common.util.ImageUtils;

import java.io.File;

/**
 * 获取多媒体存储地址的工具类
 *
 *
 */

public class MediaUriUtils {

    public static void shareImageFile(Context context, String uri, int requestCode) {

        Uri realUri = getFileUri(context, uri);

        ImageUtils.captureImage(context, requestCode, realUri);
    }

    public static void shareMedia(Context context, Uri uri,
                                  int outputX, int outputY, int requestCode,String cropUri,boolean isVideo) {

        Uri mediaUri = uri;

        // For a video, the Uri's path is taken as a file on disk and mapped to an image Uri before
        // cropping; otherwise the given Uri is passed on unchanged.
        if (isVideo) {
            String path = uri.getPath();
            File thumbnailFile = new File(path);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mediaUri = getImageUri(context, thumbnailFile);
            } else {
                mediaUri = Uri.fromFile(thumbnailFile);
            }
        }


        Uri cropImageUri = Uri.fromFile(new File(cropUri));

        ImageUtils.cropImage(context, mediaUri, outputX, outputY, cropImageUri, requestCode);
    }


    public static Uri getImageUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Uri imgUri = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri uri = Uri.parse("content://media/external/images/media");
            imgUri = Uri.withAppendedPath(uri, "" + id);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no matching row, an existing file is inserted into MediaStore under its path,
            // and the Uri returned by insert is used; a missing file leaves the result null.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                imgUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        return imgUri;
    }

    public static Uri getFileUri(Context context, String uri) {
        Uri realUri = null;
        //兼容android7.0 使用共享文件的形式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider", so package a.b gives
            // a.b.fileprovider. It must match a declared FileProvider, or getUriForFile throws.
            String authority = context.getPackageName() + ".fileprovider";
            realUri = FileProvider.getUriForFile(context.getApplicationContext(), authority,
                    new File(uri));
        } else {
            realUri = Uri.fromFile(new File(uri));
        }
        return realUri;
    }
}
