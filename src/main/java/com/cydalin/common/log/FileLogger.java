/*
 * Writes formatted log lines to timestamped .log files in the configured log directory, acting as
 * the worker side of AsyncLogger. onStart loads the size and count limits and creates the
 * directory. When no stream is open, writeLine picks a file: it reuses the newest one until it
 * reaches the size limit, and it deletes the oldest when too many exist. The stream is touched
 * only on the worker thread, while getLogFile can read currentFile from other threads.
 */
package com.cydalin.common.log;

import android.util.Log;

import com.cydalin.common.util.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

public final class FileLogger extends AsyncLogger {

    public static FileLogger getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final FileLogger INSTANCE = new FileLogger();
    }

    private AtomicReference<File> currentFile = new AtomicReference<File>();

    private BufferedOutputStream stream;

    /**
     * These defaults (2097152 bytes and 50 files) apply only until onStart loads the configured
     * values.
     */
    private long maxFileSize = 2 * 1024 * 1024;

    private int maxFileCount = 50;

    // ///////////////////////////////////////////////////////////

    private FileLogger() {
    }

    public File getLogFile() {
        return currentFile.get();
    }

    // ///////////////////////////////////////////////////////////

    @Override
    protected void onStart() {
        loadConfig();
        ensureLogDir();
    }

    @Override
    protected void onStop() {
        closeStream();
    }

    @Override
    protected void writeLine(String string) {
        if (string == null) {
            return;
        }
        if (needsRotation()) {
            openStream(createLogFile());
        }
        writeToFile(string, currentFile.get());
    }

    // ///////////////////////////////////////////////////////////

    private void loadConfig() {
        maxFileSize = Logs.getConfig().getFileSize();
        maxFileCount = Logs.getConfig().getFileNumber();
    }

    private boolean needsRotation() {
        // The stream is closed after the file reaches the size limit or after a write error, which
        // makes this true, so the next line selects a file again.
        if ((stream == null) || (currentFile.get() == null)) {
            return true;
        }
        // If the file was deleted while open, the stream is dropped and a new file is chosen.
        if (!currentFile.get().exists()) {
            closeStream();
            return true;
        }
        return false;
    }

    private File createLogFile() {
        String dir = Logs.getConfig().getLogDir();
        // Files named error*.log are not listed, so the error log is never counted, deleted or
        // reused.
        File[] logs = listLogFiles(dir);
        File f = pickFile(logs, true);
        // When more than maxFileCount log files exist, only the single oldest one is deleted per call.
        // Timestamped names make path order match creation order.
        if (logs != null && logs.length > maxFileCount && f != null) {
            // logs still lists the deleted file, but it has at least two entries here, so the
            // newest file picked below is a different one.
            try {
                f.delete();
            } catch (Exception e) {
                System.out.print("delete the oldest log["
                    + f + "] err=" + e);
            }
        }
        // 最新日志文件查找
        f = pickFile(logs, false);
        // The newest file is reused until it reaches maxFileSize bytes, after which
        // a new timestamped file is started.
        if(f == null || f.length() >= maxFileSize) {
            // Example: with the 2097152-byte limit, a newest file of exactly 2097152 bytes is left
            // alone and a new timestamped name is used.
            f = new File(dir, newFileName());
        }
        currentFile.set(f);
        return f;
    }

    /**
     * Compares full pathnames lexicographically with File.compareTo. All files share one directory
     * and their names start with a fixed-width timestamp, so the smallest is the oldest and the
     * largest the newest. Returns null for null or empty input.
     */
    private static File pickFile(File[] logs, boolean isOldest) {
        if (logs == null || logs.length == 0) {
            return null;
        }
        int k = logs.length;
        File t = logs[0];
        for (int i = 1; i < k; i++) {
            if (t.compareTo(logs[i]) < 0 && !isOldest) {
                t = logs[i];
                Log.d("SpLogger", "cur newest = " + t);
            } else if (t.compareTo(logs[i]) > 0 && isOldest) {
                t = logs[i];
                Log.d("SpLogger", "cur oldest = " + t);
            }
        }
        return t;
    }

    // ///////////////////////////////////////////////////////////

    private void openStream(File file) {
        try {
            // Append mode lets a reused file keep its earlier lines.
            FileOutputStream fileOutput = new FileOutputStream(file, true);
            stream = new BufferedOutputStream(fileOutput, 1024);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void writeToFile(String line, File file) {
        try {
        	byte[] data = line.getBytes("utf-8");
        	stream.write(data);
        	// Flushing after every line keeps file.length() current, and the size check below
        	// relies on it.
        	stream.flush();
            if (file.length() >= maxFileSize) {
                // Closing here only marks the file as full; the next writeLine moves on to a new
                // file.
                closeStream();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
			// The stream is dropped but the file is kept, so the next line goes through file
			// selection again.
			IoUtils.closeQuietly(stream);
			stream = null;
		}
    }

    private void ensureLogDir() {
        File f = new File(Logs.getConfig().getLogDir());
        if (f.exists()) {
            return;
        }
        f.mkdirs();
    }

    private String newFileName() {
    	// Millisecond timestamps make the names sort in creation order, which pickFile relies on.
    	return LoggerConfig.fileNameFormat.format(new Date()) + ".log";
    }

// ---------------------------------------------------------
// stream operations
// ---------------------------------------------------------

    private void closeStream() {
        if (stream != null) {
			IoUtils.closeQuietly(stream);
            stream = null;
            currentFile.set(null);
        }
    }

    // ---------------------------------------------------------

    private static File[] listLogFiles(String dir) {
    	// Returns null both when the directory cannot be listed and when it has no matching files,
    	// so callers only check for null.
    	File[] loger = new File(dir).listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				final String fn = pathname.getName();
				return fn.endsWith(".log") && !fn.startsWith("error");
			}
    	});
        if (loger == null || loger.length == 0) {
            return null;
        }
        return loger;
    }

// ---------------------------------------------------------

    @Override
    public String getName() {
        return "file";
    }

    @Override
    public String toString() {
        return "FileLogger";
    }
}
