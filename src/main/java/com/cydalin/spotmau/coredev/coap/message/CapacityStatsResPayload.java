/*
 * Reply body reporting storage capacity in MB, along with counts of stored videos, captured images
 * and videos, and alarm media.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;

/**
 * Every field is an int that starts at 0 until assigned.
 */
public class CapacityStatsResPayload extends JsonResult {

    /**
     * 总容量，单位MB
     */
    public int total_cap;

    /**
     * 已用容量，单位MB
     */
    public int used_cap;

    /**
     * 视频总张数
     */
    public int video_amt;

    /**
     * 图片抓拍总张数
     */
    public int capt_img_amt;

    /**
     * 图片抓拍AI变更总张数
     */
    public int scene_capt_img_amt;

    /**
     * 视频抓拍总张数
     */
    public int capt_video_amt;

    /**
     * 视频抓拍AI变更总张数
     */
    public int scene_capt_video_amt;

    /**
     * 报警图总数
     */
    public int alert_pic_amt;

    /**
     * 报警视频总张数
     */
    public int alert_video_amt;
}
