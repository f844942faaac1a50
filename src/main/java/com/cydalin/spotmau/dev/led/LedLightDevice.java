/*
 * Models an LED light. config reads the product's feature list to decide whether it is a white
 * light, and transformRealTimeStatus parses status JSON into LedLightStatusPayload. Each control
 * method builds one CoAP command from its arguments and passes it to sendCommand with the caller's
 * callback. isWhiteLight depends on config having run first; until then lightMode stays "NONE".
 */
package com.cydalin.spotmau.dev.led;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.dev.led.payload.LedLightStatusPayload;

import java.util.List;

public class LedLightDevice extends DeviceBase {


    /**
     * Either "NONE" or "WHT_LGT"; config can only move it to "WHT_LGT", never back.
     */
    private String lightMode = "NONE";//灯

    public LedLightDevice(String id, int productId) {
        super(id, productId, CategoryType.LedLight);
    }

    @Override
    public void config() {
        // A null or empty feature list, or one without "WHT_LGT", leaves lightMode unchanged.
        List<String> lightModeList = ProductManager.DeviceFactory.getInstance().getFeatureList(productId);
        if (lightModeList != null && lightModeList.size() > 0) {
            if (lightModeList.contains("WHT_LGT")) {
                lightMode= "WHT_LGT";
            }
        }
    }

    public boolean isWhiteLight() {
        return lightMode.equals("WHT_LGT");
    }


    @Override
    public JsonResult transformRealTimeStatus(String statusJson) {
        // Null and empty strings both give null instead of a parsed payload.
        return !TextUtils.isEmpty(statusJson)
                ? new LedLightStatusPayload().fromJson(statusJson)
                : null;
    }

    /**
     * 开灯
     */
    public void powerOn(ResultCallback<Boolean> callback) {
        // Power on and power off each send one command that carries only the callback, with no
        // other parameters.
        sendCommand(getCoapApi().enableAll(callback));
    }

    /**
     * 关灯
     */
    public void powerOff(ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().finish(callback));
    }

    /**
     * 彩灯模式设置颜色
     *
     * @param hue        色相
     * @param brightness 彩灯亮度
     * @param st         彩灯饱和度
     * @param dirt       方向
     */
    public void setColor(int hue, int brightness, int st, int dirt, ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().setSchedule(dirt, 0, hue, callback));
    }

    /**
     * 白灯设置色温
     *
     * @param ct         色温
     * @param brightness 亮度
     */
    public void setColorTemperature(int ct, int brightness, int isInstantOn, ResultCallback<Boolean> callback) {
        // ctrl/set_white_ct carries the colour temperature and the isInstantOn time; the
        // brightness goes with ctrl/set_white_bris (setBrightness).
        sendCommand(getCoapApi().setSwitch(ct, isInstantOn, callback));
    }

    /**
     * 白灯设置亮度
     *
     * @param isInstantOn 是否立即生效
     */
    public void setBrightness(int brightness, int isInstantOn, ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().confirmAction(brightness, isInstantOn, callback));
    }

    /**
     * 彩灯模式设置彩灯亮度
     *
     * @param brightness   彩灯亮度
     * @param durationTime 渐变时间
     */
    public void setColorBrightness(int brightness, int durationTime, ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().setMode(brightness, durationTime, callback));
    }

    /**
     * 设置彩灯模式
     */
    public void setMode(int mode, int durationTime, ResultCallback<Boolean> callback) {
        // Sends mode and durationTime, with zeros filling the second and fourth argument slots.
        sendCommand(getCoapApi().startUpgrade(mode, 0, durationTime, 0, callback));
    }
}
