/*
 * Shows an album picture with a status panel over it. setPageIndex picks an icon and text from a
 * state code and makes the panel a retry button that calls ImagePresenter2.loadContent;
 * showLoading turns it into a non-clickable loading state, and hideStatus removes it. Both image
 * loads report through BitmapLoadCallback, which passes a result code to the caller and estimates
 * a byte size for the base size label. On start, while the page is visible, it queues at most one
 * face guide, and closing the name guide can lead into the face-mark guide.
 */
package com.cydalin.ui.albumplayer.page;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.albumplayer.presenter.ImagePresenter2;
import com.cydalin.ui.albumplayer.presenter.MediaPresenter;
import com.cydalin.ui.albumplayer.view.ImageMediaView;
import com.cydalin.ui.guide.CommonGuideDialog;
import com.cydalin.ui.view.BaseDialogFragment;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

public class StatusPictureFragment extends BaseMediaFragment implements ImageMediaView {
    private ImageView imageView;
    private View statusLayout;
    private ImageView statusIcon;
    private TextView statusText;


    /**
     * One drawable serves as fallback, error and placeholder image.
     */
    private int placeholderRes = R.drawable.video_background_no;
    private ImageOptions imageOptions = new ImageOptions.Builder().fallback(placeholderRes)
            .error(placeholderRes).placeholder(placeholderRes).build();

    @Override
    protected void bindViews(View view, MediaData data) {
        imageView = (ImageView) view.findViewById(R.id.imv_picture);
        statusLayout = view.findViewById(R.id.layout_status);
        statusIcon = (ImageView) view.findViewById(R.id.imv_status);
        statusText = (TextView) view.findViewById(R.id.tv_status);
    }

    @Override
    protected MediaPresenter createPresenter(MediaData data) {
        ImagePresenter2 imagePresenter = new ImagePresenter2(this, data);
        return imagePresenter;
    }

    @Override
    public void setPageIndex(int index) {
        statusLayout.setVisibility(View.VISIBLE);
        // Index 3 shows the expired state. Index 1 shows uploading and asks the base class for its
        // uploading tip. Index 2 shows a network failure with the load-fail tip, and any other
        // value shows a generic failure.
        if (index == 3) {
            statusIcon.setImageResource(R.drawable.video_status_expired);
            statusText.setText(R.string.visitor_out_od_date);
        } else if (index == 1) {
            statusIcon.setImageResource(R.drawable.video_status_upload);
            statusText.setText(R.string.album_pic_show_uploading);
            showUploadingTip();
        } else if (index == 2) {
            statusIcon.setImageResource(R.drawable.video_status_failure);
            statusText.setText(R.string.album_pic_show_fail_network);
            showLoadFailTip();
        } else {
            statusIcon.setImageResource(R.drawable.video_status_failure);
            statusText.setText(R.string.album_pic_show_fail);
        }

        // Clickable is turned back on because showLoading turns it off. The cast needs
        // createPresenter to have returned an ImagePresenter2, which it always does here.
        statusLayout.setClickable(true);
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImagePresenter2) getPresenter()).loadContent();
            }
        });
    }

    @Override
    public void hideStatus() {
        statusLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        // Taps are ignored while loading, so the panel cannot start a second load.
        statusLayout.setClickable(false);
        statusLayout.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.video_status_loading);
        statusText.setText(R.string.global_loading);
    }

    /**
     * @see ImageMediaView#loadImage(String, ResultCallback)
     */
    @Override
    public void loadImage(String path, ResultCallback<Bitmap> callback) {
        // Both load paths use the same loader call and callback, so either one updates the size
        // label on success.
        ImageLoader.showBitmapWithListener(this, path, imageView, imageOptions,
                new BitmapLoadCallback(this, callback));
    }

    /**
     * @see ImageMediaView#loadThumbnail(String, ResultCallback)
     */
    @Override
    public void loadThumbnail(String path, ResultCallback<Bitmap> callback) {
        ImageLoader.showBitmapWithListener(this, path, imageView, imageOptions,
                new BitmapLoadCallback(this, callback));
    }

    /**
     * @see BaseMediaFragment#getTimeText(long)
     */
    @Override
    protected String getTimeText(long recordTime) {
        // Called from the data binding during onViewCreated, when the fragment is attached and
        // Fragment.getString can reach resources.
        return getString(R.string.album_pic_time, formatTime(recordTime));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_picture_media;
    }

    /**
     * False until setUserVisibleHint(true) is called, and guides are shown only while it is true.
     */
    private boolean userVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so guides not yet marked as shown are checked again each time the
        // page returns.
        showGuides();
    }

    private void showGuides() {
        if (!userVisible || isHidden()) {
            return;
        }
        // The name guide takes priority. The face-mark guide is queued only once the name guide is
        // marked shown, family info exists and the button is on screen.
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_FACE_MEM)
                && nameView.isShown()) {
            // Posted so it runs after layout, and visibility is checked again because the page may
            // have been swiped away in between.
            nameView.post(new Runnable() {
                @Override
                public void run() {
                    if (!userVisible || isHidden()) {
                        return;
                    }
                    showFaceMemGuide();
                }
            });
        } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_FACE_MARK)
                && (FamilyManager.loadFamilyInfo() != null) && faceSignButton.isShown()) {
            faceSignButton.post(new Runnable() {
                @Override
                public void run() {
                    if (!userVisible || isHidden()) {
                        return;
                    }
                    showFaceMarkGuide();
                }
            });
        }
    }

    private void showFaceMemGuide() {
        CommonGuideDialog guideDialog = new CommonGuideDialog();
        guideDialog.showGuide(UserShowGuideUtils.GuideKey.MDB_FACE_MEM, nameView);
        guideDialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
            @Override
            public void onDismissed(BaseDialogFragment dialog) {
                // Closing the name guide shows the face-mark guide right away when its conditions
                // hold, so both guides can appear in one visit.
                if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_FACE_MARK)
                        && (FamilyManager.loadFamilyInfo() != null) && faceSignButton.isShown()) {
                    showFaceMarkGuide();
                }
            }
        });
        guideDialog.show(getFragmentManager(), UserShowGuideUtils.GuideKey.MDB_FACE_MEM.name());
    }

    private void showFaceMarkGuide() {
        CommonGuideDialog guideDialog = new CommonGuideDialog();
        guideDialog.showGuide(UserShowGuideUtils.GuideKey.MDB_FACE_MARK, faceSignButton);
        guideDialog.show(getFragmentManager(), UserShowGuideUtils.GuideKey.MDB_FACE_MARK.name());
    }

    private static class BitmapLoadCallback implements com.cydalin.core.images.callback.ImageLoadCallback<Bitmap> {
        /**
         * A weak reference lets a pending load finish without keeping the fragment alive. When the
         * fragment is gone, the caller's callback still runs but the size label is skipped.
         */
        private WeakReference<StatusPictureFragment> ownerRef;
        private ResultCallback<Bitmap> callback;

        public BitmapLoadCallback(StatusPictureFragment owner, ResultCallback<Bitmap> callback) {
            this.ownerRef = new WeakReference<>(owner);
            this.callback = callback;
        }

        @Override
        public void onResult(Object key, Bitmap resource) {
            if (callback != null) {
                // 200 signals success to the caller before any size work is done.
                callback.onResultCallback(200, resource);
            }

            StatusPictureFragment owner = ownerRef.get();
            if (owner != null) {
                // 由 resource.getByteCount() 粗略估算文件大小（字节）
                int size;
                // Estimates the size from the decoded bitmap. For example, a 1920x1080 bitmap at 4
                // bytes per pixel is 8294400 bytes; divided by 10 that is 829440, and the
                // 1920-wide case divides by 4 again to 207360, which the label shows as "202KB".
                int tempSize = resource.getByteCount() / 10;
                if (resource.getWidth() == 1920) {
                    size = tempSize / 4;
                } else {
                    size = tempSize;
                }
                owner.bindSize(size);
            }
        }

        @Override
        public void onError(Object key, Throwable error, String errorMessage) {
            if (callback != null) {
                // A FileNotFoundException reports 1009, and every other failure reports -1, always
                // with a null bitmap.
                if (error != null && error instanceof FileNotFoundException) {
                    callback.onResultCallback(1009, null);
                } else {
                    callback.onResultCallback(-1, null);
                }
            }
        }
    }
}
