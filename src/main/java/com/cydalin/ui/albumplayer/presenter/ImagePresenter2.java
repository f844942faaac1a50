/*
 * Shows one image from a MediaData item: onResume starts a load, loadContent chooses the source by
 * media type, and every path ends with the view loading a bitmap. A successful load caches the
 * bitmap and enables the controls; a failure shows a numbered state on the view. Type 2 first asks
 * ipcDevice for a local path, type 4 loads a remote thumbnail (directly for http values, otherwise
 * through fetchPlayUrl), and every other type loads a local file. The loaded flag stops reloading
 * across resumes. For type 4 only, download and share first write cachedBitmap to the save path.
 */
package com.cydalin.ui.albumplayer.presenter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.third.share.bean.ShareParams;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.albumplayer.view.ImageMediaView;
import com.cydalin.ui.albumplayer.view.IpcAwareView;
import com.cydalin.ui.facerecog.activity.FaceSignActivity;
import com.cydalin.ui.settings.dialog.ShareDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImagePresenter2 extends MediaPresenter implements IpcAwareView {

    /**
     * download and share treat null as still loading; trackClick passes it on unchanged.
     */
    private Bitmap cachedBitmap;

    private Handler handler;

    /**
     * While false, every onResume resets the UI and calls loadContent again, so a failed device or
     * play-URL lookup is retried on the next resume.
     */
    private boolean loaded = false;

    public ImagePresenter2(ImageMediaView mediaView, MediaData mediaData) {
        super(mediaView, mediaData);
        handler = new Handler(Looper.getMainLooper());
    }
    @Override
    public void onResume() {
        super.onResume();
        // Loading, controls and fullscreen are reset to false before each attempt, and
        // onBitmapReady turns all three back on.
        if(!loaded){
            setLoading(false);
            setControlsEnabled(false);
            setFullscreen(false);
            loadContent();
        }
    }

    public void loadContent(){
        // An outdated item shows state 3 and leaves loaded false, so the check repeats on every
        // resume.
        if(mediaData.isOutDate()){
            showState(3);
            return;
        }
        notifyLoading();
        // Java matches case labels regardless of their order, so default here only catches types
        // other than 2 and 4; for example, type 1 goes to loadLocalImage.
        switch (mediaData.getType()){
            default:
                loadLocalImage(mediaData.getSourceUrl());
                break;
            case 2:
                loadServerImage(mediaData.getSourceUrl());
                break;
            case 4:
                loadRemoteImage(mediaData.getSourceUrl());
                break;
        }
    }

    private void loadLocalImage(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            fetchBitmap(imagePath);
        } else {
            showState(0);
        }
        // This is set even while the fetch is still running or when the path was empty, so
        // onResume never retries a local load.
        loaded = true;
    }

    private void loadServerImage(String filePath) {
        if (ipcDevice != null) {
            // The result is posted to the main-thread handler before any view work. Only status
            // 200 continues with the returned path; any other status shows state 0 and leaves
            // loaded false.
            ipcDevice.fetchDeviceInfo(filePath, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int i, String localPath) {
                    handleResult(i, localPath);
                }

                public void handleResult(final int status, final String localPath) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (200 == status) {
                                loadLocalImage(localPath);
                            } else {
                                showState(0);
                            }
                        }
                    });
                }
            });
        } else {
            showState(0);
            loaded = true;
        }
    }

    private void loadRemoteImage(String remoteUrl) {
        if (!TextUtils.isEmpty(remoteUrl)) {
            if (remoteUrl.startsWith("http")) {
                fetchRemoteBitmap(remoteUrl+"&user_token="+TokenUtils.getUserToken());
                loaded = true;
            } else {
                // The URL resolved by fetchPlayUrl is used as returned, without the token. A
                // non-200 result shows state 2 and leaves loaded false.
                fetchPlayUrl(remoteUrl, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int i, String s) {
                        handleResult(i, s);
                    }

                    public void handleResult(int status, String playUrl) {
                        if (200 == status) {
                            fetchRemoteBitmap(playUrl);
                            loaded = true;
                        } else {
                            showState(2);
                        }
                    }
                });
            }
        } else {
            showState(2);
            loaded = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void download() {
        // Only type 4 items can be saved; for any other type this does nothing.
        if (mediaData.getType() == 4) {
            // A null cachedBitmap means no load has succeeded yet, so a message is shown instead
            // of saving.
            if (cachedBitmap != null) {
                saveBitmap(cachedBitmap, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int i, String s) {
                        handleResult(i, s);
                    }

                    public void handleResult(int status, String savedPath) {
                        if (200 == status) {
                            showError(R.string.album_download_success);
                        } else {
                            showError(R.string.album_download_failed);
                        }
                    }
                });
            } else {
                showError(R.string.album_downloading);
            }
        }
    }

    @Override
    public void share() {
        if (mediaData.getType() == 4) {
            if (cachedBitmap != null) {
                saveBitmap(cachedBitmap, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int i, String s) {
                        handleResult(i, s);
                    }

                    public void handleResult(int status, String savedPath) {
                        if (200 == status) {
                            // The saved file is shared, not the bitmap, so saveBitmap must succeed
                            // first. The dialog gets the option list [0, 2], and getContext() must
                            // be a FragmentActivity for the cast below.
                            ShareParams shareParams = ShareParams.createImageShareParams(mediaData.getTitle(), "", savedPath);
                            ArrayList<Integer> array = new ArrayList<>();
                            array.add(0);
                            array.add(2);
                            ShareDialogFragment dialogFragment = ShareDialogFragment.newInstance(getContext(), shareParams, array);
                            dialogFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "share");
                        } else {
                            showError(R.string.album_media_share_failed);
                        }
                    }
                });
            } else {
                showError(R.string.album_downloading);
            }
        }
    }

    @Override
    public void trackClick() {
        super.trackClick();
        // cachedBitmap is passed unchanged and is null when no load has succeeded.
        getContext().startActivity(FaceSignActivity.createIntent(getContext(), cachedBitmap));
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the path getSavePath derives from the source
     * URL. It then reports synchronously: 200 with the path, or -1 with null when opening,
     * compressing, flushing or closing throws.
     */
    private void saveBitmap(Bitmap bitmap, ResultCallback<String> callback) {
        String remotePath = mediaData.getSourceUrl();
        String savedPath = getSavePath(remotePath);
        File savedFile = new File(savedPath);
        // an already existing file counts as saved
        boolean saved = true;
        if (!savedFile.exists()) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(savedFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (Exception e) {
                saved = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        saved = false;
                    }
                }
            }
            if (saved) {
                // Only a newly written file goes to scanFile; an existing one is reported without
                // a rescan.
                scanFile(savedPath);
            }
        }
        if (callback != null) {
            if (saved) {
                callback.onResultCallback(200, savedPath);
            } else {
                callback.onResultCallback(-1, null);
            }
        }
    }

    private void fetchBitmap(final String localPath) {
        if (mediaView != null && mediaView instanceof ImageMediaView) {
            ((ImageMediaView) mediaView).loadImage(localPath, new ResultCallback<Bitmap>() {
                @Override
                public void onResultCallback(int i, Bitmap bitmap) {
                    handleResult(i, bitmap);
                }

                public void handleResult(int status, Bitmap bitmap) {
                    // Only status 200 counts as success here; every other status shows state 0.
                    if (status == 200) {
                        onBitmapReady(bitmap);
                        notifyLoaded();
                    } else {
                        showState(0);
                    }
                }
            });
        }
    }

    private void fetchRemoteBitmap(String thumbnailUrl) {
        if (mediaView != null && mediaView instanceof ImageMediaView) {
            ((ImageMediaView) mediaView).loadThumbnail(thumbnailUrl, new ResultCallback<Bitmap>() {
                @Override
                public void onResultCallback(int i, Bitmap bitmap) {
                    handleResult(i, bitmap);
                }

                public void handleResult(int status, Bitmap bitmap) {
                    if (status == 200) {
                        onBitmapReady(bitmap);
                        notifyLoaded();
                    } else if (status == 1009) {
                        if (mediaData.getDataType() == 1) {
                            showState(1);
                        } else {
                            showState(0);
                        }
                    } else {
                        showState(2);
                    }
                }
            });
        }
    }

    /**
     * Caches the bitmap for download, share and trackClick, and undoes the three resets made in
     * onResume.
     */
    private void onBitmapReady(final Bitmap bitmap) {
        cachedBitmap = bitmap;
        setLoading(true);
        setControlsEnabled(true);
        setFullscreen(true);
    }

    private void showState(int state) {
        if (mediaView != null && mediaView instanceof ImageMediaView) {
            ((ImageMediaView) mediaView).setPageIndex(state);
        }
    }

    private void notifyLoaded() {
        if (mediaView != null && mediaView instanceof ImageMediaView) {
            (( ImageMediaView) mediaView).hideStatus();
        }
    }

    private void notifyLoading() {
        if (mediaView != null && mediaView instanceof ImageMediaView) {
            (( ImageMediaView) mediaView).showLoading();
        }
    }
}
