/*
 * Downloads an APK version into an apkUpdate folder under a given directory, resuming a partial
 * file with an HTTP Range request and checking the finished file by MD5. download picks the start
 * offset, then the streamed response is handed to writeBody on an IO thread, which writes from
 * that offset onward. Progress and outcome go to the StatusListener: 1 with a percentage, 2 on
 * success, 5 with -2 on failure. downloadedBytes is shared by both methods as resume offset and
 * running total, and the cancelled flag is polled by the copy loop.
 */
package com.cydalin.spotmau.upgrade.manager;

import android.content.Context;
import android.util.Log;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.FileMd5;
import com.cydalin.common.util.FileUtils;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.RxSchedulers;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.spotmau.upgrade.bean.VersionInfo.VersionItem;
import com.cydalin.spotmau.upgrade.contract.RangeDownloadApi;
import com.cydalin.spotmau.upgrade.contract.StatusListener;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

public class AppDownloader {

    /**
     * Set once in the constructor; the file inside it is named from the package name and
     * versionItem.version, e.g. pkg_1.2.0.apk for package pkg and version 1.2.0.
     */
    String saveDir;
    VersionItem versionItem;
    /**
     * volatile so that a cancelDownload call on one thread is seen by the copy loop in writeBody
     * running on another.
     */
    private volatile boolean cancelled;
    StatusListener listener;
    Context context;
    /**
     * Resume offset chosen by download and advanced by writeBody, set back to 0 whenever a bad
     * file is deleted.
     */
    private long downloadedBytes;

    public AppDownloader(Context context, VersionItem versionItem,String appPublicDirectoryPath){
        this.context=context;
        this.versionItem=versionItem;
        saveDir = appPublicDirectoryPath + "/apkUpdate";
    }

    public String getApkPath(){
        return saveDir + File.separator  + getApkFileName();
    }

    private String getApkFileName(){
        return context.getPackageName() + "_" + versionItem.version+".apk";
    }

    /**
     * Only stops the copy loop at its next check; the network subscription is not disposed, no
     * status is sent, and the partial file stays for a later resume.
     */
    public void cancelDownload(){
        cancelled=true;
        Logs.debug("AppDownloader", "cancelDownLoad...");
    }

    /**
     * 断点续传下载 apk；本地文件 md5 已匹配时直接回调完成
     */
    public void download(final StatusListener listener){
        // Clearing the flag lets the same downloader start again after a cancel.
        cancelled=false;
        this.listener=listener;
        String path=getApkPath();
        downloadedBytes = 0;
        if(FileUtils.exists(path)){
           String loacalMd5 = FileMd5.md5Hex(path);
           // A local file whose MD5 already matches ends the call at once with status 2 and the
           // path as result, a String, while writeBody sends an int percentage with status 2.
           if(loacalMd5.equalsIgnoreCase(versionItem.check_sum)){
               if(listener != null) {
                   listener.onStatusChanged(2, path);
               }
               return;
           }

            // Otherwise the existing length becomes the resume offset. A file at least file_size
            // long that failed the hash cannot be a good prefix of the APK, so it is deleted and
            // the download restarts from 0. Without a known file_size the file is kept.
            downloadedBytes = new File(path).length();
            if(versionItem.file_size > 0 && downloadedBytes >= versionItem.file_size){
                Logs.error("AppDownloader","apk lenght err ");
                FileUtils.delete(path);
                downloadedBytes = 0;
            }

        }

        // Open-ended range from the offset, e.g. bytes=0- for a fresh start or bytes=5242880-
        // after 5 MiB are on disk.
        String rangeStr = "bytes="+downloadedBytes+"-";
        RangeDownloadApi api = ApiServiceFactory.createService(RangeDownloadApi.class,
                new ApiConfig.Builder().https(true).rxjava().build());

        // The observer is typed Object, so onNext casts each item back to ResponseBody;
        // observeOn(io) makes onNext, which does blocking file writes, run on an IO thread.
        RxSchedulers.applySchedulers(api.downloadRange(rangeStr, versionItem.path)).observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        Logs.debug("AppDownloader", "start downLoand");
                        if(AppDownloader.this.listener != null && versionItem.file_size > 0) {
                            // Reports the starting percentage so a resumed download shows the
                            // progress it already has, e.g. 2,500,000 of 10,000,000 bytes gives
                            // 25; skipped when file_size is unknown.
                            AppDownloader.this.listener.onStatusChanged(1, (int) (downloadedBytes * 100 / versionItem.file_size));
                        }
                    }

                    @Override
                    public void onNext(Object body) {
                        Logs.debug("AppDownloader", "onNext");
                        // Writing, verifying and the final status all happen inside writeBody;
                        // onComplete sends nothing.
                        writeBody((ResponseBody)body);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logs.debug("AppDownloader", "onError == " + HttpHelper.toErrorCode(e) + ","+Log.getStackTraceString(e));
                        if(AppDownloader.this.listener!=null) {
                            // Network errors send status 5 with -2, the same pair writeBody uses
                            // for its failures.
                            AppDownloader.this.listener.onStatusChanged(5, -2);
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logs.debug("AppDownloader", "onComplete finish");
                        //说明下载完成了
                    }
                });
    }

    public void writeBody(ResponseBody body) {
        InputStream is = null;
        byte[] buf = new byte[8192];
        int len = 0;
        RandomAccessFile file = null;
        long allSize = 0;
        try {
            long contentLength = body.contentLength();
            // Total is the offset plus the response length when the server reports one, else the
            // expected file_size; e.g. 4,000,000 bytes on disk plus 6,000,000 remaining gives
            // 10,000,000.
            allSize = contentLength >= 0 ? downloadedBytes+contentLength : versionItem.file_size;
            is = body.byteStream();
            // per holds the last percentage reported; the listener is called for each buffer whose
            // percentage is positive and not below per, so the same value can be sent more than
            // once.
            int progress = 0, per = progress;
            if (!FileUtils.exists(saveDir)) {
                FileUtils.mkdirs(saveDir);
            }
            File apkFile = new File(saveDir + File.separator  + getApkFileName());
            if (!apkFile.exists()) {
                apkFile.createNewFile();
            }
            // rwd mode writes each buffer's content straight to the storage device, and seek
            // starts writing at the resume offset so the bytes already on disk are kept.
            file = new RandomAccessFile(apkFile, "rwd");
            file.seek(downloadedBytes);
            Logs.debug("AppDownloader", "allSize == " + allSize);
            // cancelled is checked before each read, so a cancel takes effect within one 8192-byte
            // buffer.
            while (!cancelled) {

                if ((len = is.read(buf)) == -1) {
                    break;
                }
                file.write(buf, 0, len);
                downloadedBytes += len;
                // allSize is 0 or below when both the response length and file_size are unknown
                // (file_size -1 gives -1), and progress then stays 0, so no progress callbacks
                // fire.
                progress = allSize > 0 ? (int) (downloadedBytes * 100 / allSize) : 0;
                Logs.debug("AppDownloader", "progress=" + progress + ", mDownLenght=" + downloadedBytes + ", len=" + len);

                if (progress > 0 && progress >= per) {
                    synchronized (this) {
                        per = progress;
                        if (listener != null) {
                            Logs.debug("AppDownloader", "DOWN_GRESS:" + progress);
                            listener.onStatusChanged(1, progress);
                        }
                    }
                }
            }
            // After a cancel the file is left unverified and no status is sent, keeping it as a
            // resume point.
            if (!cancelled) {
                // Closed before hashing so every written byte is on disk, and set to null so the
                // finally block does not close it again.
                file.close();
                file = null;
                String apkPath = apkFile.getPath();
                String localMd5 = FileMd5.md5Hex(apkPath);
                // A missing or different hash deletes the file and resets the offset, so the next
                // download starts from 0.
                if (localMd5 == null || !localMd5.equalsIgnoreCase(versionItem.check_sum)) {
                    Logs.error("AppDownloader", "apk md5 mismatch");
                    FileUtils.delete(apkPath);
                    downloadedBytes = 0;
                    if (listener != null) {
                        listener.onStatusChanged(5, -2);
                    }
                } else if(listener != null) {
                    Logs.debug("AppDownloader", "DOWN_FINISH:" + progress);
                    // Success sends status 2 with the last percentage, not the path; getApkPath
                    // gives the path.
                    listener.onStatusChanged(2, progress);
                }
            }
        } catch (Exception e) {
            Logs.debug("AppDownloader", "down catch! " + Log.getStackTraceString(e));
            if(listener!=null) {
                listener.onStatusChanged(5,-2);
            }
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // A close failure also reports status 5, so it can follow a status 2 already sent,
                // or a status 5 from the catch above.
                Logs.debug("AppDownloader", "finally catch! " + Log.getStackTraceString(e));
                if(listener!=null) {
                    listener.onStatusChanged(5, -2);
                }
            }
        }
    }






}
