package com.cydalin.ui.albumplayer.view;

import android.graphics.Bitmap;
import android.view.View;

import com.cydalin.common.ResultCallback;

/**
 * View contract for a video item: controls, duration, speed, progress and image loading, all driven
 * by the presenter.
 */
public interface VideoMediaView extends MediaView {

    View getVideoView();

    void hideControls();

    void setDuration(int duration);

    void getVideoHeight();

    void updateProgress(long progress, long total);

    void loadImage(String url, ResultCallback<Bitmap> callback);

    void showCloudStoreDialog();

    void setSpeed(int speed);

    void loadThumbnail(String thumbnailUrl, ResultCallback<Bitmap> callback);

    void isLandscape();
}
