/*
 * Image view contract; ImagePresenter calls loadThumbnail on it with the source URL and a bitmap
 * callback.
 */
package com.cydalin.ui.albumplayer.view;

import android.graphics.Bitmap;

import com.cydalin.common.ResultCallback;

public interface ImageMediaView extends MediaView {

    void setPageIndex(int position);

    void loadImage(String url, ResultCallback<Bitmap> callback);

    void hideStatus();

    void loadThumbnail(String thumbnailUrl, ResultCallback<Bitmap> callback);

    void showLoading();
}
