package com.cydalin.spotmau.coredev.devmgr.interfaces;

import java.util.List;

/**
 * 实现这个接口的类说明支持查询请求.
 */
public interface Querying {

    /**
     * HeartbeatMonitor.recordError maps error codes from 1000 to 2000 to ErrNetwork and any other
     * code to ErrOthers. Success is the state after a reset.
     */
    enum QueryResultType {
        Success, ErrNetwork, ErrDev, ErrOthers
    }

    /**
     * 查询监听器,通知状态结果给外面
     */
    interface QueryListener {

        /**
         * 设备状态查询后的正常返回.
         *
         * @param onLine  当前查询到的在线列表
         * @param offLine 当前查询到的离线列表.
         * @param isEnd   当前批次数据是否结束.true :end.
         */
        void onQueryResult(List<String> onLine,
                           List<String> offLine,
                           boolean isEnd);

        /**
         * 设备状态查询后的报错.
         *
         * @param devIds  当前查询失败的设备列表
         * @param errCode 报错代码
         * @param isEnd   当前批次数据是否结束
         */
        void onQueryError(List<String> devIds,
                          int errCode,
                          boolean isEnd);
    }

    /**
     * 停止查询.
     */
    void cancelQuery();
}
