/*
 * Detects repeated failures of device commands and slow logins, raising each as an explicit
 * broadcast to a fault receiver in the app's own package, and also posts fault reports to the
 * server. Only failures whose URL contains a command keyword are kept, per device id, in a short
 * list stamped with elapsedRealtime. Login timing needs a notifyStatus(0) call followed by
 * notifyStatus(1), sharing loginStartTime. Callers reach the class through the getInstance
 * singleton, so the history and the login timer persist between calls.
 */
package com.cydalin.spotmau.Log;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.Log.model.FaultReport;
import com.cydalin.spotmau.Log.model.LogRecord;
import com.cydalin.spotmau.Log.upload.LogApi;
import com.cydalin.spotmau.Log.upload.LogUploader;
import com.cydalin.spotmau.main.AppContext;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 故障上报
 */
public class FaultReportManager implements LogUploader {
    /**
     * Maps a device id to its latest matched command failures, oldest first; after each
     * recordError call a list holds at most two entries.
     */
    private Map<String, LinkedList<LogRecord>> faultRecords = new HashMap<>();
    /**
     * Elapsed-realtime millis when a login began, or 0 when no login is being timed.
     */
    private long loginStartTime;

    private static class SingletonHolder {
        private static final FaultReportManager INSTANCE = new FaultReportManager();
    }

    public static FaultReportManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 统计命令类型
     */
    private static final String[] COMMAND_KEYWORDS = {
        "switch",
        "reboot",
        "diagnose",
        "firm_up",
        "get_runlog",
        "set/attr",
        "reset_dev",
        "reset",
        "dev/ats",
        "dev/cgs",
        "dev/ops",
        "v4/ontf",
        "dev/cgs/ulfs",
        "ops/nifp",
        "get_videos",
        "del_videos",
        "enable_video",
        "disable_video",
        "set_flip",
        "capt_img",
        "capt_video",
        "stop_capt_video",
        "format_sd",
        "standby",
        "restart",
        "turn_on_light",
        "turn_off_light",
        "sync_voice",
        "play_voice",
        "stop_audio_rtaudio",
        "del_visitor_records",
        "unlocking",
        "set_voice",
        "always_open",
        "remote_unlock",
        "threat_pwd",
        "add_user",
        "modify_user",
        "del_user",
        "set_mode",
        "del_user_pwd",
        "del_user_fp",
        "del_user_card",
        "add_user_fp",
        "add_user_card",
        "add_fp_user",
        "add_card_user",
        "cancel_input",
        "lock_picked_alarm",
        "cancel_add_cert",
        "ctrl/closing"
    };

    /**
     * A failure counts only when url matches a keyword and dst is non-empty. With two failures
     * stored, a third arriving within 300000 ms (5000*60) of the newer one clears the list and
     * broadcasts CMD_FAULT; otherwise it is appended and the oldest dropped. Example: failures at
     * 0 and 100000 ms, then one at 350000 ms gives a gap of 250000 and sends a report; at 500000
     * ms the gap of 400000 is too long and the list becomes [100000, 500000].
     */
    @Override
    public void recordError(String dst, int errCode, String url) {
        Logs.debug("FaultReportManager", "start deal cmd fault:" + dst + "#" + errCode + "#" + url);
        if (!isMatchedCommand(url)) return;
        Logs.debug("FaultReportManager", "cmd is match:" + url);
        LogRecord logRecord = new LogRecord();
        logRecord.setDevId(dst);
        logRecord.setErrorCode(errCode);
        logRecord.setUri(url);
        logRecord.setCtime(SystemClock.elapsedRealtime());

        if (!TextUtils.isEmpty(dst)) {
            LinkedList<LogRecord> faults = faultRecords.get(dst);
            if (faults == null) {
                faults = new LinkedList<>();
            }
            if (faults.size() >= 2) {
                LogRecord tail = faults.getLast();
                // 与上一条命令故障时间间隔不超过5分钟, 上报故障
                if (tail != null && (logRecord.getCtime() - tail.getCtime() <= 5000 * 60)) {
                    faults.clear();
                    Intent intent = new Intent("com.yw.ywsmart.receiver.CMD_FAULT");
                    sendFaultBroadcast(intent);
                } else {
                    faults.add(logRecord);
                    faults.removeFirst();
                }
            } else {
                faults.add(logRecord);
            }
            // Writing the list back also registers a list newly created for a device seen for the
            // first time.
            faultRecords.put(dst, faults);
        }
    }

    /**
     * 关键词匹配
     */
    private boolean isMatchedCommand(String url) {
        // A plain substring test, so a URL containing a short keyword such as "reset" anywhere
        // matches; null or empty URLs never match.
        if (!TextUtils.isEmpty(url)) {
            for (String item : COMMAND_KEYWORDS) {
                if (url.contains(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Status 0 starts the timer and 1 ends it; other values do nothing. A login of 20000 ms or
     * more sends LOGIN_FAULT: a start at 1000 and an end at 25000 give 24000 ms and a report. An
     * end with no start is ignored, and a second 0 restarts the timer.
     */
    @Override
    public void notifyStatus(int status) {
        if (status == 0) {
            loginStartTime = SystemClock.elapsedRealtime();
            Logs.debug("FaultReportManager", "report login start:" + loginStartTime);
        } else if (status == 1) {  //登录结束
            if (loginStartTime == 0) return;
            long now = SystemClock.elapsedRealtime();
            if (now - loginStartTime >= 20 * 1000) {
                Logs.debug("FaultReportManager", "send login fault report");
                sendFaultBroadcast(new Intent("com.yw.ywsmart.receiver.LOGIN_FAULT"));
            }
            Logs.debug("FaultReportManager", "report login end duration:" + (now - loginStartTime));
            loginStartTime = 0;
        }
    }

    /**
     * The callback gets the response body's status, or the HTTP code when there is no body, with
     * true only for 200; network failures are turned into a code by HttpHelper.toErrorCode.
     */
    @Override
    public void uploadReport(final FaultReport faultReport, final ResultCallback<Boolean> callback) {
        LogApi logApi = ApiServiceFactory.createServiceV4(LogApi.class, new ApiConfig.Builder().ocsApi().https(true).build());
        logApi.reportFault(faultReport).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                int resultCode;
                if (response.body() != null) {
                    resultCode = response.body().status;
                } else {
                    resultCode = response.code();
                }
                if (callback != null) {
                    callback.onResultCallback(resultCode, 200 == resultCode);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.toErrorCode(t), false);
                }
            }
        });
    }

    private void sendFaultBroadcast(Intent intent) {
        Context context = AppContext.getInstance().getAppContext();
        // The explicit component means only that receiver class in this package gets the
        // broadcast.
        intent.setComponent(new ComponentName(context.getPackageName(), "com.cydalin.ui.entrance.broadcast.FaultReportReceiver"));
        context.sendBroadcast(intent);
    }
}
