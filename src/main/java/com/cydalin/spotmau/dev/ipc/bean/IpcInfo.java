/*
 * Holds a camera device's settings and status as app-side values: typed enums for recording mode,
 * flip and quality, plus raw fields copied from device replies by IpcStatusRes.toIPCInfo. The
 * constants name the values expected in run_status and upgrd_status. The constructor gives the
 * enum fields defaults, so they are non-null before any reply is applied. toString prints every
 * field for logging.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.IPCRecordType;
import com.cydalin.spotmau.dev.ipc.QualityLevel;

import java.util.Arrays;

/**
 * Basic settings and status of IPC device
 */
public class IpcInfo extends IpcInfoBase {
    /**
     * normal
     */
    public final static int RUN_STATUS_NORMAL = 1;
    /**
     * stand by for setting
     */
    public final static int RUN_STATUS_STANDBY = 2;

    /**
     * not upgrading
     */
    public final static int STATUS_UPGRADE_NONE = 0;
    /**
     * upgrading.
     */
    public final static int STATUS_UPGRADING = 1;

    // Storage Settings / 存储设置
    public IPCRecordType recordType;
    // Direction Setting
    public IPCFlipType flipType;
    // Quality Level / 图片质量等级
    public QualityLevel qualityLevel;
    // Motion Detect Sensitivity Level / 移动侦测灵敏度
    public int alertSens;
    //motion detection switch
    @Deprecated
    public boolean isMotionDetect;

    /**
     * Neither toIPCInfo method in IpcStatusRes copies these two fields, so they stay 0 unless set
     * elsewhere.
     */
    public int totalSDSize;
    public int freeSDszie;

    /**
     * Wi-Fi network name, filled by IpcStatusRes.toIPCInfo from wifi_ssid.
     */
    public String ipcSSID;

    /**
     * 摄像头支持的录像时间列表
     */
    public String[] video_times;

    /**
     * device firmware version
     */
    public String dep_app_ver;

    /**
     * upgrade status
     */
    public int upgrd_status;

    /**
     * system time
     */
    public int sys_time;

    /**
     * light status
     */
    public int light_status;

    /**
     * store expired days
     */
    public int store_exp;

    /**
     * device running status
     */
    public int run_status;

    /**
     * light sensitivity
     */
    public int light_sens;

    /**
     * signal
     */
    public int signal;

    /**
     * zigbee signal
     */
    public int zigbeeSignal;

    /**
     * alarm status
     */
    public int alert_status;

    /**
     * 定时截图状态
     */
    public boolean isCaptureVideo;

    /**
     * 定时截图时间间隔 seconds
     */
    public int captureTime;

    /**
     * 是否播放提示音
     */
    public boolean isAudioAlert;

    /**
     * Defaults are recording off, no flip, high quality, sensitivity 0 and motion detection off.
     * All other fields keep Java defaults (0, false, null) until a status reply fills them.
     */
    public IpcInfo() {
        super();
        this.recordType = IPCRecordType.Off;
        this.flipType = IPCFlipType.FlipNone;
        this.qualityLevel = QualityLevel.QualityHigh;
        this.alertSens = 0;
        this.isMotionDetect = false;
    }

    /**
     * Includes ipcVersion and ipc_id inherited from IpcInfoBase. video_times goes through
     * Arrays.toString so its contents appear instead of an array reference, and a null array
     * prints as null.
     */
    @Override
    public String toString() {
        return "IPCInfo{" +
                "ipcVersion='" + ipcVersion + '\'' +
                ", recordType=" + recordType +
                ", flipType=" + flipType +
                ", qualityLevel=" + qualityLevel +
                ", alertSens=" + alertSens +
                ", isMotionDetect=" + isMotionDetect +
                ", totalSDSize=" + totalSDSize +
                ", freeSDszie=" + freeSDszie +
                ", ipcSSID='" + ipcSSID + '\'' +
                ", video_times=" + Arrays.toString(video_times) +
                ", dep_app_ver='" + dep_app_ver + '\'' +
                ", upgrd_status=" + upgrd_status +
                ", sys_time=" + sys_time +
                ", light_status=" + light_status +
                ", store_exp=" + store_exp +
                ", ipc_id='" + ipc_id + '\'' +
                ", run_status=" + run_status +
                ", light_sens=" + light_sens +
                ", signal=" + signal +
                ", zigbeeSignal=" + zigbeeSignal +
                ", alert_status=" + alert_status +
                ", isCaptureVideo=" + isCaptureVideo +
                ", captureTime=" + captureTime +
                ", isAudioAlert=" + isAudioAlert +
                '}';
    }
}
