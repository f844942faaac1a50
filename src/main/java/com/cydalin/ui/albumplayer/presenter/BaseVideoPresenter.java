/*
 * Shared base for video presenters that forwards UI and playback calls to the media view, but only
 * when that view is a VideoMediaView; for any other view each helper does nothing. Thumbnails
 * loaded through loadImage or loadRemoteImage are stored in bitmap when the load succeeds, and
 * fullscreen is then switched on. onResume switches fullscreen off while no bitmap has arrived,
 * and trackClick hands the stored bitmap to the face sign screen. Subclasses supply stop() and the
 * playback methods, and onDestroy calls stop() before the parent teardown.
 */
package com.cydalin.ui.albumplayer.presenter;

import android.graphics.Bitmap;
import android.view.View;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.albumplayer.view.PlaybackView;
import com.cydalin.ui.albumplayer.view.VideoMediaView;
import com.cydalin.ui.facerecog.activity.FaceSignActivity;

public abstract class BaseVideoPresenter extends MediaPresenter implements PlaybackView {

    /**
     * Holds the last thumbnail delivered by a successful load and stays null until then;
     * trackClick passes it on.
     */
    private Bitmap bitmap;

    public BaseVideoPresenter(VideoMediaView mediaView, MediaData mediaData) {
        super(mediaView, mediaData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until a thumbnail has arrived, every resume resets fullscreen to off; after that, the
        // state left by setBitmap is kept.
        if(bitmap == null){
            setFullscreen(false);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the subclass player before the parent teardown runs.
        stop();
        super.onDestroy();
    }

    protected void notifyLoaded() {
        if (mediaView != null && mediaView instanceof VideoMediaView) {
            ((VideoMediaView) mediaView).showCloudStoreDialog();
        }
    }

    protected void notifyLoading() {
        if (mediaView != null && mediaView instanceof VideoMediaView) {
            ((VideoMediaView) mediaView).isLandscape();
        }
    }

    protected void showPlayButton() {
        if(mediaView != null && mediaView instanceof VideoMediaView){
            ((VideoMediaView) mediaView).getVideoHeight();
        }
    }

    protected void hidePlayButton() {
        if(mediaView != null && mediaView instanceof VideoMediaView){
            ((VideoMediaView) mediaView).hideControls();
        }
    }

    protected void showState(int state) {
        if(mediaView != null && mediaView instanceof VideoMediaView){
            ((VideoMediaView) mediaView).setSpeed(state);
        }
    }

    /**
     * Returns null when the media view is missing or is not a VideoMediaView; VideoPresenter2
     * takes its VideoView from here.
     */
    protected View getContentView(){
        if(mediaView != null && mediaView instanceof VideoMediaView){
            return ((VideoMediaView) mediaView).getVideoView();
        }
        return null;
    }

    protected void loadImage(String localPath) {
        if (mediaView instanceof VideoMediaView) {
            ((VideoMediaView) mediaView).loadImage(localPath, new ResultCallback<Bitmap>() {
                @Override
                public void onResultCallback(int i, Bitmap bitmap) {
                    handleResult(i, bitmap);
                }

                public void handleResult(int status, Bitmap bitmap) {
                    // Success is decided by ResponseCodes.isSuccessCode; on failure, bitmap and
                    // fullscreen stay as they were.
                    if (ResponseCodes.isSuccessCode(status)) {
                        setBitmap(bitmap);
                    }
                }
            });
        }
    }

    protected void loadRemoteImage(String thumbnailUrl) {
        if (mediaView instanceof VideoMediaView) {
            ((VideoMediaView) mediaView).loadThumbnail(thumbnailUrl, new ResultCallback<Bitmap>() {
                @Override
                public void onResultCallback(int i, Bitmap bitmap) {
                    handleResult(i, bitmap);
                }

                public void handleResult(int status, Bitmap bitmap) {
                    // Uses the same success rule as loadImage, so a remote thumbnail replaces any
                    // bitmap stored earlier.
                    if (ResponseCodes.isSuccessCode(status)) {
                        setBitmap(bitmap);
                    }
                }
            });
        }
    }

    protected void onProgress(long position, long duration) {
        if (mediaView != null && mediaView instanceof VideoMediaView) {
            ((VideoMediaView) mediaView).updateProgress(position, duration);
        }
    }

    @Override
    public void trackClick() {
        super.trackClick();
        // bitmap is null here when no thumbnail load has succeeded yet.
        getContext().startActivity(FaceSignActivity.createIntent(getContext(), bitmap));
    }

    private void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
        setFullscreen(true);
    }

    protected void showDuration(int duration) {
        if(mediaView != null && mediaView instanceof VideoMediaView){
            ((VideoMediaView) mediaView).setDuration(duration);
        }
    }
}
