package com.cydalin.spotmau.dev.led.payload;

import com.cydalin.common.json.JsonResult;

/**
 * Led灯状态
 */
public class LedLightStatusPayload extends JsonResult {

    /**
     * White_* fields hold white-light values; hue_* and strm_* hold colour-light values, as
     * grouped below.
     */
    public int status;
    public int signal;//信号强度
    public int ct_min;//白灯色温范围
    public int ct_max;
    public int mode;
    //白灯参数
    public int white_bris;//白灯亮度
    public int white_ct;//色温数值
    //彩灯参数
    public int hue_h;//色相
    public int hue_bris;//彩灯亮度
    public int strm_hue;//渐变色相变化范围
    public int strm_dirt;//渐变方向
    public int strm_time;//渐变时间
    public String dep_app_ver;//对应设备版本
}
