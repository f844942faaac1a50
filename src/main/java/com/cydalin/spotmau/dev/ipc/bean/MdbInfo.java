package com.cydalin.spotmau.dev.ipc.bean;

import java.util.List;

/**
 * Plain field holder whose names match the MDB reply keys. power_value is a String even though it
 * documents a 0–100 range, so it has to be parsed before any numeric comparison. Durations and
 * intervals are in seconds where their comments say so. The volume, tone and face-config fields
 * carry no range check.
 */
public class MdbInfo extends IpcInfoBase {
    /**
     * device id.
     */
    public String p2p_id;
    /**
     * the status of out call.
     *
     * 0: close 1: open
     */
    public int ring_status;
    /**
     * the action whether play and capture picture when out call.
     */
    public MdbAction ring_action;
    /**
     * 0:盖住摄像头
     */
    public int ring_view;
    /**
     * the wifi ssid of device. some firmware may return null.
     */
    public String wifi_ssid;
    /**
     * Wi-Fi signal strength
     */
    public int signal;
    /**
     * the status of screenshot.
     *
     * 0: close 1: open
     */
    public int capt_vid_status;
    /**
     * the interval time for capture picture(second).
     */
    public int capt_vid_time;
    /**
     * the status of first button related function.
     *
     * 0: close 1: open
     */
    public int hover_alert_status;
    /**
     * 悬空报警门限，单位为 cm.
     */
    public int hover_alert_threshold;
    /**
     * 悬空报警动作
     */
    public MdbAction hover_alert_action;

    /**
     * the status of motion detect.
     *
     * 0: close 1: open
     */
    public int alert_status;
    /**
     * the sensitivity of motion detect.
     *
     * 0.Illegal value 1. Low sensitivity 2. Medium sensitivity 3. High sensitivity
     */
    public int alert_sens;
    /**
     * 是否开启取物报警
     *
     * 0.No 1.Yes
     */
    public int pick_alert;
    /**
     * mdb definition.
     *
     * 0: 720p definition 1:1080 definition
     */
    public int resol;

    /**
     * 是否开启拨打电话，将这个对话发送到手机，开启视频，使呼叫按钮处于闪烁状态
     */
    public int ring_call;

    /**
     * system time
     */
    public int sys_time;

    /**
     * indicator status
     */
    public int light_status;

    /**
     * store-exp
     */
    public int store_exp;

    /**
     * light_sens
     */
    public int light_sens;

    /**
     * firmware upgrade status
     */
    public int upgrd_status;

    /**
     * motion detect alert
     */
    public int audio_alert;
    /**
     * 拨号接听转换在大门锁闭模式下，等待短线的时间记得设置为固定 60 秒。其余 code 可以忽略
     */
    public int detach;
    /**
     * 0： 开启实时对话 1：关闭实时对话
     */
    public int rt_audio;
    /**
     * 填具体值
     */
    public int sd_total_cap;
    /**
     * 填具体值
     */
    public int sd_used_cap;
    /**
     * 填具体值
     */
    public int sys_total_cap;
    /**
     * 填具体值
     */
    public int sys_used_cap;
    /**
     * 填具体值，ring_call 开启时才需要
     */
    public int ring_video_amt;
    /**
     * 填具体值，ring_call 开启时才需要
     */
    public int ring_pic_amt;
    /**
     * 填具体值
     */
    public int alert_video_amt;
    /**
     * 填具体值
     */
    public int alert_pic_amt;
    /**
     * 填具体值
     */
    public int capt_img_amt;
    /**
     * 填具体值
     */
    public int capt_video_amt;
    /**
     * 填具体值
     */
    public int scene_capt_img_amt;
    /**
     * 填具体值
     */
    public int scene_capt_video_amt;
    /**
     * 判断流程，取决于 ring_action 中的数字
     */
    public int ring_action_interval;
    /**
     * 是否开启移动侦测
     */
    public int motion_detect;
    /**
     * 移动侦测开启时进行截图
     */
    public int motion_detect_pic;
    /**
     * 移动侦测开启时进行视频录制
     */
    public int motion_detect_video;
    /**
     * 流媒体播放画质
     */
    public int talkback;
    /**
     * 流媒体播放曝光
     */
    public int exposure_compensation;

    /**
     * 省电模式设置
     */
    public PowerSaving power_saving;

    /**
     * 电池状态 ： 0-100
     */
    public String power_value;

    /**
     * 移动侦测的侦测间隔，单位秒
     */
    public int motion_detect_interval;
    /**
     * 室内机是否播放非联动提示音：0 关 1开
     */
    public int indoor_bln;
    /**
     * ipc生物评估功能设置 1：开启 2：关闭(默认)  3：关闭即不显示
     */
    public int bioassay;
    /**
     * 屏幕亮灭的时间设置，
     * 0：表示默认，根据屏幕情况（有人亮，无人灭，老人静音，儿童正常，剩下默认）
     * 1：永不熄灭，
     * 2：显示两分钟，
     * 3：永不显示
     */
    public int screen_brightness;

    public int inside_volume;

    public int outside_volume;

    /**
     * 门铃里的人脸检测
     */
    public int hover_alert_face;

    /**
     * 门铃里的人脸推送
     */
    public int hover_alert_face_push;

    /**
     * 门铃个性化推送的详细配置
     */
    public List<Integer> hover_alert_face_push_config;
    /**
     * 门铃挂机后的留言时间
     */
    public int ring_leave_message_duration;
    /**
     * 人脸识别由移动侦测触发
     */
    public int motion_detect_face;

    /**
     * 人脸识别后根据情况推送到app上
     * 0：无人不推送，1：推送
     */
    public int motion_detect_face_push;

    public List<Integer> motion_detect_face_push_config;

    /**
     * 门铃中心行为动作配置参数
     */
    public int ring_call_face;

    public int ring_tones;

    public int ring_key_light_config;

    public int alert_tones;

    /**
     * Shared by ring_action and hover_alert_action. The action codes combine like flags: 3 = 1 |
     * 2, flash plus call.
     */
    public static class MdbAction {
        /**
         * action 0 : not to do. 1: flashes. 2: call. 3: flashes and call.
         */
        public int action;
        /**
         * time to do. -1: not set.
         */
        public int time;

        /**
         * Prints time as received, including -1 for "not set".
         */
        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("Action{");
            sb.append("action=").append(action);
            sb.append(", time=").append(time);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Each field must be appended here by hand to appear in this output. Fields declared after
     * exposure_compensation, as well as signal, ipc_id and ipcVersion, are not printed.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("MdbInfo{");
        sb.append("p2p_id='").append(p2p_id).append('\'');
        sb.append(", ring_status=").append(ring_status);
        sb.append(", ring_action=").append(ring_action);
        sb.append(", ring_view=").append(ring_view);
        sb.append(", wifi_ssid='").append(wifi_ssid).append('\'');
        sb.append(", capt_vid_status=").append(capt_vid_status);
        sb.append(", capt_vid_time=").append(capt_vid_time);
        sb.append(", hover_alert_status=").append(hover_alert_status);
        sb.append(", hover_alert_threshold=").append(hover_alert_threshold);
        sb.append(", hover_alert_action=").append(hover_alert_action);
        sb.append(", alert_status=").append(alert_status);
        sb.append(", alert_sens=").append(alert_sens);
        sb.append(", pick_alert=").append(pick_alert);
        sb.append(", resol=").append(resol);
        sb.append(", ring_call=").append(ring_call);
        sb.append(", sys_time=").append(sys_time);
        sb.append(", light_status=").append(light_status);
        sb.append(", store_exp=").append(store_exp);
        sb.append(", light_sens=").append(light_sens);
        sb.append(", audio_alert=").append(audio_alert);
        sb.append(", detach=").append(detach);
        sb.append(", rt_audio=").append(rt_audio);
        sb.append(", sd_total_cap=").append(sd_total_cap);
        sb.append(", sd_used_cap=").append(sd_used_cap);
        sb.append(", sys_total_cap=").append(sys_total_cap);
        sb.append(", sys_used_cap=").append(sys_used_cap);
        sb.append(", ring_video_amt=").append(ring_video_amt);
        sb.append(", ring_pic_amt=").append(ring_pic_amt);
        sb.append(", alert_video_amt=").append(alert_video_amt);
        sb.append(", alert_pic_amt=").append(alert_pic_amt);
        sb.append(", capt_img_amt=").append(capt_img_amt);
        sb.append(", capt_video_amt=").append(capt_video_amt);
        sb.append(", scene_capt_img_amt=").append(scene_capt_img_amt);
        sb.append(", scene_capt_video_amt=").append(scene_capt_video_amt);
        sb.append(", ring_action_interval=").append(ring_action_interval);
        sb.append(", motion_detect=").append(motion_detect);
        sb.append(", motion_detect_pic=").append(motion_detect_pic);
        sb.append(", motion_detect_video=").append(motion_detect_video);
        // Uses PowerSaving's own toString; a missing value prints as "null".
        sb.append(", power_saving=").append(power_saving);
        sb.append(", motion_detect_interval=").append(motion_detect_interval);
        sb.append(", indoor_bln=").append(indoor_bln);
        sb.append(", bioassay=").append(bioassay);
        sb.append(", talkback=").append(talkback);
        sb.append(", exposure_compensation=").append(exposure_compensation);
        sb.append('}');
        return sb.toString();
    }
}
