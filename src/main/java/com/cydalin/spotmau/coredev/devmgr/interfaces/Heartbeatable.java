package com.cydalin.spotmau.coredev.devmgr.interfaces;

/**
 * 实现这个接口的类为支持心跳.
 */
public interface Heartbeatable {
    /**
     * 发送一个心跳请求给设备.
     */
    void sendHeartbeat();

    /**
     * 心跳状态返回的回调接口.
     */
    interface HeartbeatCallback {

        /**
         * 心跳回调成功
         *
         * @param devId 回调的设备id
         */
        void onHeartbeatSuccess(String devId);

        /**
         * 心跳回调失败
         *
         * @param devId   回调的设备id
         * @param errCode 错误码
         * @param finish  当前心跳调用是否结束
         */
        void onHeartbeatError(String devId, int errCode, boolean finish);
    }
}
