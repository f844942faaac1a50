/*
 * Downloads a user's avatar image through the image loader, saves it to a per-user file path and
 * hands the bitmap to an optional listener. The loader calls back with either a result or an
 * error. On a result, the bitmap is written to disk, the listener is told only after a successful
 * save, and a broadcast asking the side menu to refresh is sent in every result case. On an error
 * the failure is only logged.
 */
package com.cydalin.helper;

import android.content.Intent;
import android.graphics.Bitmap;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.FileUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.utils.AvatarUtils;
import com.cydalin.spotmau.user.utils.BitmapReadyListener;

import java.io.File;

public class AvatarDownloader {
    private static final String TAG = "a";

    public static void downloadAvatar(final UserInfo user, final BitmapReadyListener listener) {
        if (user == null) {
            Logs.error(TAG, "user is null");
            return;
        }
        Logs.debug(TAG, "downloadAvatar...");
        ImageOptions imageOptions = new ImageOptions.Builder().build();
        // The avatar field is used as the image source with default options; no placeholder target
        // is passed.
        ImageLoader.showBitmapWithListener(AppContext.getInstance().getApplication(),user.avatar,null,imageOptions,new ImageLoadCallback<Bitmap>() {
            @Override
            public void onResult(Object o, Bitmap bitmap) {
                Logs.debug(TAG, "onResponse:download avatar success!");
                try {
                    Logs.debug(TAG,"onResponse:save avatar!");
                    // The path comes from the user id, so a later download for the same user
                    // writes to the same file.
                    boolean saved = FileUtils.saveBitmap(bitmap,new File(AvatarUtils.getAvatarPath(user.user_id)).getPath());
                    // A failed save returns false, so the listener is skipped but the broadcast
                    // below is still sent.
                    if(listener!=null && saved) {
                        listener.onBitmapReady(bitmap, null);
                    }
                } catch (Exception e) {
                    Logs.error(TAG,e.toString());
                } finally {
                    // notify the side menu to refresh the avatar
                    Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
                    intent.putExtra("is_update", true);
                    AppContext.getInstance().getApplication().sendBroadcast(intent);
                }
            }

            @Override
            public void onError(Object request, Throwable throwable, String errorMessage) {
                // No broadcast and no listener call happen on failure.
                Logs.debug(TAG, "onErrorResponse:download avatar failed!");
            }
        });
    }
}
