/*
 * Response payload for recommended ads, holding the status code, message and banner list;
 * GetRecommendAdReq.newResPayload creates it.
 */
package com.cydalin.business.advert.bean;

import com.cydalin.common.json.ResPayload;

import java.util.List;

/**
 * get-recommend-ad返回数据结构
 */
public class GetRecommendAdRes extends ResPayload {
    public static final String TAG = "c";

    public int status;
    public String msg;

    public List<Banner> result;

    @Override
    public String toString() {
        return "GetRecommendAdRes{" +
                "status='" + status + '\'' +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                '}';
    }
}
