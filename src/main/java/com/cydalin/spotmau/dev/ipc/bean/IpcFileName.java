/*
 * Parses media names of the form timestamp_type or timestamp_type_length into the inherited
 * startTime, type and length, where the last field may carry a parenthesized duplicate marker. It
 * then classifies the type as image or video by IPCFileType code. Static helpers flatten names by
 * turning slashes into dashes and parentheses into an underscore, and getOriginFile restores them.
 * Other helpers derive thumbnail names ending in _thumb.JPG.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import android.text.TextUtils;

import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.spotmau.dev.ipc.listener.RecordInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IpcFileName extends RecordInfo {
    private int size;

    public String getDuplicateStr() {
        return duplicateStr;
    }

    public void setDuplicateStr(String duplicateStr) {
        this.duplicateStr = duplicateStr;
    }

    /**
     * Duplicate marker cut off the last name field, kept with its parentheses, e.g. "(1)"; it
     * stays null when the name has none.
     */
    private String duplicateStr;


    public int getSize() {
        return size;
    }

    public IpcFileName(String fileName, int size) {
        this.file = fileName;
        parseFile(fileName);
        setSize(size);
    }

    public IpcFileName() {

    }

    public void setSize(int size) {
        this.size = size;
    }

    static final String suffixThumb = "_thumb.JPG";
    static final String suffixVideoFile = "";


    public void parseFile(String fileName) {
        // Everything from the first dot on is dropped; with no dot, indexOf gives -1 and substring
        // throws. Names that split into anything other than two or three parts leave startTime,
        // type and length untouched.
        int end = fileName.indexOf(".");
        fileName = fileName.substring(0, end);
        String[] strs = fileName.split("_");
        if (strs.length == 2) {
            //原图
            this.startTime = parseImgStartTime(strs[0]);
            this.parseType(strs[1]);
        } else if (strs.length == 3) {
            //video
            this.startTime = parseVideoStartTime(strs[0]);
            this.type = Integer.parseInt(strs[1]);
            this.parseLength(strs[2]);
        }
    }

    private void parseLength(String lengthStr) {
        // Example: "15(2)" gives length 15 and duplicateStr "(2)"; without "(" the whole string
        // must be a number or parseLong throws NumberFormatException.
        int i = lengthStr.indexOf("(");
        if (i >= 0) {
            String strR = lengthStr.substring(0, i);
            this.duplicateStr = lengthStr.substring(i);
            lengthStr = strR;
        }
        this.length = Long.parseLong(lengthStr);
    }

    private void parseType(String typeStr) {
        int i = typeStr.indexOf("(");
        if (i >= 0) {
            String strR = typeStr.substring(0, i);
            this.duplicateStr = typeStr.substring(i);
            typeStr = strR;
        }
        this.type = Integer.parseInt(typeStr);
    }

    /**
     * Parses a yyyyMMddHHmmss stamp in the default time zone; on ParseException it prints the
     * trace and returns 0, so 0 means unparseable.
     */
    static private long parseImgStartTime(String timeStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date;
        long time = 0;
        try {
            date = format.parse(timeStr);

            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * Same parsing and fallback to 0 as parseImgStartTime.
     */
    static private long parseVideoStartTime(String timeStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date;
        long time = 0;
        try {
            date = format.parse(timeStr);

            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public boolean isImageFile() {
        return type == IPCFileType.AlarmImage.code || type == IPCFileType.CaptureImage.code;
    }

    public boolean isVideoFile() {

        return type == IPCFileType.AlarmVideo.code || type == IPCFileType.NormalVideo.code || type == IPCFileType.CaptureVideo.code;
    }


    public String getThumbFile() {
        return getThumbFile(file);
    }

    /**
     * Example: "a/b_1(2).JPG" becomes "a-b_1_2.JPG"; null or empty input comes back unchanged.
     */
    public static String getFormatedFile(String file) {
        if (!TextUtils.isEmpty(file)) {
            String formatFile = file.replaceAll("/", "-");
            formatFile = formatFile.replaceAll("\\(", "_");
            formatFile = formatFile.replaceAll("\\)", "");
            return formatFile;
        }
        return file;
    }

    /**
     * Turns every dash into a slash. Then, if the name has the extra underscore, it wraps the text
     * after the last underscore, up to the last dot, in parentheses: "a-b_1_2.JPG" has two
     * underscores and becomes "a/b_1(2).JPG". Because suffixVideoFile is empty, endsWith on it
     * always holds, so that test reduces to count > 2.
     */
    public static String getOriginFile(String file) {
        String originFile = file.replaceAll("-", "/");
        int count = 0;
        int appendIndex = -1;
        for (int index = 0; index < originFile.length(); index++) {
            if (originFile.charAt(index) == '_') {
                count++;
                appendIndex = index;

            }
        }

        // With no dot this is -1, and the substring below throws whenever the condition holds.
        int i = originFile.lastIndexOf(".");

        if ((originFile.endsWith("JPG") && count > 1) || (originFile.endsWith(IpcFileName.suffixVideoFile) && count > 2)) {
            originFile = originFile.substring(0, appendIndex) + "(" + originFile.substring(appendIndex + 1, i) + ")" + originFile.substring(i);
        }

        return originFile;
    }

    /**
     * Example: "a_1.JPG" gives "a_1_thumb.JPG"; null, empty or dot-less names give null.
     */
    public static String getThumbFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        int i = file.lastIndexOf(".");
        if (i < 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder(file.substring(0, i));
        sb.append(suffixThumb);
        return sb.toString();
    }

    public static String getFormatedThumbFile(String thumbFile) {

        // Requires the _thumb.JPG suffix; without it lastIndexOf is -1 and substring throws.
        thumbFile = thumbFile.substring(0, thumbFile.lastIndexOf(suffixThumb));

        StringBuilder sb = new StringBuilder(getFormatedFile(thumbFile));
        sb.append(suffixThumb);
        return sb.toString();
    }
    public static String getFormatedThumbFileByVideoFile(String videoFile) {
        String formatedFile = getFormatedFile(videoFile);
        return formatedFile.replace(suffixVideoFile, suffixThumb);
    }
    public static String getOriginThumbFile(String thumbFile) {
        // Removing the thumb suffix first keeps its own underscore out of getOriginFile's
        // underscore count.
        String videoFile = getOriginFile(thumbFile.replace(suffixThumb, suffixVideoFile));

        return videoFile.replace(suffixVideoFile, suffixThumb);
    }

}
