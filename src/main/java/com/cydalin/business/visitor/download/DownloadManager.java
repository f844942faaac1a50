/*
 * Downloads files by URL into an app-specific "visitor" directory and keeps a list of downloaded
 * paths, so asking again for a known file name returns the local path at once. The list is filled
 * from the directory on the first download or addToCache call, sorted oldest first and capped at
 * 100 by deleting the oldest files. Each new download runs as a DownloadTask on a cached thread
 * pool, which calls addToCache on success, so the list is touched only from synchronized methods.
 * Callbacks run on the caller's thread for early answers and on a pool thread otherwise.
 */
package com.cydalin.business.visitor.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.main.AppContext;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    /**
     * Created when the class loads, and the constructor reads AppContext, so the application
     * context must already be available then.
     */
    private static DownloadManager INSTANCE = new DownloadManager();

    private Context context;
    private List<String> cachedFiles;
    private ExecutorService executor;
    /**
     * Set before the scan starts, so the directory is scanned at most once per instance, even when
     * no directory was available.
     */
    private boolean initialized;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public DownloadManager() {
        cachedFiles = new LinkedList<>();
        executor = Executors.newCachedThreadPool();
        context = AppContext.getInstance().getAppContext();
        initialized = false;
    }

    /**
     * Reports code 1001 with an empty string for an empty URL and 200 with the path when the file
     * is already listed; otherwise the DownloadTask reports later.
     */
    public void download(String url, final ResultCallback<String> callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onResultCallback(1001, "");
            }
            return;
        }

        loadCache();
        // The cache key is the local path built from the file name, so URLs in different folders
        // that end in the same name, say a/clip.mp4 and b/clip.mp4, share one file.
        String filePath = buildFilePath(url);
        if (isDownloaded(filePath)) {
            Logs.debug("FileDownload", "already download : " + filePath);
            if (callback != null) {
                callback.onResultCallback(200, filePath);
            }
            return;
        }

        Logs.debug("FileDownload", "start download = " + filePath);
        DownloadTask task = new DownloadTask(url, filePath, callback);
        executor.execute(task);
    }

    /**
     * Answers from the in-memory list alone; the file itself is not checked on disk.
     */
    public synchronized boolean isDownloaded(String filePath) {
        for (String path : cachedFiles) {
            if (filePath.equals(path)) {
                return true;
            }
        }

        return false;
    }

    public String buildFilePath(String url) {
        String cacheDir = getCacheDir();
        return cacheDir + File.separator + getFileName(url);
    }

    /**
     * Loads the list first so the disk scan runs before the new path is added; the path goes to
     * the end, the newest position, and may push the oldest file out.
     */
    public synchronized void addToCache(String filePath) {
        loadCache();
        if (!cachedFiles.contains(filePath)) {
            cachedFiles.add(filePath);
            trimCache();
        }
    }

    /**
     * Creates the directory if needed, lists the absolute path of every regular file, sorts them
     * by modification time and trims to 100.
     */
    private synchronized void loadCache() {
        if (!initialized) {
            initialized = true;
            File dir = context.getExternalFilesDir("visitor");

            if (dir == null) {
                return;
            }

            if (!dir.exists()) {
                dir.mkdir();
            }
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File file : files) {
                    if (file.isFile()) {
                        cachedFiles.add(file.getAbsolutePath());
                    }
                }
                sortCache();
            }

            trimCache();
        }
    }

    // Keeps at most 100 files, deleting the oldest first
    private void trimCache() {
        // Drops one entry per call and recurses, so a list of 103 paths loses its first three; the
        // list entry goes even if the delete fails.
        if (cachedFiles.size() > 100) {
            String file = cachedFiles.get(0);
            File f = new File(file);
            f.delete();
            cachedFiles.remove(0);

            Logs.debug("FileDownload", "download file full delete :" + file);
            trimCache();
        }
    }

    // Orders cached files by last modification time, oldest first
    private void sortCache() {
        // Collections.sort is stable, so files with equal modification times keep their listing
        // order.
        Collections.sort(cachedFiles, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareFiles((String) o1, (String) o2);
            }

            public int compareFiles(String path1, String path2) {
                File file1 = new File(path1);
                File file2 = new File(path2);
                if (file1.exists() && file2.exists()) {
                    Long time1 = file1.lastModified();
                    Long time2 = file2.lastModified();
                    return time1.compareTo(time2);
                }
                return -1;
            }
        });
    }

    /**
     * Prefers the external app files directory "visitor"; when that is null, it uses the private
     * internal "visitor" directory, which getDir creates when needed.
     */
    private String getCacheDir() {
        File dir = context.getExternalFilesDir("visitor");
        if (dir == null) {
            dir = context.getDir("visitor", Context.MODE_PRIVATE);
        }
        return dir.getAbsolutePath();
    }

    /**
     * Takes the text after the last slash of the access_path query parameter, or of the URL path
     * without one; an access_path of a/b/c.jpg gives c.jpg, and a name with no slash is kept
     * whole.
     */
    public String getFileName(String url) {
        Uri uri = Uri.parse(url);
        String name = uri.getQueryParameter("access_path");
        if (name == null) {
            name = uri.getPath();
        }
        if (name == null) {
            return "none";
        }
        int index = name.lastIndexOf('/');
        return name.substring(index + 1);
    }
}
