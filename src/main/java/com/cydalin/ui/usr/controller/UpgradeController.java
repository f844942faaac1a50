/*
 * Backs the app upgrade screen: parseUpgradeInfo turns a JSON string into VersionInfo and offers
 * its first version, startDownload fetches that version's package into a cache directory, and a
 * finished download is installed only if its MD5 matches the version's check_sum. Downloader
 * status callbacks are posted to a Handler, so the activity is updated on the handler's thread.
 * The isDownloading flag is set once a download finishes, fails or is cancelled, after which
 * progress events are ignored; startDownload clears it again. parseUpgradeInfo must run first,
 * because startDownload does nothing while upgradeInfo is null.
 */
package com.cydalin.ui.usr.controller;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.google.gson.Gson;
import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.common.util.FileMd5;
import com.cydalin.common.util.FileUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.spotmau.upgrade.manager.AppDownloader;
import com.cydalin.spotmau.upgrade.contract.StatusListener;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.activity.UpgradeActivity;

public class UpgradeController extends BasePresenter {
    private UpgradeActivity activity;
    VersionInfo upgradeInfo = null;
    VersionInfo.VersionItem currentVersion = null;
    AppDownloader downloader = null;
    String downloadedPath = null;
    boolean isDownloading = false;

    public UpgradeController(BaseSpotmauActivity activity) {
        super(activity);
    }

    @Override
    public void attachHost(BaseActivity activity) {
        // The host is cast to UpgradeActivity; any other activity type throws ClassCastException
        // here.
        this.activity = (UpgradeActivity) activity;
    }

    @Override
    public void initHandler() {
        handler = new Handler();
    }

    public void parseUpgradeInfo(String result) {
        // A null result is ignored with no toast and no change to the screen.
        if (result != null) {
            Gson gson = new Gson();
            try {
                // If parsing throws, upgradeInfo keeps whatever it held before, so an earlier
                // successful parse still drives the screen.
                upgradeInfo = gson.fromJson(result, VersionInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (upgradeInfo != null && upgradeInfo.versions != null && upgradeInfo.versions.size() > 0) {
                // Only the first entry is offered; with a missing or empty list currentVersion
                // keeps its earlier value (null at first), yet the info is still shown.
                currentVersion = upgradeInfo.versions.get(0);
            }
            if (upgradeInfo != null) {
                activity.showVersionDetail(currentVersion);
                activity.showUpgradeInfo(upgradeInfo);
            } else {
                activity.showToast(R.string.upgrade_result_newinfo_error);
            }

        }
    }

    public void startDownload() {
        if (upgradeInfo != null) {
            isDownloading = false;
            // Each call creates a new downloader; the field is what cancelDownload and the
            // finished case use.
            downloader = new AppDownloader(activity, currentVersion, getDownloadDir(activity));
            downloader.download(new StatusListener() {
                @Override
                public void onStatusChanged(final int status, final Object data) {
                    // Posting moves every activity update onto the handler's thread, whatever
                    // thread reports the status.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 1: progress, 2: finished, 5: failed
                            switch (status) {
                                case 1:
                                    // Progress is dropped when data is null or once the flag has
                                    // been set by finish, failure or cancel.
                                    if (data != null && !isDownloading) {
                                        activity.updateProgress((Integer) data);
                                    }
                                    break;
                                case 2:
                                    isDownloading = true;
                                    String path = downloader.getApkPath();
                                    String md5 = FileMd5.md5Hex(path);
                                    // The digest is compared case-insensitively, so an upper-case
                                    // hex checksum still matches; a mismatching file is deleted
                                    // and not installed.
                                    if (md5.equalsIgnoreCase(currentVersion.check_sum)) {
                                        AppInfoUtil.installApk(activity, path);
                                        activity.showUpgradeInfo(upgradeInfo);
                                    } else {
                                        activity.showToast(R.string.upgrade_result_error);
                                        FileUtils.deleteFile(path);
                                    }
                                    break;
                                case 5:
                                    isDownloading = true;
                                    activity.showToast(R.string.upgrade_result_down_failure);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }

    public void cancelDownload() {
        if (downloader != null) {
            // The flag is set before cancelling, so progress events still queued on the handler
            // are ignored.
            isDownloading = true;
            downloader.cancelDownload();
            activity.showUpgradeInfo(upgradeInfo);
        }
    }

    /**
     * 获取下载路径
     */
    private String getDownloadDir(Context context) {
        String dirPath = null;
        // External cache when storage is mounted or built in (not removable) and the external
        // cache is available; otherwise the internal cache.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
                && context.getExternalCacheDir() != null) {
            dirPath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            dirPath = context.getCacheDir().getAbsolutePath();
        }
        return dirPath;
    }
}
