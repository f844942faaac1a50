/*
 * Request body for creating a cloud storage order. The user token is read from TokenUtils as the
 * object is built, and from defaults to "app". newResPayload names CloudStoreAddOrderResp as the
 * response type.
 */
package com.cydalin.business.cloudstore.model;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.user.utils.TokenUtils;

import java.util.List;

/**
 * 创建云存储套餐订单
 */

public class CloudStoreAddOrderReq extends JsonRequest {
    /**
     * This field initializer runs once at construction, so a token change after the request is
     * built is not picked up.
     */
    public String user_token = TokenUtils.getUserToken();
    public List<CloudStoreCommodity> commodity;
    public String customer_nickname;
    public String from = "app";

    public List<String> devices;

    @Override
    public JsonResult newResPayload() {
        return new CloudStoreAddOrderResp();
    }

    @Override
    public String toString() {
        return "CloudStoreAddOrderReq{" +
                "user_token='" + user_token + '\'' +
                ", commodity=" + commodity +
                ", customer_nickname='" + customer_nickname + '\'' +
                ", from='" + from + '\'' +
                ", devices=" + devices +
                '}';
    }
}
