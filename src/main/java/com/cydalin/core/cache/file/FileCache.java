package com.cydalin.core.cache.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files the devices send (snapshots, lists...) kept on disk under a tag, in one folder of the
 * app's cache.
 */
public class FileCache {

    private static final FileCache INSTANCE = new FileCache();

    private File dir;

    private FileCache() {
    }

    public static FileCache getInstance() {
        return INSTANCE;
    }

    /**
     * The folder the files are kept in (CoreInitializer sets it at start).
     */
    public synchronized void init(File dir) {
        this.dir = dir;
    }

    /**
     * Where the file of the tag is kept; null when there is none.
     */
    public synchronized String getFilePath(String tag) {
        File file = fileOf(tag);
        return file != null && file.isFile() ? file.getAbsolutePath() : null;
    }

    private File fileOf(String tag) {
        if (dir == null || tag == null) {
            return null;
        }
        return new File(dir, tag.replace(File.separatorChar, '_'));
    }

    /**
     * Replaces the file of the tag with the data.
     */
    public void save(String tag, byte[] data) throws IOException {
        File file;
        synchronized (this) {
            file = fileOf(tag);
        }
        if (file == null) {
            throw new IOException("file cache not ready");
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data == null ? new byte[0] : data);
        } finally {
            out.close();
        }
    }
}
