/*
 * Downloads one URL over HttpURLConnection into a given file path and reports the outcome through
 * the callback on the thread that runs it. It counts as complete when the bytes read match the
 * content length, or when the length is unknown and some bytes arrived; then DownloadManager
 * caches the path and code 200 is sent. Other endings report -1, or 1009 for
 * FileNotFoundException, and a started file is deleted.
 */
package com.cydalin.business.visitor.download;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {

    private String url;
    private String filePath;
    private ResultCallback<String> callback;

    public DownloadTask(String url, String filePath, ResultCallback<String> callback) {
        this.url = url;
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public void run() {
        OutputStream writer = null;
        InputStream reader = null;
        HttpURLConnection connection = null;
        boolean complete = false;
        try {
            URL uri = new URL(url);
            connection = (HttpURLConnection) uri.openConnection();
            // 15-second limits for connecting and for each read; a timeout lands in the general
            // catch and reports -1.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            reader = connection.getInputStream();

            // getContentLength gives -1 when the server sends no length or it exceeds
            // Integer.MAX_VALUE.
            int max = connection.getContentLength();
            File file = new File(filePath);
            // createNewFile leaves an existing file in place, and FileOutputStream then truncates
            // it.
            file.createNewFile();
            writer = new FileOutputStream(file);

            byte[] buffer = new byte[4096];
            int len;
            int sum = 0;
            while ((len = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, len);
                sum += len;
                int progress = (sum * 100 / max);
            }

            // An unknown content length (-1) counts as complete once any data arrived
            if (max == sum || (max == -1 && sum > 0)) {
                complete = true;
                // The path is cached before the callback, so a caller handling 200 already sees
                // isDownloaded true for it.
                DownloadManager.getInstance().addToCache(filePath);
                if (callback != null) {
                    callback.onResultCallback(200, filePath);
                }
            } else {
                if (callback != null) {
                    callback.onResultCallback(-1, filePath);
                }
            }
        } catch (FileNotFoundException e) {
            // Every callback carries the file path, failures included.
            Logs.debug("Downloader", "download fail:file not found");
            if (callback != null) {
                callback.onResultCallback(1009, filePath);
            }
        } catch (Exception e) {
            Logs.debug("Downloader", "download fail:" + e.toString());
            if (callback != null) {
                callback.onResultCallback(-1, filePath);
            }
        } finally {
            // Streams close before the delete so the file is no longer held open.
            closeStreams(writer, reader);
            // writer is set only once the output stream opened, so a failure before that deletes
            // nothing, while a short or failed transfer removes the partial file.
            if (!complete && writer != null) {
                new File(filePath).delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Flushes and closes the writer before the reader; an IOException on the writer is ignored and
     * does not stop the reader from closing.
     */
    private void closeStreams(OutputStream writer, InputStream reader) {
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
            } catch (IOException ignore) {
            }
        }

        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
