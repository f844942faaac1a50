/*
 * Plays one video item in a VideoView through a staged start(): each call checks whether the item
 * is outdated, downloads the source if needed, prepares the player, and then plays. The download
 * and prepare callbacks call start() again to reach the next stage. onResume loads the thumbnail
 * once and schedules start() 200 ms later. onPause sets stopped, rewinds to 0, clears all pending
 * handler work and hides the view, so the next resume plays from the beginning. All delayed work
 * and the 300 ms progress poll share one main-looper handler.
 */
package com.cydalin.ui.albumplayer.presenter;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.business.visitor.download.DownloadManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.third.share.bean.ShareParams;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.albumplayer.view.PlaybackView;
import com.cydalin.ui.albumplayer.view.VideoMediaView;
import com.cydalin.ui.settings.dialog.ShareDialogFragment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class VideoPresenter2 extends BaseVideoPresenter implements PlaybackView {

    /**
     * Set in setPlayerView. onResume and the progress poll use it without a null check, so
     * setPlayerView must run before onResume.
     */
    private VideoView videoView;

    /**
     * The local file the player opens: the source URL itself for type 1, otherwise the path
     * returned by the download.
     */
    private String videoPath;

    /**
     * Once true, later start() calls skip initPlayer and go straight to playback.
     */
    private boolean prepared = false;

    /**
     * True from onPause until onResume. A download or prepare callback that finishes during that
     * time still reaches start(), but playback is skipped.
     */
    private boolean stopped;

    /**
     * True once videoPath names a local file; it also gates download, share and the loading flags
     * set on resume.
     */
    private boolean downloaded = false;

    private Handler handler;

    private Runnable progressRunnable;

    /**
     * Starts as the MediaData duration and is replaced by the player's duration after prepare when
     * that value is 0 or less.
     */
    private long duration;

    /**
     * Stays false for types other than 1 and 5, and after a failed play-URL lookup, so those
     * resumes try again.
     */
    private boolean thumbnailShown = false;

    public VideoPresenter2(VideoMediaView mediaView, MediaData mediaData) {
        super(mediaView, mediaData);
        handler = new Handler(Looper.getMainLooper());
        // Reposts itself every 300 ms until stopProgressUpdates removes it. It reports only while
        // playing, so a paused player keeps the poll alive but sends nothing.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (videoView.isPlaying()) {
                    int position = videoView.getCurrentPosition();
                    onProgress(position, duration);
                }
                handler.postDelayed(progressRunnable, 300);
            }
        };
        duration = mediaData.getDuration();
    }

    @Override
    public void start() {
        showPlayButton();
        if (mediaData.isOutDate()) {
            showState(3);
            return;
        }
        // Type 1 sources are used as local paths directly, with no download.
        if (mediaData.getType() == 1) {
            downloaded = true;
            videoPath = mediaData.getSourceUrl();
        }
        //判断是否需要下载
        if (!downloaded) {
            // On 200, the path is stored and start() runs again, now at the prepare stage. Status
            // 1009 shows state 1 for data type 1 and state 0 otherwise, and any other status shows
            // state 2. On failure downloaded stays false, so the next start() downloads again.
            loadVideo(mediaData.getSourceUrl(), true, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int status, String localPath) {
                    handleResult(status, localPath);
                }

                public void handleResult(int status, String localPath) {
                    if (200 == status) {
                        if(!TextUtils.isEmpty(localPath)){
                            File tempFile = new File(localPath);
                            if(tempFile.exists()){
                                Logs.debug("MediaBasePresenter", "download media success file:" + localPath + "#" + tempFile.length());
                            }
                        }
                        downloaded = true;
                        videoPath = localPath;
                        setLoading(true);
                        setControlsEnabled(true);
                        start();
                    } else if (status == 1009) {
                        Logs.debug("MediaBasePresenter", "download media fail file no found");
                        if (mediaData.getDataType() == 1) {
                            showState(1);
                        } else {
                            showState(0);
                        }
                    } else {
                        Logs.debug("MediaBasePresenter", "download media fail status:" + status);
                        showState(2);
                    }
                }
            });
        } else {
            //判断播放器是否初始化过
            if (!prepared) {
                videoView.setVisibility(View.VISIBLE);
                // On success, prepared is set and start() runs again to play; when MediaData has
                // no positive duration, the player's duration is shown and kept. On failure, the
                // play button is hidden.
                initPlayer(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int status, Boolean success) {
                        handleResult(status, success);
                    }

                    public void handleResult(int status, Boolean success) {
                        Logs.debug("MediaBasePresenter", "initPlayer status:" + status);
                            if (success) {
                            prepared = true;
                            if (mediaData.getDuration() <= 0) {
                                showDuration(videoView.getDuration());
                                duration = videoView.getDuration();
                            }
                            start();
                        } else {
                            hidePlayButton();
                        }
                    }
                });
            } else {
                if (!stopped) {
                    Logs.debug("MediaBasePresenter", "start playing...#" + videoPath);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.start();
                    // onPause's removeCallbacksAndMessages drops this if the pause comes within
                    // 200 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyLoaded();
                        }
                    }, 200);
                    startProgressUpdates();
                }
            }
        }
    }

    /**
     * http sources are downloaded, and the result is posted to the main-thread handler before
     * callback runs. Any other value goes through fetchPlayUrl first: a 200 result that starts
     * with http is downloaded by a recursive call, and anything else is forwarded as that status
     * with a null path.
     */
    private void loadVideo(String videoPath, final boolean isRemoteSource, final ResultCallback<String> callback) {
        if (!TextUtils.isEmpty(videoPath) && videoPath.startsWith("http")) {
            DownloadManager.getInstance().download(videoPath, new ResultCallback<String>() {
                @Override
                public void onResultCallback(final int status, final String localPath) {
                    handleResult(status, localPath);
                }

                public void handleResult(final int status, final String localPath) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResultCallback(status, localPath);
                            }
                        }
                    });

                }
            });
        } else {
            fetchPlayUrl(videoPath, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int status, String url) {
                    handleResult(status, url);
                }

                public void handleResult(int status, String url) {
                    if (200 == status && !TextUtils.isEmpty(url) && url.startsWith("http")) {
                        loadVideo(url, false, callback);
                    } else if (callback != null) {
                        callback.onResultCallback(status, null);
                    }
                }
            });
        }
    }

    /**
     * callback receives (200, true) from onPrepared, or (-1, false) from onError or when
     * setVideoPath throws. It receives (1009, false) at once when videoPath is empty.
     */
    private void initPlayer(final ResultCallback<Boolean> callback) {
        if (!TextUtils.isEmpty(videoPath)) {
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Logs.debug("MediaBasePresenter", "on completion#" + videoPath);
                    hidePlayButton();
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (callback != null) {
                        callback.onResultCallback(200, true);
                    }
                    // Removing the listener here means callback is delivered for the first prepare
                    // only.
                    videoView.setOnPreparedListener(null);
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Logs.debug("MediaBasePresenter", "on error#" + videoPath);
                    if (callback != null) {
                        callback.onResultCallback(-1, false);
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            try {
                videoView.setVideoPath(videoPath);
            } catch (Exception e) {
                Logs.error("MediaBasePresenter", "on exception#" + e.toString());
                if (callback != null) {
                    callback.onResultCallback(-1, false);
                }
            }

        } else {
            if (callback != null) {
                callback.onResultCallback(1009, false);
            }
        }
    }

    /**
     * Pauses without stopping the progress poll, which keeps running but sends no updates.
     */
    @Override
    public void pause() {
        notifyLoading();
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * onPause relies on this seek to 0, so the next play starts from the beginning.
     */
    public void rewind() {
        hidePlayButton();
        if (videoView != null) {
            videoView.pause();
            videoView.seekTo(0);
        }
        stopProgressUpdates();
    }

    @Override
    public void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        stopProgressUpdates();
    }

    /**
     * Seeks to the given value in milliseconds; the int cast wraps any value above
     * Integer.MAX_VALUE.
     */
    @Override
    public void setDuration(long duration) {
        if (videoView != null) {
            videoView.seekTo((int) duration);
        }
    }

    /**
     * The passed view is not used; the VideoView comes from getContentView.
     */
    @Override
    public void setPlayerView(View playerView) {
        videoView = (VideoView) getContentView();
    }

    @Override
    public void onPause() {
        stopped = true;
        rewind();
        stopProgressUpdates();
        // Drops the delayed start() from onResume, any pending notifyLoaded and the poll before
        // posting the 100 ms hide.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setVisibility(View.GONE);
            }
        }, 100);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the hide posted by onPause, so a quick pause and resume does not hide the view
        // after it is shown below.
        handler.removeCallbacksAndMessages(null);
        stopped = false;
        videoView.setVisibility(View.VISIBLE);
        if (!thumbnailShown) {
            loadThumbnail();
        }
        if (duration > 0) {
            showDuration((int) duration);
        }
        setLoading(downloaded);
        setControlsEnabled(downloaded);
        // onPause cancels this start() if it comes within 200 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, 200);
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void download() {
        // Only type 5 items are copied; until downloaded is true, a message is shown instead.
        if (mediaData.getType() == 5) {
            if (downloaded) {
                deleteRemoteFile(new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int status, String localPath) {
                        handleResult(status, localPath);
                    }

                    public void handleResult(int status, String localPath) {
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
        if (mediaData.getType() == 5) {
            if (downloaded) {
                deleteRemoteFile(new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int status, String localPath) {
                        handleResult(status, localPath);
                    }

                    public void handleResult(int status, String localPath) {
                        if (200 == status) {
                            File file = new File(localPath);
                            long length = file.length();
                            // Files of 10 * 1024 * 1024 = 10,485,760 bytes or more are refused,
                            // e.g. a 12 MB copy shows the size-limit message. The dialog gets the
                            // option list [0], and getContext() must be a FragmentActivity.
                            if (length >= 10 * 1024 * 1024) {
                                showError(R.string.album_media_share_size_limit);
                            } else {
                                ShareParams shareParams = ShareParams.createVideoShareParams(mediaData.getTitle(), "", localPath, "");
                                ArrayList<Integer> array = new ArrayList<Integer>();
                                array.add(0);
                                ShareDialogFragment dialogFragment = ShareDialogFragment.newInstance(getContext(), shareParams, array);
                                dialogFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "share");
                            }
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

    /**
     * Copies the file at videoPath to the path getSavePath derives from the source URL, replacing
     * any existing file. It reports synchronously: 200 with the path, or -1 with null when the
     * source is missing or any step throws. Only a finished copy goes to scanFile.
     */
    private void deleteRemoteFile(ResultCallback<String> callback) {
        String remotePath = mediaData.getSourceUrl();
        String savedPath = getSavePath(remotePath);
        boolean saved = false;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File oriFile = new File(videoPath);
            File targetFile = new File(savedPath);
            if (oriFile.exists()) {
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                inputStream = new FileInputStream(videoPath);
                outputStream = new FileOutputStream(savedPath);
                byte[] buffer = new byte[1444];
                int len;//-1为读取结束值
                int len2 = 0;
                // Copies in 1444-byte chunks and prints the running byte total to standard output
                // after each chunk.
                while ((len = inputStream.read(buffer)) != -1) {
                    len2 += len;
                    System.out.println(len2);
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();//保存文件
                inputStream.close();
                outputStream.close();
                saved = true;
            }
        } catch (Exception e) {
            Logs.warn("MediaBasePresenter", "save video fail:" + e.getMessage());
        } finally {
            // Closing again has no effect on streams already closed in the try block, per the
            // Closeable contract.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        if (saved) {
            scanFile(savedPath);
        }
        if (callback != null) {
            if (saved) {
                callback.onResultCallback(200, savedPath);
            } else {
                callback.onResultCallback(-1, null);
            }
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void loadThumbnail() {
        // Any type other than 1 and 5 does nothing here, and this runs again on every resume.
        int mediaType = mediaData.getType();
        switch (mediaType) {
            case 1:
                loadThumbnailLocal(mediaData.getThumbnailUrl());
                break;
            case 5:
                loadThumbnailRemote(mediaData.getThumbnailUrl());
                break;
        }
    }

    private void loadThumbnailLocal(String thumbnailUrl) {
        loadImage(thumbnailUrl);
        // Marked as shown as soon as the load starts, whatever its result.
        thumbnailShown = true;
    }

    private void loadThumbnailRemote(String thumbnailUrl) {
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            if (thumbnailUrl.startsWith("http")) {
                loadRemoteImage(thumbnailUrl+"&user_token="+TokenUtils.getUserToken());
                thumbnailShown = true;
            } else {
                fetchPlayUrl(thumbnailUrl, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int status, String playUrl) {
                        handleResult(status, playUrl);
                    }

                    public void handleResult(int status, String playUrl) {
                        if (200 == status) {
                            loadRemoteImage(playUrl);
                            thumbnailShown = true;
                        }
                    }
                });
            }
        } else {
            // An empty URL counts as shown because there is nothing to load.
            thumbnailShown = true;
        }
    }

    private void startProgressUpdates() {
        handler.post(progressRunnable);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
    }
}
