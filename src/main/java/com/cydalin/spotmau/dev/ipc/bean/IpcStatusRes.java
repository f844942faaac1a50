package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.IPCRecordType;

import java.util.Arrays;

/**
 * The response of the IPC get state request
 */
public class IpcStatusRes extends JsonResult {
    /**
     * Wi-Fi signal strength
     */
    public int signal;
    /**
     * Zigbee signal strength
     */
    public int zb_signal;
    /**
     * Alarm mode. 0: turn off 1: motion detected alarm 2: additional voice alarm.
     */
    public int alert_status;
    /**
     * Images captured by IPC.<br/> 0: turn off recording function <br/>1: recording <br/> 2: motion detected capture.
     */
    public int video;
    /**
     * When video is not 0, this item represents the recording mode:<br/>
     * 1: Continuous vidoes<br/>
     * 2: Alarm recording<br/>
     * 3. Smart recording<br/>
     */
    public int video_type;
    /**
     * Array type.<br/> List of video capture times, unit of second: <br/> video_times[0]: the capture start time<br/>
     * video_times[1]: the capture stop time for continuous recording, for timing recording it is the start time of the
     * next record.
     */
    public String[] video_times;
    /**
     * Rotation angle.<br/> 0: normal<br/> 1: 180° <br/>2: Leftright turnover<br/> 3: upside turnover<br/> 4:
     * upsidedown & 180°<br/> 5: leftright & 180°<br/> 6: upsidedown<br/> 7: invertedvertical & 180°
     */
    public int video_flip;
    /**
     * Motion detection switch: <br/> 0 turn off <br/> 1 turn on
     */
    public int alert;
    /**
     * Motion detection sensitivity: 1~100
     */
    public int alert_sens;
    /**
     * firmware version
     */
    public String dep_app_ver;
    /**
     * Firmware upgrade status<br/> 0 idle <br/> 1 updating
     */
    public int upgrd_status;
    /**
     * System time, unix timestamp in second, that is seconds elapsed from 1970.1.1.
     */
    public int sys_time;
    /**
     * [Applicable for panhead ]Breathing light status: 0. disable 1. enable.
     */
    public int light_status;
    /**
     * Duration of storing thumbnails.<span style="color:red">(unit: day, e.g. 30 days)</span>
     */
    public int store_exp;
    /**
     * Device id
     */
    public String ipc_id;
    /**
     * Device running state: 1. normal 2. standby already associate.
     */
    public int run_status;
    /**
     * Light sensitivity.
     */
    public int light_sens;
    /**
     * WiFi SSID<br/> If the firmware does not support this function, this value is empty.
     */
    public String wifi_ssid;
    /**
     * Timed screenshot status. [0 = disable,1 = enable]
     */
    public int capt_vid_status;

    /**
     * Timed screenshot time interval, unit of second.
     */
    public int capt_vid_time;

    /**
     * Whether to play media status. [0 = disable, 1 = enable]
     */
    public int audio_alert;

    /**
     * translate to {@link IpcInfo}
     */
    public IpcInfo toIPCInfo() {
        // video 0 maps to Off regardless of video_type. Otherwise only video_type 1 and 2 are
        // mapped, and any other value keeps the constructor default, Off.
        IpcInfo base = new IpcInfo();
        if (0 == video) {
            base.recordType = IPCRecordType.Off;
        } else if (1 == video_type) {
            base.recordType = IPCRecordType.Full;
        } else if (2 == video_type) {
            base.recordType = IPCRecordType.Alarm;
        }

        // The cast keeps only the low 8 bits, so 256 becomes 0 and 255 becomes -1 before lookup.
        base.flipType = IPCFlipType.valueOf((byte) video_flip);
        base.alertSens = alert_sens;
        // Any nonzero value counts as enabled, not just 1.
        base.isMotionDetect = (alert == 0) ? false : true;
        base.ipcSSID = wifi_ssid;
        base.signal = this.signal;
        base.zigbeeSignal = this.zb_signal;
        base.alert_status = this.alert_status;
        // Shares the array with this response; nothing is copied.
        base.video_times = this.video_times;
        base.dep_app_ver = this.dep_app_ver;
        base.upgrd_status = this.upgrd_status;
        base.sys_time = this.sys_time;
        base.light_status = this.light_status;
        base.store_exp = this.store_exp;
        base.ipc_id = this.ipc_id;
        base.run_status = this.run_status;
        base.light_sens = this.light_sens;
        // Nonzero means enabled, the same as audio_alert below.
        base.isCaptureVideo = this.capt_vid_status == 0 ? false : true;
        base.captureTime = this.capt_vid_time;
        base.isAudioAlert = this.audio_alert == 0 ? false : true;

        return base;
    }

    /**
     * fills the given {@link IpcInfo}
     */
    public IpcInfo toIPCInfo(IpcInfo base, BaseIPC ipc) {

        // Fills base in place and returns it, so base must not be null. When video is nonzero and
        // video_type is neither 1 nor 2, base keeps its earlier recordType. qualityLevel, the SD
        // sizes and ipcVersion are never touched.
        if (0 == video) {
            base.recordType = IPCRecordType.Off;
        } else if (1 == video_type) {
            base.recordType = IPCRecordType.Full;
        } else if (2 == video_type) {
            base.recordType = IPCRecordType.Alarm;
        }
        base.flipType = IPCFlipType.valueOf((byte) video_flip);
        base.alertSens = alert_sens;
        base.isMotionDetect = (alert == 0) ? false : true;
        base.ipcSSID = wifi_ssid;
        base.signal = this.signal;
        base.zigbeeSignal = this.zb_signal;
        base.alert_status = this.alert_status;
        base.video_times = this.video_times;
        base.dep_app_ver = this.dep_app_ver;
        base.upgrd_status = this.upgrd_status;
        base.sys_time = this.sys_time;
        base.light_status = this.light_status;
        base.store_exp = this.store_exp;
        base.ipc_id = this.ipc_id;
        base.run_status = this.run_status;
        base.light_sens = this.light_sens;
        base.isCaptureVideo = this.capt_vid_status == 0 ? false : true;
        base.captureTime = this.capt_vid_time;
        base.isAudioAlert = this.audio_alert == 0 ? false : true;

        return base;
    }

    @Override
    public String toString() {
        return "GetIPCStatusResPayload{" +
                "signal=" + signal +
                ", zb_signal=" + zb_signal +
                ", alert_status=" + alert_status +
                ", video=" + video +
                ", video_type=" + video_type +
                ", video_times=" + Arrays.toString(video_times) +
                ", video_flip=" + video_flip +
                ", alert=" + alert +
                ", alert_sens=" + alert_sens +
                ", dep_app_ver='" + dep_app_ver + '\'' +
                ", upgrd_status=" + upgrd_status +
                ", sys_time=" + sys_time +
                ", light_status=" + light_status +
                ", store_exp=" + store_exp +
                ", ipc_id='" + ipc_id + '\'' +
                ", run_status=" + run_status +
                ", light_sens=" + light_sens +
                ", wifi_ssid='" + wifi_ssid + '\'' +
                ", capt_vid_status=" + capt_vid_status +
                ", capt_vid_time=" + capt_vid_time +
                ", audio_alert=" + audio_alert +
                '}';
    }
}
