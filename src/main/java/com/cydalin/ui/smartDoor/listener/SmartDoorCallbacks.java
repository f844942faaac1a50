package com.cydalin.ui.smartDoor.listener;

/**
 * 智能门锁相关回调接口
 */

public interface SmartDoorCallbacks {

    /**
     * Nested listener carrying a result object together with a numeric return code.
     */
    interface ResultListener {
        /**
         *
         * @param data 结果数据
         * @param code  返回码
         */
        void onResult(Object data, int code);
    }
}
