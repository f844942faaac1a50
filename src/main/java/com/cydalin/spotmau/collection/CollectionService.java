/*
 * Compresses a rotated usage log and posts it to the server. onHandleIntent acts only when the app
 * context is ready and the intent carries the type value that UsageLogger.rotateLogFile sets.
 * uploadUsageData then zips the named file beside itself, uploads the zip as a multipart form
 * through BehaviorApi, and deletes the zip once the call completes. Every path ends in
 * finishWakefulIntent, which releases the receiver's wake lock below API 26. For an upload, that
 * release happens only in the asynchronous callback, after onHandleIntent has returned.
 */
package com.cydalin.spotmau.collection;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.IoUtils;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.collection.api.BehaviorApi;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.service.ServiceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionService extends IntentService {

    public CollectionService() {
        super("CollSrv");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service begun with startForegroundService must call startForeground promptly, so this
        // runs before IntentService queues the work.
        ServiceUtils.startForegroundCompat(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (!AppContext.getInstance().isReady()) {
            finishWakefulIntent(intent);
            return;
        }

        try {
            // Intents without this extra, such as the plain alarm broadcasts, read -1 and are only
            // finished.
            int dataType = intent.getIntExtra("ex_spa_type", -1);
            if (dataType == 136) {
                uploadUsageData(intent);
            } else {
                finishWakefulIntent(intent);
            }
        } catch (Exception e) {
            Logs.error("SPColl", "handle intent error:" + e.toString());
            // Any exception still releases the wake lock, so it is not left held.
            finishWakefulIntent(intent);
        }

    }

    /**
     * 用户使用事件数据
     */
    private void uploadUsageData(final Intent intent) {
        Logs.debug("SPColl", "uploadUsageData");
        final String fileDir = intent.getStringExtra("ex_spa_u_fdir");
        final String fileName = intent.getStringExtra("ex_spa_u_fno");
        if (TextUtils.isEmpty(fileDir) || TextUtils.isEmpty(fileName)) {
            finishWakefulIntent(intent);
            return;
        }
        // For spa_uData_ul.log the archive is spa_uData_ul.log.zip in the same directory, holding
        // one entry named after the source. The source file itself is not deleted here.
        String uploadName = fileName + ".zip";
        final File uploadFile = new File(fileDir, fileName);
        final File zipFile = new File(fileDir, uploadName);

        final long size = zipFile(uploadFile, fileName, zipFile);
        Logs.debug("SPColl", "ul size:" + size + " : " + zipFile.length());
        // Only a positive compressed size goes on to upload; on -1 from a missing or failed
        // source, any partial zip is deleted.
        if (size > 0) {
            uploadFile(zipFile.length(), zipFile.getAbsolutePath(), new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int err, Boolean ok) {
                    // The zip is deleted whatever the outcome, so a failed upload is not retried
                    // from this archive.
                    boolean isDel = FileUtils.delete(zipFile);
                    Logs.debug("SPColl", "[spaData] ok size:" + size + ",isDel:" + isDel + ",status:" + err);
                    finishWakefulIntent(intent);
                }
            });
        } else {
            FileUtils.delete(zipFile);
            finishWakefulIntent(intent);
        }
    }

    private void uploadFile(long size, String file, final ResultCallback<Boolean> callback) {
        // The zip length goes into the query parameters built by HttpHelper.buildSignedParams,
        // together with API version 2.0.0.
        BehaviorApi apiService = ApiServiceFactory.createServiceV2(BehaviorApi.class,
                new ApiConfig.Builder()
                        .baseUrl(AppContext.getInstance().getAppConfig().getBaseUrl())
                        .queryParams(HttpHelper.buildSignedParams("2.0.0", size))
                        .apiVersion("2.0.0")
                        .writeTimeout(30)
                        .build());
        File uploadFile = new File(file);
        // A missing file is reported through the callback with error code 1009, and no request is
        // made.
        if(!uploadFile.exists()) {
            callback.onResultCallback(1009, false);
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        builder.addFormDataPart("app_id", AppContext.getInstance().getAppConfig().getAppId());
        // The form carries the app id and the file, under part name "file" and with the file's own
        // name.
        builder.addFormDataPart("file", uploadFile.getName(),
                RequestBody.create(MediaType.parse("multipart/octet-stream"), uploadFile));
        MultipartBody requestBody = builder.build();

        apiService.uploadBehavior(requestBody).enqueue(new Callback<ApiResponse<Void>>() {

            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                ApiResponse<Void> body = response.body();
                // The server's own status field wins when a body was parsed; otherwise the HTTP
                // code is used, and only 200 counts as success.
                int status;
                if (body != null) {
                    status = body.status;
                } else {
                    status = response.code();
                }
                if (callback != null) {
                    callback.onResultCallback(status, status == 200);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                if (callback != null) {
                    // Transport failures are mapped to an error code by HttpHelper.toErrorCode.
                    callback.onResultCallback(HttpHelper.toErrorCode(t), false);
                }
            }
        });

    }

    /**
     * Returns the compressed size of the single entry, or -1 for null or empty arguments, a
     * missing source or any exception. Closing zipOut also closes the underlying file stream.
     */
    private long zipFile(File up, String aname, File zip) {
        if (up == null || zip == null || TextUtils.isEmpty(aname)) {
            return -1;
        }
        if (!up.exists()) {
            Logs.warn("SPColl", "ul file missing--" + up.getPath());
            return -1;
        }

        ZipOutputStream zipOut = null;
        try {
            FileOutputStream out = new FileOutputStream(zip);
            zipOut = new ZipOutputStream(out);
            return writeZipFile(up, aname, zipOut);
        } catch (Exception e) {
            return -1;
        } finally {
            IoUtils.closeQuietly(zipOut);
        }
    }

    private long writeZipFile(File file, String zipFileName, ZipOutputStream zipOut) {
        FileInputStream in = null;
        long cl = -1;

        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            Logs.error("SPColl", "创建ZIP文件失败");
            return cl;
        }

        try {
            ZipEntry entry = new ZipEntry(zipFileName);
            zipOut.putNextEntry(entry);
            int count;
            byte buf[] = new byte[1024];
            while ((count = in.read(buf)) != -1) {
                zipOut.write(buf, 0, count);
                zipOut.flush();
            }
            zipOut.closeEntry();
            // The compressed size is read after closeEntry, which is when ZipOutputStream records
            // it for a deflated entry.
            cl = entry.getCompressedSize();
        } catch (FileNotFoundException ex) {
            Logs.error("SPColl", "创建ZIP文件失败");
            return cl;
        } catch (IOException ex) {
            Logs.error("SPColl", "写ZIP文件失败");
            return cl;
        } finally {
            IoUtils.closeQuietly(in);
        }
        Logs.debug("SPColl", "writeZipFile:" + cl);
        return cl;
    }

    private void finishWakefulIntent(Intent intent) {
        // From API 26 the receiver used startForegroundService and took no wake lock, so there is
        // nothing to complete.
        if (Build.VERSION.SDK_INT < 26) {
            CollectionReceiver.completeWakefulIntent(intent);
        }
    }
}
