/*
 * Gathers every callback a device data source can raise into one listener type that DeviceMonitor
 * holds. These cover request results, incoming, outgoing, dropped and failed packets, query
 * results, heartbeat results and subscription status. It also nests narrower listener interfaces
 * for outward notifications. DeviceEventListener combines five of them, so one object can receive
 * connection state, pushed packets, responses, attribute changes and status changes.
 */
package com.cydalin.spotmau.coredev.devmgr.interfaces;

import com.cydalin.spotmau.coredev.coap.interfaces.CoapCallbacks;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketDropListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketErrorListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketInListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketOutListener;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

import java.util.List;

/**
 * 设备状态事件集合回调接口.通过这个接口回调设备具体状态.
 */
public interface DeviceEvents extends CoapCallbacks.ResultCallback,
        PacketInListener, PacketOutListener,
        PacketDropListener, PacketErrorListener,
        Querying.QueryListener, Heartbeatable.HeartbeatCallback,
        DeviceSource.StatusCallback {

    interface DeviceEventListener extends StateListener, PacketListener, ResponseListener, AttributeListener,
            StatusListener {

    }

    /**
     * checkMode carries the Querying.QueryResultType of the check that produced the new state,
     * letting receivers tell network failures from other errors.
     */
    interface StateListener {
        /**
         * 设备连接状态给外部通知的接口.
         *
         * @param state     当前状态
         * @param why       状态产生的原因.
         * @param checkMode 检查的模式.见 QueryResultType
         */
        void onStateChanged(DeviceMonitor mc, DeviceConnectState state, String why, Querying.QueryResultType checkMode);
    }

    interface PacketListener {
        /**
         * 主动上报数据
         *
         * @param msg
         */
        void onPacket(CoapMessage msg);
    }

    interface ResponseListener {
        /**
         * 设备返回数据
         *
         * @param msg
         */
        void onResponse(DeviceMonitor mc, CoapMessage msg);
    }

    interface AttributeListener {

        /**
         * 状态刷新
         *
         * @param keyList
         */
        void onAttributeChanged(DeviceMonitor mc, List<String> keyList);
    }

    /**
     * 设备属性变化.
     */
    interface StatusListener {

        /**
         * 状态刷新
         *
         * @param keyList
         */
        void onStatusChanged(DeviceMonitor mc, String strStatusJson, List<String> keyList);
    }


}
