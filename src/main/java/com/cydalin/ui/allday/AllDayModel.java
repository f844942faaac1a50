/*
 * Wraps the remote record query, cover image loading and video download queue that the playback
 * presenter uses. A storage key that is empty or does not start with "http" is first exchanged for
 * a signed URL through VisitorCloudManager.getSignUrl, and the method then calls itself with that
 * URL. Cover URLs go to ImageLoader and video URLs go to a VideoCachePolicy that downloads one
 * file at a time. Results come back as ResultCallback codes or, for videos, through the
 * DataListener set on the policy.
 */
package com.cydalin.ui.allday;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.bean.GetCloudVisitorRecordReq;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.business.visitor.download.DownloadManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.MainHandlerProvider;
import com.cydalin.ui.allday.listener.DataListener;

import java.io.FileNotFoundException;
import java.util.List;

public class AllDayModel  extends MainHandlerProvider {
    private VideoCachePolicy cachePolicy;

    public AllDayModel() {
        // The policy posts download results on the handler from getMainHandler, which is the same
        // handler the presenter posts its progress ticker to, so both run on one message queue.
        this.cachePolicy = new VideoCachePolicy(getMainHandler());
    }

    public void queryRecords(GetCloudVisitorRecordReq req, ResultCallback<List<CloudVisitorRecord>> callback) {
        // Mutates the caller's request so it carries the current user token before querying.
        req.user_token = TokenUtils.getUserToken();
        VisitorCloudManager.getVisitorRecords(req, callback);
    }

    public boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public void setListener(DataListener listener) {
        cachePolicy.setListener(listener);
    }

    public void cacheVideo(final String id, final String bucketKey, final boolean immediately) {
        // Example: a key without the http prefix is signed first, and the signed URL passes this
        // test on the recursive call and is queued. If signing does not return code 200 with an
        // http URL, the listener gets onProgress with -1, so a failed signature reaches the same
        // path as a failed download.
        if (TextUtils.isEmpty(bucketKey) || !bucketKey.startsWith("http")) {
            this.requestPlayUrl(bucketKey, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String result) {
                    if (200 == code && !TextUtils.isEmpty(result) && result.startsWith("http")) {
                        cacheVideo(id, result, immediately);
                    } else {
                        if (AllDayModel.this.cachePolicy.getListener() != null) {
                            AllDayModel.this.cachePolicy.getListener().onProgress(id, -1);
                        }
                    }
                }
            });
        } else {
            cachePolicy.addTask(id, bucketKey, immediately);
        }
    }

    public boolean isCached(String bucketKey) {
        // Resolves the key to a local path through DownloadManager and reports whether that file
        // is already downloaded.
        String filePath = DownloadManager.getInstance().buildFilePath(bucketKey);
        return DownloadManager.getInstance().isDownloaded(filePath);
    }

    public void clearCache() {
        cachePolicy.clearTasks();
    }

    public void fetchCover(final Context context, final String bucketKey, final ResultCallback<Bitmap> callback) {
        if (TextUtils.isEmpty(bucketKey)|| !bucketKey.startsWith("http")) {
            this.requestPlayUrl(bucketKey, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String result) {
                    if (callback != null) {
                        // A failed signing call, or a signed value without the http prefix,
                        // reaches the callback as -1 with a null bitmap; with a null callback the
                        // signing result is ignored.
                        if (ResponseCodes.isSuccessCode(code) && !TextUtils.isEmpty(result) && result.startsWith("http")) {
                            fetchCover(context, result, callback);
                        } else {
                            callback.onResultCallback(-1, null);
                        }
                    }
                }
            });
        } else {
            loadCoverImage(context, bucketKey, callback);
        }
    }

    private void requestPlayUrl(String bucketKey, final ResultCallback<String> callback) {
        VisitorCloudManager.getSignUrl(bucketKey, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String result) {
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    private void loadCoverImage(Context context, String url, final ResultCallback<Bitmap> callback) {
        ImageLoader.showBitmapWithListener(context, url, null, null, new ImageLoadCallback<Bitmap>() {
            @Override
            public void onError(Object model, Throwable error, String errorMsg) {
                if (callback != null) {
                    // A FileNotFoundException maps to 1009 and every other error maps to -1; the
                    // presenter shows a different status for 1009.
                    if (error !=null && error instanceof FileNotFoundException){
                        callback.onResultCallback(1009, null);
                    }else{
                        callback.onResultCallback(-1, null);
                    }
                }
            }

            @Override
            public void onResult(Object model, Bitmap result) {
                if (callback != null) {
                    callback.onResultCallback(200, result);
                }
            }
        });
    }
}
