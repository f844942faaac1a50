/*
 * Declares the client contract: init with a Context, register listeners for status, push messages,
 * device data and events, then log in, send, query and disconnect. Asynchronous results arrive
 * through ResultCallback, while the send methods report failure by throwing.
 */
package com.cydalin.spotmau.coredev.gpb.api;

import android.content.Context;

import com.cydalin.spotmau.coredev.gpb.bean.PushMessage;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo2;
import com.cydalin.spotmau.coredev.gpb.bean.device.DeviceItem2;

import java.util.ArrayList;
import java.util.List;

public interface GpbApi {
    void init(Context context);

    public interface StatusListener {
        void onStatus(String type, int status);
    }
    void setStatusListener(StatusListener listener);

    public interface MessageListener {
        void onMessage(PushMessage message);
    }
    void setMessageListener(MessageListener listener);

    public interface DataListener {
        void onData(byte[] data, String devKey);
    }

    void setDataListener(DataListener listener);

    public interface EventListener {
        void onDevicesChanged(ArrayList<String> devKeys, int status, boolean extinfoMask);

        void onEvent(String type, String action, String data);
    }

    void setEventListener(EventListener listener);


    /**
     * Delivers the result together with an error code and message; this interface does not fix
     * which values mean success.
     */
    public interface ResultCallback<T> {
        void onResult(T result, int err,String msg);
    }

    /**
     * Addresses sender and receiver each by name plus EndPointType, and passes the pipe flag and
     * raw bytes through as given.
     */
    void sendMessage(String sendName, EndPointType srcType,
                     String destName, EndPointType destType,
                     boolean pipe, byte[] msg) throws Exception;

    void login(String email, String pwd, String region, int day, ResultCallback<UserInfo2> callback);

    void sendData(String devName, boolean pipe, byte[] data) throws Exception;
    void queryList(List<String> devlist, ResultCallback<List<DeviceItem2>> callback);

    void sendRaw(byte[] data) throws Exception;

    void disconnect();

    public void removeMessageListener(MessageListener listener);

    boolean isConnected();

    boolean isLoggedIn();

    UserInfo getSession();
}
