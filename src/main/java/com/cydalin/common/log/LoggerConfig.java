/*
 * Holds the logging settings and ties them to the loggers. loadConfig picks a log directory and
 * then reads logger.cfg there, or writes the file with defaults. It then registers loggers from
 * the stored output types, fills the tag filter and moves the log directory if log_hide is true.
 * Logs.dispatch reads level, filter and tags on every call, and FileLogger reads the directory and
 * the file limits. saveOutputTypes and setExtraTags change the state in memory and rewrite one key
 * of the same file, keeping the other keys.
 */
package com.cydalin.common.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public final class LoggerConfig {

    /**
     * Used both for log file names and for the timestamp at the start of each line; the
     * fixed-width fields make the names sort in time order.
     */
    static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS");

    /**
     * Indexed by the level numbers 0 to 4 that Logs and AsyncLogger use.
     */
    public static final String[] levelNames = new String[] { "V", "D", "I", "W", "E" };

    /**
     * With filter "level", records below this level are dropped; the default of 1 drops only
     * verbose.
     */
    public int level = 1;

    /**
     * "level" selects the level threshold. Any other value makes Logs drop records whose tag
     * appears in tags, ignoring case, whatever their level.
     */
    public String filter = "level";

    private long fileSize = getDefaultFileSize();

    private int fileNumber = 50;

    /**
     * Tags dropped under tag filtering, parsed from the comma-separated log_tag_type value.
     */
    public ArrayList<String> tags = new ArrayList<String>();

    /**
     * Tags for which Logs.debugTagged writes; null means none.
     */
    private List<String> extraTags = null;

    private boolean enabled = false;

    /**
     * When true, the log directory moves to the app's internal files directory.
     */
    private boolean hidden;

    public final Context context;
    private String logDir;
    private String configPath;

    // ///////////////////////////////////////////////////////////

    LoggerConfig(Context context) {
        this.context = context;
    }

    /**
     * 日志系统配置，分为七步： <br>
     * 1.初始化日志目录（SD卡/包名/log可用时使用该目录，否则为context.getFilesDir()/log）<br>
     * 2.读取日志目录下的logger.cfg<br>
     * 3.若不存在，则以默认参数写入logger.cfg<br>
     * 4.若存在，则读取刷新配置参数<br>
     * 5.应用设置参数(outputTypes,tags)<br>
     * 6.根据log_hide重新初始化日志文件目录<br>
     * 7.应用额外的tag<br>
     */
    public void loadConfig() {
        // 设置默认目录
        initLogDir();
        // configPath is fixed from the first directory choice, before resetLogDir runs, so
        // logger.cfg stays there even when log_hide moves the log files.
        configPath = logDir + File.separator + "logger.cfg";
        File sp = new File(getConfigPath());
        boolean exist = sp.exists();
        if (!exist) {
			FileUtils.createFile(sp);
        }
        // The fields are reset on every call, so values from an earlier load never carry over.
        Properties prop = new Properties();
        // 使用默认参数
        level = 1;
        filter = "level";
        fileSize = getDefaultFileSize();
        fileNumber = 50;
        hidden = false;
        String outputTypes = null;
        String tags = null;
        String extraTags = null;
        try {
            // If reading the file fails, these values remain in use, so output falls back to file
            // with no tags.
            outputTypes = "file";
            tags = "";
            extraTags = "";
            if (!exist) {
                prop.setProperty("log_output_type", outputTypes);
                prop.setProperty("log_filter_type", filter);
                prop.setProperty("log_level_type", "" + level);
                prop.setProperty("log_tag_type", tags);
                prop.setProperty("log_extra_tags", extraTags);
                prop.setProperty("log_file_size", "" + fileSize);
                prop.setProperty("log_file_number", "" + fileNumber);
                prop.setProperty("log_hide", hidden ? "true" : "false");
                storeProperties(prop, sp);
            } else {
                // A key missing from the file gives null here; applyTypes and applyTags treat null
                // as file output and no tags.
                loadProperties(prop, sp);
                outputTypes = prop.getProperty("log_output_type");
                filter = prop.getProperty("log_filter_type");
                level = readLevel(prop, sp);
                tags = prop.getProperty("log_tag_type");
                extraTags = prop.getProperty("log_extra_tags");
                fileSize = readFileSize(prop, sp);
                fileNumber = readFileNumber(prop, sp);
                // Only the exact lowercase text "true" hides the logs.
                hidden = "true".equals(prop.getProperty("log_hide"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Loggers are only added here, never removed, so a second load keeps every logger
        // registered before it.
        applyTypes(outputTypes);
        applyTags(tags);
        resetLogDir();
        if (!TextUtils.isEmpty(extraTags)) {
            // Here the stored value is split on "-", so "net-db" gives net and db.
            this.extraTags = Arrays.asList(extraTags.split("-"));
        }
    }

    public String getLogDir() {
        return logDir;
    }

    // ///////////////////////////////////////////////////////////

    public String getConfigPath() {
    	// Before loadConfig sets configPath, the path is derived from logDir in the same way.
    	return configPath != null ? configPath : logDir + File.separator + "logger.cfg";
    }

    public int getFileNumber() {
        return fileNumber;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Toggles system output. If the Android logger is registered, it is removed and the file
     * logger is ensured, which restarts its worker; otherwise the Android logger is added
     * alongside the others.
     */
    public void saveOutputTypes() {
        if (Logs.hasLogger(AndroidLogger.getInstance())) {
            removeAndroidLogger();
            useFileLogger();
        } else {
            useAndroidLogger();
        }
        List<Logger> currLoggers = Logs.loggers;
        String typeStr = "";
        // Joins logger names in list order: loggers [system, file] give "system,file", which
        // applyTypes later reads back.
        for (int i = 0; i < currLoggers.size(); i++) {
            if (i == 0) {
                typeStr = currLoggers.get(i).getName();
            } else {
                typeStr += "," + currLoggers.get(i).getName();
            }
        }
        try {
            File sp = new File(getConfigPath());
            Properties prop = new Properties();
            // The file is read first so that only log_output_type changes and the other keys are
            // kept.
            loadProperties(prop, sp);
            prop.setProperty("log_output_type", typeStr);
            storeProperties(prop, sp);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setExtraTags(String extraTags) {
		try {
			// Null or empty input clears the list and stores an empty value; otherwise the text is
			// split on ",", so "net,db" gives net and db.
			if (TextUtils.isEmpty(extraTags)) {
				extraTags = "";
				this.extraTags = null;
			} else {
				this.extraTags = Arrays.asList(extraTags.split(","));
			}
			File sp = new File(getConfigPath());
			Properties prop = new Properties();
			loadProperties(prop, sp);
			prop.setProperty("log_extra_tags", extraTags);
			storeProperties(prop, sp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public boolean hasExtraTag(String tag) {
        // Uses an exact, case-sensitive match against the list.
        return this.extraTags != null && this.extraTags.contains(tag);
    }

    // ///////////////////////////////////////////////////////////

    public boolean hasErrorLog() {
        String filePath = logDir + File.separator + getErrorLogName();
        return new File(filePath).exists();
    }

    // ///////////////////////////////////////////////////////////

    public LoggerConfig addLogger(Logger logger) {
        // Each logger is registered at most once, so repeated calls leave the list unchanged; the
        // method returns this so calls can be chained.
        if (!Logs.hasLogger(logger)) {
            Logs.addLogger(logger);
        }
        return this;
    }

    // ///////////////////////////////////////////////////////////

    private void initLogDir() {
		// External storage under the package name is used when that directory exists or can be
		// created; otherwise the internal files directory is used. In both cases logs go to a log
		// subdirectory beneath it.
		String path = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName();
		if(!isWritableDir(path)) {
			path = context.getFilesDir().getAbsolutePath();
		}
		logDir = path + File.separator + "log";
		// 构建目录
		isWritableDir(logDir);
    }

    // ///////////////////////////////////////////////////////////

    public LoggerConfig useAndroidLogger() {
        return addLogger(AndroidLogger.getInstance());
    }

    public LoggerConfig useFileLogger() {
        FileLogger fileLogger = FileLogger.getInstance();
        // start runs on every call, so each call replaces the running worker even when the logger
        // is already registered.
        fileLogger.start();
        return addLogger(fileLogger);
    }

    public void removeLogger(Logger logger) {
        Logs.removeLogger(logger);
    }

    public void removeAndroidLogger() {
        removeLogger(AndroidLogger.getInstance());
    }

    // ///////////////////////////////////////////////////////////

    public String formatLog(int level, String tag, String log) {
        // Example: level 4, tag "Net" and text "down" give "<timestamp>: E/Net: down" followed by
        // CR LF.
        if (level >= levelNames.length) {
            return null;
        }
        return String.format("%s: %s/%s: %s\r\n", fileNameFormat.format(new Date()), levelNames[level], tag, log);
    }

    @SuppressWarnings("unchecked")
    public List<Logger> getLoggers() {
        // Returns a shallow copy, so callers can iterate over it or change it without touching the
        // registered list.
        return (List<Logger>) Logs.loggers.clone();
    }

    // ---------------------------------------------------------
    // details
    // ---------------------------------------------------------

    private static boolean isWritableDir(String dir) {
        // Creates the directory as a side effect when it is missing; returns true if it already
        // existed or createDirs reports success.
        return FileUtils.isDirExists(dir) || FileUtils.createDirs(dir);
    }

    private static void loadProperties(Properties prop, File sp) throws IOException {
        FileInputStream in = new FileInputStream(sp);
        try {
            prop.load(in);
        } finally {
            in.close();
        }
    }

    private static void storeProperties(Properties prop, File sp) throws IOException {
        FileOutputStream out = new FileOutputStream(sp);
        try {
            // Properties.store writes a comment line and a date line before the keys.
            prop.store(out, "");
        } finally {
            out.close();
        }
    }

    private void applyTypes(String outputTypes) {
        // apply output types:
        // 【File】
        // 【System Log】
        String[] types;
        try {
            // A null value throws here, and the catch falls back to file output.
            types = outputTypes.split(",");
            Log.d("SpLogger", "get types=" + Arrays.asList(outputTypes));
        } catch (Exception e) {
            types = new String[]{"file"};
        }
        for (String type : types) {
            // An unknown type also selects file output, so every input registers the file logger;
            // "system" adds the Android logger as well.
            switch (type) {
                case "file":
                    useFileLogger();
                    break;
                case "system":
                    useAndroidLogger();
                    useFileLogger(); // also output the system log to file
                    break;
                default:
                    useFileLogger();
            }
        }
    }

    private void applyTags(String tags) {
        // apply filter tags
        this.tags.clear();
        // The list is cleared first, so a reload replaces the previous filter; null or empty input
        // leaves it empty.
        if (!StringUtils.isEmpty(tags)) {
            String[] sp;
            try {
                sp = tags.split(",");
            } catch (Exception e) {
                sp = new String[]{"SpLogger"};
            }
            for (String tag : sp) {
                this.tags.add(tag);
            }
        }
    }

    private void resetLogDir() {
        if (hidden) {
            // Unlike initLogDir, this path never considers external storage.
            logDir = context.getFilesDir().getAbsolutePath() + File.separator + "log";
            isWritableDir(logDir);
        } else {
        	initLogDir();
        }
    }

    private int readLevel(Properties prop, File sp) {
        int level;
        try {
            // The value has no range check: 3 keeps only W and E, and 5 or more drops every record
            // under level filtering. A missing or non-numeric value becomes 1 and is written back.
            level = Integer.valueOf(prop.getProperty("log_level_type"));
        } catch (Exception e) {
            e.printStackTrace();
            level = 1;
            prop.setProperty("log_level_type", "1");
            try {
                storeProperties(prop, sp);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return level;
    }

    private long readFileSize(Properties prop, File sp) {
        long fileSize = getDefaultFileSize();
        try {
            fileSize = Long.valueOf(prop.getProperty("log_file_size"));
            // Values under 1000 bytes, such as 500, are replaced by the 2097152-byte default and
            // written back; a missing or non-numeric value gets the same default.
            if (fileSize < 1000) {
                fileSize = getDefaultFileSize();
                prop.setProperty("log_file_size", String.valueOf(fileSize));
                storeProperties(prop, sp);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            fileSize = getDefaultFileSize();
            prop.setProperty("log_file_size","" + fileSize);
            try {
                storeProperties(prop, sp);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    private int readFileNumber(Properties prop, File sp) {
        int fileNumber = 50;
        try {
            fileNumber = Integer.valueOf(prop.getProperty("log_file_number"));
            // Counts below 1 are replaced by 50 and written back, and so is a missing or
            // non-numeric value.
            if (fileNumber < 1) {
                fileNumber = 50;
                prop.setProperty("log_file_number", "" + fileNumber);
                storeProperties(prop, sp);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            fileNumber = 50;
            prop.setProperty("log_file_number", "" + fileNumber);
            try {
                storeProperties(prop, sp);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileNumber;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getErrorLogName() {
        return "error.log";
    }

    public int getMaxTagLength() {
        return 23;
    }

    public long getFlushInterval() {
        return 3600;
    }

    public long getDefaultFileSize() {
        // 2 MiB, which is 2097152 bytes.
        return 2 * 1024 * 1024;
    }

    /**
     * Hour of the day of the daily log upload.
     */
    public int getTenOclockHour() {
        return 10;
    }

    /**
     * Least time between two log uploads, in seconds.
     */
    public long getUploadInterval() {
        return 4 * 3600;
    }

    /**
     * Size at which the backup of the error log is started again.
     */
    public long getMaxErrorBackupSize() {
        return 1024 * 1024;
    }

    /**
     * Whether the log file being written is uploaded too.
     */
    public boolean isUploadCurrentLog() {
        return false;
    }

    /**
     * Whether a log upload is under way (set when one is asked for, cleared when it is done).
     */
    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    /**
     * Whether the error log has been reported.
     */
    public void setErrorLogUploaded(boolean errorLogUploaded) {
        this.errorLogUploaded = errorLogUploaded;
    }

    /**
     * Writes out what the loggers still hold.
     */
    public void flush() {
        // Iterates over a copy from getLoggers, so loggers added or removed in the meantime do not
        // affect the loop.
        for (Logger logger : getLoggers()) {
            if (logger instanceof AsyncLogger) {
                ((AsyncLogger) logger).flush();
            }
        }
    }

    private boolean uploading;

    private boolean errorLogUploaded;
}
