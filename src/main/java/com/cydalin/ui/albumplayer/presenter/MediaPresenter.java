/*
 * Base presenter shared by the image and video presenters: it holds the media item and, when the
 * item's device id resolves to an IpcDevice, that device. deleteMedia chooses a delete path from
 * the item's type and reports through the caller's callback. It also implements MediaView itself,
 * forwarding each call to the wrapped view and dropping it when the view is null, so subclasses
 * can call showError or setLoading without checks. Lifecycle, download and share are hooks that
 * subclasses override.
 */
package com.cydalin.ui.albumplayer.presenter;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.business.visitor.bean.DelRecordsReq;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.business.visitor.download.DownloadManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.coap.message.CapacityResPayload;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.albumplayer.view.IpcProvider;
import com.cydalin.ui.albumplayer.view.MediaView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 此类分发各个数据类型  的区别和对应 的业务
 */
public abstract class MediaPresenter implements IpcProvider, MediaView {

    /**
     * Stays null when the item has no device id, the device is not found, or it is not an
     * IpcDevice; the remote branch of deleteMedia, getIpc and the video presenter read it.
     */
    protected IpcDevice ipcDevice;

    protected MediaData mediaData;
    protected MediaView mediaView;


    public MediaPresenter(MediaView mediaView, MediaData data) {
        this.mediaView = mediaView;

        this.mediaData = data;



        // The lookup runs only here, at construction.
        if (!TextUtils.isEmpty(mediaData.getDevId())) {
            DeviceBase device = DeviceCenter.getInstance().getDevice(mediaData.getDevId());

            if (device instanceof IpcDevice) {
                this.ipcDevice = (IpcDevice) device;
            }
        }
    }



    /**
     * Any type outside 0 to 5, including the type 6 that ImagePresenter handles, gets code 1001
     * with false and nothing is removed.
     */
    public void deleteMedia(final ResultCallback<Boolean> callback) {
        switch (mediaData.getType()) {
            case 0://本地文件
            case 1:
                deleteLocalFile(callback);
                break;
            case 2://设备上的文件
            case 3:
                deleteRemoteFile(callback);
                break;
            case 4://云端访客记录
            case 5:
                deleteVisitorRecord(callback);
                break;
            default:
                if (callback != null) {
                    callback.onResultCallback(1001, false);
                }
                break;
        }
    }


    /**
     * 删除本地文件
     */
    private void deleteLocalFile(ResultCallback<Boolean> callback) {
        // A file that is already gone counts as success: res starts true, and code 200 is reported
        // whatever delete returns.
        boolean res = true;
        File file = new File(mediaData.getSourceUrl());
        if (file.exists()) {
            res = file.delete();
        }

        if (callback != null) {
            callback.onResultCallback(200, res);
        }
    }

    /**
     * 删除远程文件
     */
    private void deleteRemoteFile(final ResultCallback<Boolean> callback) {
        if (ipcDevice != null) {
            // Success is reported as code == 200 with the device's code passed through unchanged;
            // the payload is not read.
            ipcDevice.queryCapacity(new String[]{mediaData.getSourceUrl()}, new ResultCallback<CapacityResPayload>() {
                @Override
                public void onResultCallback(int code, CapacityResPayload data) {
                    handleResult(code, data);
                }

                public void handleResult(int code, CapacityResPayload data) {
                    if (callback != null) {
                        callback.onResultCallback(code, code == 200);
                    }
                }
            });
        } else {
            // Without a resolved device the callback gets code 1003 and false.
            if (callback != null) {
                callback.onResultCallback(1003, false);
            }
        }
    }

    private void deleteVisitorRecord(final ResultCallback<Boolean> callback) {
        DelRecordsReq req = new DelRecordsReq();
        req.device_id = mediaData.getDevId();
        req.user_token = TokenUtils.getUserToken();
        List<String> ids = new ArrayList<>();
        // The request always carries exactly one record id, the item's own.
        ids.add(mediaData.getId());
        req.record_ids = ids;

        // The caller's callback, possibly null, is handed on as is.
        VisitorCloudManager.submitVisitorAction(req, callback);
    }

    public void trackClick() {
        UsageLogger.uploadBehaviorEvent("yxc", "yxc-xiangqing", "yxc-xiangqing-biaoji", 1, mediaData.getDevId());
    }

    /**
     * Default does nothing; ImagePresenter overrides it for type 6 items.
     */
    public void download() {

    }

    public void onResume() {
        Logs.debug("MediaBasePresenter", mediaData.getTitle() + "onResume");
    }

    public void onPause() {
        Logs.debug("MediaBasePresenter", mediaData.getTitle() + "onPause");
    }

    public void onDestroy() {

        Logs.debug("MediaBasePresenter", mediaData.getTitle() + "onDestroy");
    }


    public void share() {

    }

    public String getMediaId() {
        return mediaData.getId();
    }

    public long getCreateTime() {
        return this.mediaData.getCreateTime();
    }


    protected void fetchPlayUrl(String url, final ResultCallback<String> callback) {
        // The lookup is wrapped so that a null callback is skipped; code and data pass through
        // unchanged.
        VisitorCloudManager.getSignUrl(url, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String data) {
                handleResult(code, data);
            }

            public void handleResult(int code, String data) {
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    protected void scanFile(String filePath) {
        // getContext returns null when no view was given.
        MediaScannerConnection.scanFile(getContext(), new String[]{filePath}, null, null);
    }

    protected String getSavePath(String url) {
        // Files go in a Media folder under the external DCIM directory, created here if absent;
        // mkdir makes that one level only, and the file name comes from DownloadManager's mapping
        // of the URL.
        String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Media";

        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }

        return path + File.separator + DownloadManager.getInstance().getFileName(url);
    }

    //***************************providor*********************//

    @Override
    public BaseIPC getIpc() {
        // May be null; see the constructor.
        return ipcDevice;
    }

    @Override
    public void showError(int res) {
        // Every forwarder below drops the call, or returns null, when no view was given.
        if (mediaView != null) {
            mediaView.showError(res);
        }
    }

    @Override
    public Context getContext() {
        if (mediaView != null) {
            return mediaView.getContext();
        }

        return null;
    }

    @Override
    public void setLoading(boolean b) {
        if (mediaView != null) {
            mediaView.setLoading(b);
        }
    }

    @Override
    public void setControlsEnabled(boolean tipVideoPlay) {
        if (mediaView != null) {
            mediaView.setControlsEnabled(tipVideoPlay);
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (mediaView != null) {
            mediaView.setFullscreen(fullscreen);
        }
    }
}
