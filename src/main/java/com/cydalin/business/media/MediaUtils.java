/*
 * Static media helpers that open the system picker for images, turn a picked Uri into a file path,
 * encode a Bitmap as Base64 JPEG, format the current time at a fixed +08:00 offset, and hash the
 * signed-in user's ID with MD5. The methods share no state and can be called in any order.
 */
package com.cydalin.business.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydalin.common.util.Base64Util;
import com.cydalin.common.util.Md5Util;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MediaUtils {
    /**
     * 调用系统相册来获取图片
     *
     * @param activity       Activity 上下文
     * @param activityResult 调用startActivityForResult跳转的Code
     */
    public static void startPickMediaActivity(Context activity, int activityResult) {
        // The caller must pass an Activity, because the context is cast to one to call
        // startActivityForResult.
        Intent intent_pick = new Intent();
        intent_pick.setAction(Intent.ACTION_PICK);
        intent_pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*;video/*");
        ((Activity) activity).startActivityForResult(intent_pick, activityResult);
    }

    /**
     * 取得最终的文件路径
     *
     * @param context 上下文
     * @param uri     系统路径
     * @return String
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String path = null;
        String scheme = uri.getScheme();

        // A Uri without a scheme is taken as a plain path, the same as a file Uri.
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // A content Uri is resolved through the provider's data column; a missing row or
            // column leaves path null, as does any scheme not handled here.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }

        return path;
    }

    /**
     * 获取Bitmap对象的Base64格式字符串
     *
     * @param bitmap Bitmap
     * @return String
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 keeps the image as close to the source as JPEG allows, at the cost
                // of size.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                // toByteArray still works after close, because closing a ByteArrayOutputStream has
                // no effect.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64Util.encodeToString(bitmapBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null when the bitmap is null or compression throws.
        return result;
    }

    /**
     * 获取表示当前时间的字符串（格式：ISO 8601）
     *
     * @return String
     */
    public static String getIsoTimestamp() {
        String result;

        // A new formatter is built on each call, so no SimpleDateFormat is shared between threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00");
        // The offset is a literal in the pattern, so the zone must match it; for example, 00:30
        // UTC formats as T08:30:00+08:00.
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date now = new Date(System.currentTimeMillis());

        result = df.format(now);

        return result;
    }

    /**
     * 获取经过MD5摘要处理后的用户id
     *
     * @return String
     */
    public static String getEncodedUserId() {
        String encodedId = "";
        String idStr = "";

        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        UserInfo userInfo = userSession.getUserInfo();
        // A missing user or an ID of 0 or less leaves idStr empty, so every such caller gets the
        // same digest.
        if (userInfo != null && userInfo.user_id > 0) {
            idStr = "" + userInfo.user_id;
        }

        encodedId = Md5Util.md5(idStr);
        return encodedId;
    }
}
