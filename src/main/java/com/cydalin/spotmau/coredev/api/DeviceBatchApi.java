package com.cydalin.spotmau.coredev.api;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.coap.message.BatchSubscribeReq;
import com.cydalin.spotmau.coredev.hal.AdapterType;

import java.util.List;
import java.util.Map;

/*
    批处理
 */
public interface DeviceBatchApi {
    /**
     * 批量发送订阅，见{@link BatchSubscribeReq}
     */
     void batchSubscribe(AdapterType type,BatchSubscribeReq req, ResultCallback<List<String>> callback);

    /**
     * 查询实时状态
     */
   void batchQueryRealTimeStatus(AdapterType type, List<String> cids, ResultCallback<Map<String, String>> callback);
}
