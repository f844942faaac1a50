/*
 * Heartbeat loop driven by alarm broadcasts. Each alarm hands sendHeartbeat to GpbLibManager's
 * executor. That builds a heartbeat from the user and session ids and sends it with a 10 second
 * timeout. A 200 result resets failCount and arms the next alarm a minute out. Any other outcome
 * goes to handleFailure, which retries after 6 seconds up to two times and then reports a
 * disconnect.
 */
package com.cydalin.spotmau.coredev.gpb.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.log.Logs;
import com.cydalin.core.gpb.jni.PbHeartbeat;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.core.gpb.jni.ProtobufException;
import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi.ResultCallback;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo;
import com.cydalin.spotmau.coredev.gpb.communitcation.config.RequestConfig;

public class AlarmHeartReceiver extends BroadcastReceiver {

    /**
     * Static, so the count of consecutive failures outlives each receiver instance; reset to 0 on
     * success and after a reported disconnect.
     */
    private static int failCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Moves the network work off onReceive, which runs on the main thread.
        GpbLibManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                sendHeartbeat();
            }
        });
    }

    private void sendHeartbeat() {
        // 以下为alarm回调，通知引用发送心跳
        GpbMessage msg = new GpbMessage("ezAppApp.HeartBeat");
        UserInfo info = GpbLibManager.getInstance().getUserInfo();
        if (info != null) {
            // 拼heartbeat 包，user id、session id
            PbHeartbeat content = new PbHeartbeat();
            // The session id comes from the freshly created heartbeat message.
            content.session_id = msg.getSessionId();
            content.user_id = info.getUserId();
            byte[] data = null;
            try {
                data = ProtobufCodec.encodeMessage(content);
            } catch (ProtobufException e) {
                Logs.debug("gpb#AlarmHeartReceiver", "#Heart# err="+e);
                handleFailure();
                return;
            }
            Logs.debug("gpb#AlarmHeartReceiver", "#Heart# send heartBeat:" + content.toString());

            msg.setGpbData(data);
            RequestConfig config = new RequestConfig.RequestConfigBuilder()
                    .timeout(10 * 1000L)
                    .build();

            GpbLibManager.getInstance().sendMessageWithCallback(msg, config, new ResultCallback<GpbMessage>() {
                @Override
                public void onResult(GpbMessage message, int status, String desc) {
                    Logs.debug("gpb#AlarmHeartReceiver", "#Heart# receiver heartBeat callback status:" + status);
                    if (status != 200) {
                        // retry
                        handleFailure();
                    } else {
                        scheduleNextHeartbeat();
                    }
                }
            });
        } else {
            handleFailure();
        }
    }

    private void handleFailure() {
        // Worked sequence: the first two failures raise failCount to 1 and 2 and retry in 6 s. The
        // third finds 2, calls handleDisconnect and resets the count to 0, with no new alarm
        // armed.
        if (failCount < 2){
            failCount++;
            AlarmHeartTask.getInstance().startAlarm(6*1000);
        }else {
            Logs.error("gpb#AlarmHeartReceiver", "#Heart# heart fail!!!");
            GpbLibManager.getInstance().handleDisconnect();
            failCount = 0;
        }
    }

    private void scheduleNextHeartbeat() {
        // 一分钟发送一次
        failCount = 0;
        // Each alarm fires once, so without this rearm the heartbeat loop stops.
        AlarmHeartTask.getInstance().startAlarm(60 * 1000);
    }
}
