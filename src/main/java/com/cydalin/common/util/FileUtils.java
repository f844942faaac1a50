package com.cydalin.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Files on disk and in the app's private files folder.
 */
public class FileUtils {

    private static final String UTF8 = "UTF-8";

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isDirExists(String dir) {
        return dir != null && new File(dir).isDirectory();
    }

    public static boolean mkdirs(String dir) {
        return createDirs(dir);
    }

    public static boolean createDirectory(String dir) {
        return createDirs(dir);
    }

    /**
     * Makes the folder and its parents; true when it exists afterwards.
     */
    public static boolean createDirs(String dir) {
        if (dir == null) {
            return false;
        }
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * Makes an empty file (and its folder) unless it is there already.
     */
    public static boolean createFile(File file) {
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean delete(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    /**
     * Deletes a file of the app's private files folder.
     */
    public static boolean deleteFile(Context context, String name) {
        return context.deleteFile(name);
    }

    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    public static boolean copyFile(String from, String to) {
        if (!exists(from) || to == null) {
            return false;
        }
        File target = new File(to);
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(target);
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Text of a file of the app's private files folder, null when it can't be read.
     */
    public static String readFile(Context context, String name) {
        InputStream in = null;
        try {
            in = context.openFileInput(name);
            return readText(in, UTF8);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Text of a file on disk in the given charset, null when it can't be read.
     */
    public static String readFile(String path, String charset) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return readText(in, charset);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Replaces a file of the app's private files folder with the text.
     */
    public static boolean writeFile(Context context, String name, String content) {
        OutputStream out = null;
        try {
            out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(content.getBytes(UTF8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Replaces a file on disk with the text (UTF-8).
     */
    public static boolean writeFile(String path, String content) {
        if (path == null || content == null) {
            return false;
        }
        File file = new File(path);
        return writeFile(file.getParent(), file.getName(), content, UTF8, false, 0);
    }

    /**
     * Writes text to dir/name; a relative dir lies on the external storage. With append the text
     * goes to the end, unless the file already holds maxSize bytes or more (maxSize above 0): then
     * it starts over.
     */
    public static boolean writeFile(String dir, String name, String content, String charset,
                                    boolean append, long maxSize) {
        if (name == null || content == null) {
            return false;
        }
        File folder = dir == null ? null : new File(dir);
        if (folder != null && !folder.isAbsolute()) {
            folder = new File(Environment.getExternalStorageDirectory(), dir);
        }
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        File file = new File(folder, name);
        boolean keep = append && (maxSize <= 0 || file.length() < maxSize);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, keep);
            out.write(content.getBytes(charset));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Adds the text at the end of a file of the app's private files folder.
     */
    public static boolean appendToFile(Context context, String name, String content) {
        OutputStream out = null;
        try {
            out = context.openFileOutput(name, Context.MODE_APPEND);
            out.write(content.getBytes(UTF8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, 100, path);
    }

    /**
     * Saves the bitmap as a JPEG of the given quality, or a PNG when the path ends in .png.
     */
    public static boolean saveBitmap(Bitmap bitmap, int quality, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    private static String readText(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new String(out.toByteArray(), Charset.forName(charset));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
