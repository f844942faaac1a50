/*
 * Per-device client-side settings, plus static checks that decide whether live video may start on
 * its own. shouldAutoPlaying returns false for a null device, defers to canPlayOnMobile on a
 * mobile network, and returns true on any other network.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.coredev.hal.DeviceExtraInfo;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.bean.NetType;

import java.util.Map;

/**
 * IPC客户端缓存保存
 */
public class IpcSetting extends DeviceExtraInfo {
    /**
     * 画面质量等级
     */
    public int qualityLevel = QualityLevel.QualityMiddle.code;
    /**
     * 动态检测的声音警报
     */
    public boolean isMotionSound = false;
    /**
     * 图片效果设置： （屏蔽实时播放）
     */
    public boolean realtimePlay = true;
    /**
     * 设备id
     */
    public String ipcId;

    /**
     * 图像翻转度，水平翻转，镜像等
     */
    public Map<String, Integer> pitchConfig;

    /**
     * 网络设置
     */
    public NetType netType = NetType.All;

    /**
     * 是否自动播放
     */
    public static boolean shouldAutoPlaying(BaseIPC device) {
        if (device == null) {
            return false;
        } else if (NetworkUtil.isMobileNetwork(AppContext.getInstance().getAppContext())) {
            return canPlayOnMobile(device);
        } else {
            return true;
        }
    }

    /**
     * 是否可以在流量状态下播放
     */
    public static boolean canPlayOnMobile(BaseIPC device) {
        // Only NetType.All permits playback on mobile data. A device with no extraInfo is refused.
        if (device != null && device.extraInfo != null) {
            return device.extraInfo.netType == NetType.All;
        } else {
            return false;
        }
    }

    /**
     * Leaves out pitchConfig and netType.
     */
    @Override
    public String toString() {
        return "IPCSetting [isMotionSound=" + isMotionSound + ", realtimePlay=" + realtimePlay + ", qualityLevel="
                + qualityLevel + ", ipcId=" + ipcId + "]";
    }

}
