/*
 * Request body for recommended ads: channel, ad count and image size. Through ReqPayload's
 * newResPayload it is paired with the response type that parses the reply.
 */
package com.cydalin.business.advert.bean;

import com.cydalin.common.json.JsonResult;
import com.cydalin.common.json.ReqPayload;

//get-recommend-ad请求数据结构
public class GetRecommendAdReq extends ReqPayload {
    public static final String TAG = "b";

    private String channel; //渠道
    private int nums = 1; //请求广告数量，默认1
    private int width; //广告图片宽
    private int height; //广告图片高

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    /**
     * width and height have setters only; in the shown code they are read back only by toString.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "GetRecommendAdReq{" +
                "channel='" + channel + '\'' +
                ", nums=" + nums +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    /**
     * Each call creates a fresh GetRecommendAdRes, so one response object is never shared between
     * requests.
     */
    @Override
    public JsonResult newResPayload() {
        return new GetRecommendAdRes();
    }
}
