/*
 * Turns push payloads from the Gpb client into message lists for MessageMaster. Both callbacks
 * read each payload's "t" field. "ntc" payloads become SMessage system notices, and anything else
 * becomes a CMessage custom message. Each kind goes to its own MessageMaster method along with
 * FamilyManager.getId() and the current session's user id. Live pushes arrive one at a time, while
 * the batch callback collects many strings, marks the notices offline and forwards at most two
 * lists.
 */
package com.cydalin.main.push;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydalin.common.log.Logs;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.bean.CMessage;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.coredev.gpb.GpbClient;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi.EventListener;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageListener implements EventListener {

    private MessageMaster smessageManager;

    public PushMessageListener() {
        smessageManager = MessageMaster.Companion.getInstance();
    }

    /**
     * 收到推送消息回调
     */
    @Override
    public void onEvent(String msgData, String from, String to) {
        Logs.debug("PushMessageListener", "on push message received #msgData:" + msgData + ",threadId:" + Thread.currentThread().getId());
        // A payload without a readable "t" gets "ctm" here, so it falls to the custom branch.
        String msgType = parseMessageType(msgData);
        int userInfo = getUserId();
        if ("ntc".equals(msgType)) {// 普通系统消息
            SMessage message = new Gson().fromJson(msgData, SMessage.class);
            ArrayList<SMessage> msgList = new ArrayList<>();
            msgList.add(message);
            smessageManager.onReceivePushMessage(FamilyManager.getId(), userInfo, msgList);
        } else { // 自定义消息
            CMessage message = new Gson().fromJson(msgData, CMessage.class);
            ArrayList<CMessage> msgList = new ArrayList<>();
            msgList.add(message);
            smessageManager.onReceiveCustomMessage(FamilyManager.getId(), userInfo, msgList);
        }
    }

    /**
     * 收到离线消息回调
     */
    @Override
    public void onDevicesChanged(ArrayList<String> data, int reason, boolean realtime) {
        // Null or empty batches return early; the size checks below also keep empty lists away
        // from MessageMaster.
        if(data==null || data.size()<=0){
            return;
        }
        ArrayList<SMessage> messages = new ArrayList<>();
        ArrayList<CMessage> customMessages = new ArrayList<>();
        // One try covers the whole loop: if a payload fails to parse, messages collected before it
        // are still delivered below and the remaining payloads are skipped.
        try{
            for(String msgData: data){
                String msgType = parseMessageType(msgData);
                if("ntc".equals(msgType)){
                    SMessage message = new Gson().fromJson(msgData, SMessage.class);
                    message.setOffline(true); //标记离线消息
                    messages.add(message);
                } else {
                    CMessage message = new Gson().fromJson(msgData, CMessage.class);
                    customMessages.add(message);
                }
            }
        } catch (Exception e){
            Logs.error("PushMessageListener", "receive offline message error=" + e);
        }
        // The user id is read once per batch, after parsing, and both deliveries share it.
        int userInfo = getUserId();
        if(messages.size() >0){
            smessageManager.onReceivePushMessage(FamilyManager.getId(), userInfo, messages);
        }
        if(customMessages.size()>0){
            smessageManager.onReceiveCustomMessage(FamilyManager.getId(), userInfo, customMessages);
        }
    }

    /**
     * 获取当前登录用户的 id
     * @return 用户 id，获取失败时返回 -1
     */
    private int getUserId(){
        // Falls back to -1 when there is no session, the id is empty, or it is not an int, for
        // example "12a" or anything above 2147483647.
        UserInfo userInfo = GpbClient.getInstance().getSession();
        if(userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())){
            try {
                return Integer.valueOf(userInfo.getUserId());
            } catch (Exception e){
                Logs.debug("PushMessageListener", e.toString());
            }
        }
        return -1;
    }

    /**
     * 解析消息类型，解析失败时返回 "ctm"
     *
     * @param msgData 消息内容
     */
    private String parseMessageType(String msgData){
        try {
            JSONObject json = new JSONObject(msgData);
            // getString throws JSONException for a missing key as well as for invalid JSON, so
            // both cases end in the "ctm" fallback.
            return json.getString("t");
        }catch (JSONException e){
            Logs.error("PushMessageListener", e.getMessage());
        }
        return "ctm";
    }
}
