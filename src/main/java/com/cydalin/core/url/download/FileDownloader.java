/*
 * Saves a URL's body to a file on a pooled background thread, reporting progress, completion or
 * failure to a DownloadListener. download rejects an empty url and queues a DownloadTask. The task
 * connects, creates the directory and file, copies the body in 4096-byte chunks, and then judges
 * success by comparing the bytes read with the declared length.
 */
package com.cydalin.core.url.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {

    /**
     * Cached pool: each task reuses an idle thread or gets a new one, so downloads run in parallel
     * with no fixed cap.
     */
    private ExecutorService executor;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * runs that creation once even with concurrent callers.
     */
    private static class InstanceHolder {
        private final static FileDownloader INSTANCE = new FileDownloader();
    }

    public static FileDownloader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public FileDownloader() {
        executor = Executors.newCachedThreadPool();
    }

    public void download(String url, String saveDir, String fileName, DownloadListener listener) {
        // An empty or null url fails at once on the caller's thread, without queuing a task.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onError(url);
            }
            return;
        }

        DownloadTask task = new DownloadTask(url,saveDir,fileName, listener);
        executor.execute(task);
    }

    public class DownloadTask implements Runnable {

        private String url;
        private String saveDir;
        private String fileName;
        private DownloadListener listener;

        public DownloadTask(String url, String saveDir,String fileName, DownloadListener listener) {
            this.url = url;
            this.fileName = fileName;
            this.saveDir = saveDir;
            this.listener = listener;
        }

        @Override
        public void run() {
            // 下载
            HttpURLConnection connection = null;
            InputStream is = null;
            OutputStream outputStream = null;
            try {
                URL urlObj = new URL(this.url);
                connection = (HttpURLConnection) urlObj.openConnection();
                // Both timeouts are 15 seconds; a timeout throws and ends in onError through the
                // catch block.
                connection.setConnectTimeout(15*1000);
                connection.setReadTimeout(15*1000);
                connection.connect();
                is = connection.getInputStream();
                // -1 when the response has no known length.
                int totalSize = connection.getContentLength();
                int current = 0;
                int percent = 0;

                int len = 0;
                byte[] data = new byte[4096];

                // 创建目录
                File dirFile = new File(saveDir);
                // Missing directories are created first; FileOutputStream cannot open a file in a
                // directory that does not exist.
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                // 创建文件
                String path = saveDir + File.separator + fileName;
                File saveFile = new File(path);
                // An existing file is truncated by the FileOutputStream below.
                saveFile.createNewFile();

                outputStream = new FileOutputStream(saveFile);
                len = is.read(data);
                while (len != -1) {
                    outputStream.write(data, 0, len);
                    current += len;
                    // Multiplying by 100L keeps the math in long, so it does not overflow an int
                    // past about 21 MB. For example, 2048 of 8192 bytes gives 25; with no known
                    // length the value stays 0.
                    percent = totalSize > 0 ? (int) ((current * 100L) / totalSize) : 0;
                    len = is.read(data);
                    // Progress is reported after the next read, so the last report happens once
                    // the stream has already returned -1.
                    if (listener != null) {
                        listener.onProgress(url, percent);
                    }
                }
                // Succeeds if the count matches the declared length, or if no length was declared
                // and at least one byte arrived; a short body goes to onError.
                if (totalSize == current || (totalSize == -1 && current > 0)) {
                    if (listener != null) {
                        listener.onComplete(url, fileName);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(url);
                    }
                }
            } catch (Exception e) {
                // Any exception ends here, including a malformed URL, a timeout or an HTTP error
                // status thrown by getInputStream.
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(url);
                }
            } finally {
                // Runs on both success and failure, so both streams are closed.
                closeStreams(outputStream, is);
            }
        }

        private void closeStreams(OutputStream os, InputStream is) {
            if (os != null) {
                try {
                    // Flushes before closing; output close errors are ignored, while input close
                    // errors are printed.
                    os.flush();
                    os.close();
                } catch (IOException e) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
