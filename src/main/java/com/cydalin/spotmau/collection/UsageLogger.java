/*
 * Buffers usage events and key-value records as JSON lines in a private file and hands full files
 * to the upload path. Public calls validate their input, pack it into a Message Bundle and post it
 * to one background HandlerThread. As a result, file writes and the shared record count are
 * touched only on that thread, in posting order. The handler appends a line per record and rotates
 * the file after 64 lines. On a flush request it rotates only when shouldUpload allows. Rotation
 * renames the file and broadcasts to CollectionReceiver, which passes it to CollectionService.
 */
package com.cydalin.spotmau.collection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.collection.model.BehaviorRecord;
import com.cydalin.spotmau.collection.model.KeyValueRecord;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;

import java.io.File;
import java.util.Date;

/**
 * 用户操作行为数据
 */

public class UsageLogger {

    /**
     * Created lazily by ensureHandler and never replaced, so every message goes to the same
     * looper.
     */
    private static Handler handler;
    /**
     * Number of lines in the current log file; loaded from AppSettings by MSG_INIT, changed only
     * on the handler thread and saved back after each change.
     */
    private static int count;

    /**
     * 上传用户操做行为。
     * @param category 事件类型。
     * @param action 行为动作。
     * @param label 行为的描述。
     * @param value 发生次数。
     * @param devId 事件发生时的设备ID。
     */
    public static void uploadBehaviorEvent(String category, String action, String label, int value, String devId) {
        Logs.debug("Collection", "upload usage event ca:" + category
                + "###ac:" + action + "###la:" + label + "###va:" + value + "###devId:" + devId);
        enqueueEvent("app_behavior", category, action, label, value, devId);
    }

    /**
     * 记录一条系统的key-value信息
     * @param key key
     * @param value value。
     */
    public static void logSystemKeyValue(String key, String value) {
        enqueueKeyValue("system", key, value);
    }

    //----------- internal--------------

    private static final int MSG_KV = 1;
    private static final int MSG_EVENT = 2;
    private static final int MSG_INIT = 0;
    private static final int MSG_UPLOAD = 3;

    /**
     * Throws NullPointerException if category, action or label is null. An empty or null devId is
     * left out of the bundle, so the record's device_id becomes null.
     */
    public static void enqueueEvent(String type, String category, String action, String label, int value, String devId) {
        if (category == null || action == null || label == null) {
            throw new NullPointerException("category, action and label cannot be null!");
        }
        ensureHandler();
        Message msg = Message.obtain();
        msg.what = MSG_EVENT;
        Bundle bd = new Bundle();
        bd.putString("ex_us_cat", category);
        bd.putString("ex_us_type", type);
        bd.putString("ex_us_evt_ac", action);
        bd.putString("ex_us_evt_lb", label);
        if (devId != null && !devId.isEmpty()) {
            bd.putString("ex_us_did", devId);
        }
        bd.putInt("ex_us_evt_v", value);
        msg.setData(bd);
        handler.sendMessage(msg);
    }

    /**
     * A null type or key throws, and an empty one drops the record silently. An empty value is
     * omitted, so buildKvJson writes "" for it.
     */
    public static void enqueueKeyValue(String type, String key, String value) {
        if (type == null || key == null) {
            throw new NullPointerException("type and key cannot be null!");
        }
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(type)) return;
        ensureHandler();
        Message msg = Message.obtain();
        msg.what = MSG_KV;
        Bundle bd = new Bundle();
        bd.putString("ex_us_type", type);
        bd.putString("ex_us_kv_k", key);
        if (!TextUtils.isEmpty(value))
            bd.putString("ex_us_kv_v", value);
        msg.setData(bd);
        handler.sendMessage(msg);
    }

    public static void flushRecords() {
        ensureHandler();
        handler.sendEmptyMessage(MSG_UPLOAD);
    }

    /**
     * Synchronized so that concurrent first callers create only one thread and handler.
     */
    private synchronized static void ensureHandler() {
        if (handler != null) return;

        HandlerThread hthread = new HandlerThread("spa_cla_u");
        hthread.start();

        handler = new Handler(hthread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Logs.verbose("Collection", "-[spaData]-- count:" + count);
                String app_id = AppContext.getInstance().getAppConfig().getAppId();
                String user_id = AppSettings.getInstance().getUserId();
                switch (msg.what) {
                    case MSG_INIT:
                        count = AppSettings.getInstance().getRecordCount();
                        break;

                    case MSG_EVENT:
                        // App id and user id are read fresh for each message; records that arrive
                        // while the user id is blank or the app id is empty are dropped, not
                        // queued.
                        if (!StringUtils.isBlank(user_id) && !TextUtils.isEmpty(app_id)) {
                            appendRecord(buildEventJson(msg, app_id, user_id));
                        }
                        break;

                    case MSG_KV:
                        if (!StringUtils.isBlank(user_id) && !TextUtils.isEmpty(app_id)) {
                            appendRecord(buildKvJson(msg, app_id, user_id));
                        }
                        break;

                    case MSG_UPLOAD:
                        Date day = AppSettings.getInstance().getLastUploadDate();
                        // Rotation resets the count and stamps the upload date, which starts a new
                        // 24-hour wait for the next flush.
                        if (shouldUpload(day, count)) {
                            rotateLogFile(AppContext.getInstance().getAppContext());
                            count = 0;
                            AppSettings.getInstance().setLastUploadDate(new Date());
                            AppSettings.getInstance().setRecordCount(count);
                        }
                        break;
                }
                return true;
            }
        });

        // Posted while the lock is still held, so it precedes every other message and the saved
        // count is loaded before any record is counted.
        handler.sendEmptyMessage(MSG_INIT);
    }

    /**
     * Blocks any upload within 24 hours of the last one; otherwise, or when no date is saved, it
     * requires more than 20 pending lines. Example: a last upload 30 hours ago with 25 lines gives
     * true, while 10 hours ago gives false.
     */
    private static boolean shouldUpload(Date day, int nc) {
        if (day == null) {
            return nc > 20 ? true : false;
        }

        Date now = new Date();
        long inv = now.getTime() - day.getTime();
        if (inv > 0 && inv <= 24 * 3600 * 1000) return false;
        return nc > 20 ? true : false;
    }

    /**
     * A line is counted only if the append succeeded. At 64 lines the file is rotated at once,
     * regardless of shouldUpload, and the count is saved after every append.
     */
    private static void appendRecord(String record) {
        Context ctx = AppContext.getInstance().getAppContext();
        String fileName = "spa_uData.log";

        if (FileUtils.appendToFile(ctx, fileName, record)) {
            count++;
            if (count >= 64) {
                rotateLogFile(ctx);
                count = 0;
                AppSettings.getInstance().setLastUploadDate(new Date());
            }

            AppSettings.getInstance().setRecordCount(count);
        }
    }

    /**
     * The previous upload file is removed first so the rename target is free. If the rename fails,
     * nothing is broadcast and the lines stay in the current log.
     */
    private static void rotateLogFile(Context ctx) {
        String ulFile = "spa_uData_ul.log";
        FileUtils.deleteFile(ctx, ulFile);

        File from = ctx.getFileStreamPath("spa_uData.log");
        File to = new File(ctx.getFilesDir(), ulFile);
        boolean start = from.renameTo(to);
        Logs.debug("Collection", "[spaData] start =" + start);
        if (start) {
            Intent intent = new Intent();
            // Android 8.0 and above do not deliver implicit broadcasts to manifest receivers, so
            // the component is named explicitly there.
            if(Build.VERSION.SDK_INT >= 26){
                intent.setComponent(new ComponentName(ctx.getPackageName(), "com.cydalin.spotmau.collection.CollectionReceiver"));
            }
            intent.setAction("com.cydalin.spotmau.collection.CollectionReceiver");
            // These extras select the upload branch in CollectionService and name the renamed file
            // under the app's files directory.
            intent.putExtra("ex_spa_type", 136);
            intent.putExtra("ex_spa_u_fdir", ctx.getFilesDir().getAbsolutePath());
            intent.putExtra("ex_spa_u_fno", ulFile);

            AppContext.getInstance().getAppContext().sendBroadcast(intent);
        }
    }

    /**
     * Builds one newline-terminated JSON line per event; a missing label and type default to empty
     * strings, and the value to 0.
     */
    private static String buildEventJson(Message msg, String app_id, String user_id) {
        Bundle fdata = msg.getData();
        String cat = fdata.getString("ex_us_cat");
        String act = fdata.getString("ex_us_evt_ac");
        String lbl = fdata.getString("ex_us_evt_lb", "");
        int value = fdata.getInt("ex_us_evt_v", 0);
        String type = fdata.getString("ex_us_type", "");

        BehaviorRecord record = new BehaviorRecord();
        record.uri = "event";
        record.type = type;
        record.ctime = DateUtils.getCurrentIso8601();
        record.app_id = app_id;
        record.user_id = user_id;
        record.device_id = fdata.getString("ex_us_did");

        record.category = cat;
        record.action = act;
        record.label = lbl;
        record.value = value;

        return record.toJson() + "\n";
    }

    /**
     * Same shape for key-value records, with key and value defaulting to empty strings.
     */
    private static String buildKvJson(Message msg, String app_id, String user_id) {
        Bundle fdata = msg.getData();

        String key = fdata.getString("ex_us_kv_k", "");
        String value = fdata.getString("ex_us_kv_v", "");
        String type = fdata.getString("ex_us_type", "");

        KeyValueRecord record = new KeyValueRecord();
        record.uri = "kv";
        record.type = type;
        record.ctime = DateUtils.getCurrentIso8601();
        record.app_id = app_id;
        record.user_id = user_id;

        record.key = key;
        record.value = value;

        return record.toJson() + "\n";
    }

}
