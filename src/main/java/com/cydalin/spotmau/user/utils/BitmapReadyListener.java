/*
 * Callback that delivers a Bitmap together with its URL string.
 */
package com.cydalin.spotmau.user.utils;

import android.graphics.Bitmap;

public interface BitmapReadyListener {

    void onBitmapReady(Bitmap bitmap, String url);
}
