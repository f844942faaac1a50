/*
 * Shows a plain picture page on the base fragment. It uses the picture layout, finds the image
 * view in bindViews and builds an ImagePresenter for the data. Thumbnails are drawn into the image
 * view, and one placeholder drawable covers loading, errors and a missing path.
 */
package com.cydalin.ui.albumplayer.page;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.ui.albumplayer.presenter.ImagePresenter;
import com.cydalin.ui.albumplayer.presenter.MediaPresenter;
import com.cydalin.ui.albumplayer.view.ImageMediaView;

/**
 * 图片媒体展示页
 */
public class PictureFragment extends BaseMediaFragment implements ImageMediaView {

    private int placeholderRes = R.drawable.video_background_no;
    /**
     * A single options object is built per fragment and reused for every thumbnail load.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder().fallback(placeholderRes)
            .error(placeholderRes).placeholder(placeholderRes).build();

    private ImageView imageView;

    @Override
    protected void bindViews(View view, MediaData data) {
        imageView = (ImageView) view.findViewById(R.id.imv_picture);
    }

    @Override
    protected MediaPresenter createPresenter(MediaData data) {
        // The presenter gets this fragment as its ImageMediaView, so it drives loading through the
        // methods below.
        return new ImagePresenter(this, data);
    }

    @Override
    public void setPageIndex(int index) {

    }

    /**
     * @see com.cydalin.ui.albumplayer.view.ImageMediaView#loadImage(java.lang.String, ResultCallback)
     */
    @Override
    public void loadImage(String path, ResultCallback<Bitmap> callback) {
    }

    /**
     * Load thumbnail image by path {@param path} into the picture view.
     *
     * @param path     - thumbnail path
     * @param callback - callback
     */
    @Override
    public void loadThumbnail(String path, ResultCallback<Bitmap> callback) {
        ImageLoader.showWithOptions(this, path, imageView, imageOptions);
    }

    @Override
    public void hideStatus() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_picture_media;
    }

    @Override
    protected String getTimeText(long time) {
        return null;
    }
}
