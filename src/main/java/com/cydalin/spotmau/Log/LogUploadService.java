/*
 * Runs queued log-upload requests on the IntentService worker thread. It throttles them, packs the
 * log directory into zip archives, uploads those together with zips left over from earlier runs,
 * and reports the outcome as a local LOG_UPLOAD_SU broadcast. onHandleIntent calls
 * uploadNormalLogs, which calls createNormalLogZip repeatedly until no logs remain and then starts
 * one asynchronous uploadZipFile per archive. The upload callbacks share uploadCounter to find the
 * last one to finish, and sendUploadResult then releases the wakeful intent before Android O. Logs
 * are deleted once zipped and zips once uploaded.
 */
package com.cydalin.spotmau.Log;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.FileLogger;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.IoUtils;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.Log.upload.LogApi;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.service.ServiceUtils;
import com.cydalin.spotmau.settings.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogUploadService extends IntentService {

    /**
     * Elapsed-realtime millis of the last upload accepted by this service instance; -1 lets the
     * first request through.
     */
    private long lastUploadTime = -1;

    /**
     * 已完成上传的文件数
     */
    AtomicInteger uploadCounter = new AtomicInteger();

    public LogUploadService() {
        super("LogUpload");
    }

    /**
     * Enters the foreground through ServiceUtils before IntentService queues the intent for
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceUtils.startForegroundCompat(this);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Acts only on the normal-upload action; any other action is just released before O. An
     * exception reports failure with code -1.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {
        // This exit sends no result broadcast.
        if (!AppContext.getInstance().isReady()) {
            // With no result broadcast, the wakeful hold must be released here.
            if (intent != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                LogUploadReceiver.completeWakefulIntent(intent);
            }
            return;
        }

        if (intent == null) return;
        try {
            // 上传普通日志
            if ("com.cydalin.spotmau.Log.Service.LOG_NORMAL_UPLOAD".equals(intent.getAction())) {
                long tnow = SystemClock.elapsedRealtime();
                Logs.debug("LogUpload", "Coll srv send normal===" + tnow + " vs " + lastUploadTime);
                // One second of slack: with a 60 s interval and a last upload at 100000 ms, a
                // request at 158000 gives 58000+1000 = 59000 < 60000 and is refused with -1, while
                // one at 159500 gives 60500 and runs.
                if (lastUploadTime >= 0 && (tnow - lastUploadTime + 1000) < Logs.getConfig().getUploadInterval() * 1000L) {
                    sendUploadResult(intent, false, -1);
                } else {
                    // Set before uploading, so a run that later fails still starts a new interval.
                    lastUploadTime = tnow;
                    uploadNormalLogs(intent);
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                LogUploadReceiver.completeWakefulIntent(intent);
            }
        } catch (Exception e) {
            Logs.debug("LogUpload", "onHandleIntent err ==> ");
            sendUploadResult(intent, false, -1);
        }
    }

    /**
     * 上传普通日志
     */
    private void uploadNormalLogs(final Intent intent) {
        Logs.debug("LogUpload", "start up normal-----");
        try {
            final String logDir = getLogDirectory();

            // Zips still on disk from earlier runs, whose upload failed or never started, are sent
            // with the new ones.
            List<ZipFileInfo> zipFileInfos = new ArrayList<ZipFileInfo>(listZipFiles(logDir));  //上传历史压缩文件

            //生成zip文件
            ZipFileInfo zipFileInfo;
            int i = 0;
            // Each createNormalLogZip call deletes the logs it packed, so the loop ends when none
            // are left, or after 50 archives. The archive built on the pass where i is already 50
            // is not added; it stays on disk and listZipFiles picks it up next run.
            while (true) {
                zipFileInfo = createNormalLogZip(logDir, logDir);

                if (zipFileInfo == null || zipFileInfo.size <= 0 || i >= 50) {
                    break;
                }
                // Replaces the summed compressed entry sizes with the archive's real file size,
                // which goes into the signed request.
                zipFileInfo.size = FileUtils.getFileSize(zipFileInfo.path);
                i++;
                zipFileInfos.add(zipFileInfo);
            }

            final int count = zipFileInfos.size();

            if (count == 0) {
                Logs.debug("LogUpload", "No need log!");
                sendUploadResult(intent, true, -1);
                return;
            }

            // Uploads run concurrently; every callback, success or failure, increments the
            // counter, and the one that brings it to count sends the result, so the final
            // broadcast follows the last callback to arrive.
            uploadCounter.set(0);
            for (final ZipFileInfo info : zipFileInfos) {
                uploadZipFile(info, new ResultCallback() {
                    @Override
                    public void onResultCallback(int result, Object object) {
                        handleResult(result, (Boolean) object);
                    }

                    public void handleResult(int retCode, Boolean isOK) {
                        if (isOK) {
                            Logs.debug("LogUpload", "uploadFile success ==>" + info.path);
                            uploadCounter.incrementAndGet();

                            FileUtils.deleteFile(info.path);  // 删除ZIP文件

                            if (uploadCounter.get() >= count) {
                                Logs.getConfig().setUploading(false);
                                sendUploadResult(intent, true, -1);
                            }
                        } else {
                            Logs.debug("LogUpload", "uploadFile err ==>" + info.path);
                            // Each failed zip re-sends the original request intent through
                            // LocalBroadcastManager.
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                            uploadCounter.incrementAndGet();
                            if (uploadCounter.get() >= count) {
                                sendUploadResult(intent, false, retCode);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logs.error("LogUpload", Log.getStackTraceString(e));
            sendUploadResult(intent, false, -1);
        }
    }

    /**
     * 上传压缩文件
     */
    private void uploadZipFile(final ZipFileInfo zipFileInfo, final ResultCallback<Boolean> callback) {
        // The signed query parameters are built from version 2.0.0 and the archive size set in
        // uploadNormalLogs.
        LogApi logApi = ApiServiceFactory.createServiceV2(LogApi.class, new ApiConfig.Builder()
                .baseUrl(AppContext.getInstance().getAppConfig().getLogUploadUrl())
                .queryParams(HttpHelper.buildSignedParams("2.0.0", zipFileInfo.size))
                .apiVersion("2.0.0").writeTimeout(30L).build());

        File file = new File(zipFileInfo.path);
        // A missing file reports 1009; callback is called here without a null check, so callers
        // must pass one.
        if (!file.exists()) {
            callback.onResultCallback(1009, false);
            return;
        }

        MultipartBody.Builder part = new MultipartBody.Builder().setType(MultipartBody.FORM);
        part.addFormDataPart("app_id", AppContext.getInstance().getAppConfig().getAppId());
        part.addFormDataPart("user_id", AppSettings.getInstance().getUserId());
        part.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/octet-stream"), file));

        logApi.uploadAppLog(part.build()).enqueue(new Callback<ApiResponse<Void>>() {
            // Body status if present, otherwise the HTTP code; success only for 200.
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                int resultCode;
                if (response.body() != null) {
                    resultCode = response.body().status;
                } else {
                    resultCode = response.code();
                }
                if (callback != null) {
                    callback.onResultCallback(resultCode, 200 == resultCode);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.toErrorCode(t), false);
                }
            }
        });
    }

    /**
     * 遍历指定目录下所有ZIP文件
     */
    private List<ZipFileInfo> listZipFiles(String folderPath) {
        // Only the top level is listed; a null path, a missing directory or a failed listing all
        // give an empty list.
        if (folderPath == null) return new ArrayList<>(0);

        File rootFolder = new File(folderPath);
        if (!rootFolder.exists() || !rootFolder.isDirectory())
            return new ArrayList<>(0);

        List<ZipFileInfo> result = new ArrayList<>();
        File[] files = rootFolder.listFiles();
        if (files == null) {
            return new ArrayList<>(0);
        }

        for (File file : files) {
            if (file.getName().endsWith(".zip")) {
                result.add(new ZipFileInfo(file.length(), file.getAbsolutePath()));
            }
        }

        return result;
    }

    /**
     * Archive path plus a size in bytes, first the compressed entry total, then the file size.
     */
    private class ZipFileInfo {
        public long size = 0L;
        public String path = "";

        ZipFileInfo(long size, String path) {
            this.size = size;
            this.path = path;
        }

        @Override
        public String toString() {
            return "ZipFileInfo{" +
                    "size=" + size +
                    ", name='" + path + '\'' +
                    '}';
        }
    }

    /**
     * 将目录下的普通日志压缩为ZIP文件
     */
    private ZipFileInfo createNormalLogZip(String folderPath, String zipFolderPath) {
        // Packs eligible logs into one new archive and returns its path with the summed compressed
        // entry sizes, or null if nothing was added or an error occurred.
        File rootFolder = new File(folderPath);
        if (!rootFolder.exists() || !rootFolder.isDirectory()) {
            return null;
        }

        File[] files = rootFolder.listFiles();
        List<File> targetFiles = new ArrayList<File>();
        if (files != null && files.length > 0) {
            targetFiles = Arrays.asList(files);
        }
        // 按名称排序
        Collections.sort(targetFiles, new NameComparator(true));

        ZipOutputStream out = null;
        String zipFileName = "";
        long totalSize = 0L;
        try {
            String mLogPath = FileLogger.getInstance().getLogFile() != null ? FileLogger.getInstance().getLogFile().getAbsolutePath() : null;
            // Files go in ascending name order; a file skipped only by the size cap stays for the
            // next call.
            for (int i = 0; i < targetFiles.size(); i++) {
                File file = targetFiles.get(i);
                String fileName = file.getName();
                // 跳过非日志类文件
                if (!fileName.endsWith(".log") && !fileName.equals("p2p_sdk")) {
                    continue;
                }

                // 过滤错误备份日志
                if (fileName.startsWith("error_backup")) {
                    continue;
                }

                //在发送error.log之前先备份
                if (fileName.equalsIgnoreCase("error.log")) {
                    // error.log is copied to error_backup.log before being zipped and deleted; a
                    // backup already at or above getMaxErrorBackupSize is deleted first, and the
                    // prefix check above keeps the backup out of the archive.
                    String oldLogContent = FileUtils.readFile(file.getAbsolutePath(), "utf-8");
                    File file1 = new File(getErrorBackupPath());
                    //备份超过一定大小，就删除
                    if (file1.exists() && file1.length() >= Logs.getConfig().getMaxErrorBackupSize()) {
                        file1.delete();
                    }
                    FileUtils.writeFile(getErrorBackupPath(), oldLogContent);
                }
                //只上传未被使用的日志
                if (mLogPath != null && mLogPath.endsWith(File.separator + fileName) && !Logs.getConfig().isUploadCurrentLog()) {
                    continue;
                }
                // 控制ZIP包大小
                if (totalSize >= 50 * 1024 * 1024) {
                    continue;
                }

                // Opened on the first packed file and named after it: app.log gives app.log.zip,
                // or app.log.1.zip, app.log.2.zip and so on when those exist.
                if (totalSize == 0 && TextUtils.isEmpty(zipFileName)) {
                    zipFileName = zipFolderPath + File.separator + fileName + ".zip";
                    int n = 1;
                    while (new File(zipFileName).exists()) {
                        zipFileName = zipFolderPath + File.separator + fileName + "." + n++ + ".zip";
                    }
                    FileOutputStream fos = new FileOutputStream(zipFileName);
                    out = new ZipOutputStream(fos);
                }

                if (out != null) {
                    long size = addFileToZip(file, fileName, out);
                    // A source log is deleted only when its entry reports a positive compressed
                    // size.
                    if (size > 0) {
                        file.delete();
                        totalSize += size;
                    }
                }
            }
            ZipFileInfo zipFileInfo = (totalSize > 0) ? new ZipFileInfo(totalSize, zipFileName) : null;
            return zipFileInfo;
        } catch (Exception e) {
            Logs.error("LogUpload", "createZipOfNormalLog:" + Log.getStackTraceString(e));
        } finally {
            // The return value is computed before this block, but the archive is only fully
            // written once close has finished.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    Logs.error("LogUpload", "createZipOfNormalLog2:" + Log.getStackTraceString(e2));
                }
            }
        }

        return null;
    }

    private String getErrorBackupPath() {
        return getLogDirectory() + File.separator + "error_backup.log";
    }

    /**
     * 按名称排序
     */
    public class NameComparator implements Comparator {

        /**
         * True orders by File name with case-sensitive String.compareTo; false reverses the order.
         */
        public NameComparator(boolean flag) {
            this.ascending = flag;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareByName((File) obj1, (File) obj2);
        }

        public int compareByName(File file1, File file2) {
            if (ascending) {
                return file1.getName().compareTo(file2.getName());
            } else {
                return file2.getName().compareTo(file1.getName());
            }
        }

        boolean ascending;
    }

    /**
     * 指定文件添加到zip包
     */
    private long addFileToZip(File file, String fileName, ZipOutputStream out) {
        // Copies the file into a new entry in 1024-byte chunks and returns the compressed size,
        // known once closeEntry has run; returns -1 if the file can't be opened or written.
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);

            ZipEntry entry = new ZipEntry(fileName);
            out.putNextEntry(entry);
            byte[] buf = new byte[1024];
            int len = -1;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                out.flush();
            }
            out.closeEntry();
            return entry.getCompressedSize();
        } catch (FileNotFoundException e) {
            Logs.error("LogUpload", "创建ZIP文件失败");
        } catch (IOException e) {
            Logs.error("LogUpload", "写ZIP文件失败");
        } finally {
            IoUtils.closeQuietly(in);
        }
        return -1;
    }

    private static String getLogDirectory() {
        return Logs.getConfig().getLogDir();
    }

    /**
     * On failure only, err_code is added: -1 for throttling or an exception, otherwise the code
     * from the last upload. Releasing the wakeful intent here holds it until the asynchronous
     * uploads finish.
     */
    private void sendUploadResult(Intent srcIntent, boolean success, int errCode) {
        Intent intent = new Intent("com.cydalin.spotmau.Log.Service.LOG_UPLOAD_SU");
        intent.putExtra("upload", success);
        if (!success) {
            intent.putExtra("err_code", errCode);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LogUploadReceiver.completeWakefulIntent(srcIntent);
        }
    }
}
