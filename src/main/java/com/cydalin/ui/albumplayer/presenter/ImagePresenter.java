/*
 * Presenter for image items that acts only on media type 6: on resume it asks the ImageMediaView
 * to load a thumbnail from the source URL, and download saves that URL to a file under the
 * inherited save path. Outcomes reach the view through the inherited showError and setLoading
 * forwarders.
 */
package com.cydalin.ui.albumplayer.presenter;

import android.graphics.Bitmap;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.LoadCompleteCallback;
import com.cydalin.spotmau.R;
import com.cydalin.ui.albumplayer.view.ImageMediaView;
import com.cydalin.ui.albumplayer.view.IpcAwareView;

import java.io.File;

/**
 * 图片显示逻辑
 */
public class ImagePresenter extends MediaPresenter implements IpcAwareView {

    public ImagePresenter(ImageMediaView mediaView, MediaData data) {
        super(mediaView, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The thumbnail request is issued before setLoading(true) runs here.
        loadImage();
        setLoading(true);
    }

    @Override
    public void download() {
        // Both outcomes go through showError, one with the failure string and one with the success
        // string; other media types do nothing.
        if (mediaData.getType() == 6) {
            ImageLoader.downloadFile(mediaView, mediaData.getSourceUrl(), getSavePath(mediaData.getSourceUrl()), new LoadCompleteCallback<File>() {
                @Override
                public void onError(Object o, Throwable throwable, String s) {
                    showError(R.string.album_download_failed);
                }

                @Override
                public void onResult(Object o, File file) {
                    showError(R.string.album_download_success);
                }

                @Override
                public void onLoadComplete() {

                }
            });
        }
    }

    public void loadImage() {
        if (mediaData.getType() == 6) {
            ((ImageMediaView) mediaView).loadThumbnail(mediaData.getSourceUrl(), new ResultCallback<Bitmap>() {
                @Override
                public void onResultCallback(int code, Bitmap data) {
                    handleBitmap(code, data);
                }

                // The code and bitmap are not read; the callback only calls setLoading(true).
                public void handleBitmap(int code, Bitmap bitmap) {
                   setLoading(true);
                }
            });
        }
    }

}
