/*
 * Static entry point for logging. init creates one shared LoggerConfig, which must then load its
 * settings and register loggers before any level method runs. Each level method builds the
 * message, in some cases prefixed with the caller's location. dispatch drops it by level or tag
 * according to the config, then passes it to every registered logger in list order and flushes
 * each one right after.
 */
package com.cydalin.common.log;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public final class Logs {
    /**
     * 为true时不输出调用位置信息，{@link #getCallerLocation()}
     */
    private static boolean locationDisabled = !AsyncLogger.class.getName().contains("StreamLog");

    // ///////////////////////////////////////////////////////////

    private Logs() {
    }

    // ///////////////////////////////////////////////////////////

    static LoggerConfig config;

    /**
     * Copy-on-write means dispatch iterates over a snapshot, so other threads can add or remove
     * loggers during a call without causing a ConcurrentModificationException.
     */
    static final CopyOnWriteArrayList<Logger> loggers = new CopyOnWriteArrayList<Logger>();

    // ///////////////////////////////////////////////////////////

    /**
     * 获取日志配置
     */
    public static LoggerConfig getConfig() {
        return config;
    }

    /**
     * 日志系统初始化，需要在{@link Context}成功获取之后进行初始化
     * 请于其他日志功能操作之前调用此方法，否则会抛出空指针异常
     *
     * @see LoggerConfig#loadConfig()
     */
    public static LoggerConfig init(Context context) {
        // Only the first call creates the config; later calls return it and ignore their context.
        if (config == null) {
            config = new LoggerConfig(context);
        }
        return config;
    }

// ///////////////////////////////////////////////////////////

    public static void verbose(String tag, String info) {
        dispatch(0, tag, info);
    }

    public static void verbose(String info) {
        dispatch(0, "SpLogger", info);
    }

    public static void debug(String tag, String info) {
        // The tagged overload adds the caller location prefix, while debug(info) does not.
        dispatch(1, tag, getCallerLocation() + "-----" + info);
    }

    public static void debug(String info) {
        dispatch(1, "SpLogger", info);
    }

    public static void info(String tag, String info) {
    	dispatch(2, tag, info);
    }

    public static void info(String info) {
    	dispatch(2, "SpLogger", info);
    }

    public static void error(String tag, String error) {
        dispatch(4, tag, getCallerLocation() + "-----" + error);
    }

    public static void error(String error) {
        dispatch(4, "SpLogger", getCallerLocation() + "-----" + error);
    }

    public static void error(String tag, String error, Throwable e) {
        // Only e.toString() is kept, which is the class name and message but not the stack trace.
        dispatch(4, tag, getCallerLocation() + "-----" + error + "-----Throwable------" + e.toString());
    }

// ///////////////////////////////////////////////////////////

    public static void warn(String tag, String warn) {
        dispatch(3, tag, warn);
    }

    public static void warn(Throwable e) {
    	dispatch(3, "SpLogger", getCallerLocation() + "---Throwable---" + e.toString());
    }

// ///////////////////////////////////////////////////////////

    public static void debugTagged(String tag, String info) {
        // Writes only for tags in the extra tag list, and even then the record still passes
        // through the usual level or tag filter.
        if (config.hasExtraTag(tag)) {
            debug(tag, info);
        }
    }

// ///////////////////////////////////////////////////////////

    static synchronized void addLogger(Logger logger) {
        // Duplicates are checked in LoggerConfig.addLogger, not here.
        loggers.add(logger);
    }

    static synchronized void removeLogger(Logger logger) {
        loggers.remove(logger);
    }

    static boolean hasLogger(Logger logger) {
        return loggers.contains(logger);
    }

// ///////////////////////////////////////////////////////////

    /**
     * 获取调用栈信息
     */
    public static String getCallerLocation() {
        // The flag is true whenever AsyncLogger's runtime class name lacks "StreamLog"; debug and
        // error messages then begin with just "-----".
        if (locationDisabled) {
            return "";
        }

        // Frames are scanned from the top. Native frames, the Thread frame of getStackTrace and
        // all Logs frames are skipped, so the first remaining frame is the code that called Logs,
        // giving a result such as at(Foo.java:42).
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        if (traces == null) {
            return null;
        }
        for (StackTraceElement it : traces) {
            if (!it.isNativeMethod() && !it.getClassName().equals(Thread.class.getName()) && !it.getClassName().equals(Logs.class.getName())) {
                return "at(" + it.getFileName() + ":" + it.getLineNumber() + ")";
            }
        }
        return null;
    }

// ---------------------------------------------------------
// details
// ---------------------------------------------------------

    // level: 0=V, 1=D, 2=I, 3=W, 4=E (see LoggerConfig.levelNames)
    private static void dispatch(int level, String tag, String info) {

        // Example: with filter "level" and config.level 1, verbose (0) is dropped and debug (1)
        // passes. Under any other filter the level is ignored, and only a tag match drops a
        // record.
        if (config.filter.equals("level")) {
            if (config.level > level) {
                return;
            }
        } else if (isTagFiltered(tag)) {
        	return;
        }
        // Levels outside 0 to 4 can pass the filter but reach default, so they are written
        // nowhere.
        switch (level) {
            case 0:
                for (Logger it : loggers) {
                    it.verbose(tag, info);
                    // flush follows each record; none of the loggers in this package buffer
                    // anything there.
                    it.flush();
                }
                break;
            case 1:
                for (Logger it : loggers) {
                    it.debug(tag, info);
                    it.flush();
                }
                break;
            case 2:
                for (Logger it : loggers) {
                    it.info(tag, info);
                    it.flush();
                }
                break;
            case 3:
                for (Logger it : loggers) {
                    it.warn(tag, info);
                    it.flush();
                }
                break;
            case 4:
                for (Logger it : loggers) {
                    it.error(tag, info);
                    it.flush();
                }
                break;
            default:
                break;
        }
    }

    private static boolean isTagFiltered(String tag) {
        boolean contain = false;
        for (String val : config.tags) {
            // The match ignores case, so a listed "net" also drops the tag "NET".
            if (val.equalsIgnoreCase(tag)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

}
