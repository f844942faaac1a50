/*
 * Lists the CoAP URI paths the app uses, both for requests it sends to devices and for
 * notifications devices send to it. Each constant holds one relative path string. Entries
 * containing %s are templates whose last segment must be filled in before use. getName returns
 * only the final path segment. Some constants share a path: NOTIFY_DEV_STATE and REQ_CTRL_QUERY
 * both hold ctrl/query_status, so a path string alone does not tell which constant was meant.
 */
package com.cydalin.spotmau.coredev.coap.extend;

/**
 * COAP服务端点
 * 分为REQ与NOTIFY两类别
 */

public enum CoapPath {

    REQ_CONF_DEV_WIFI("serv/dev_cfg"),      // 添加Wi-Fi设备
    REQ_FINDING("serv/dev_dsc"),            // 搜索设备

    REQ_DEV_INFO("serv/dev_info"),          // 查询设备信息
    REQ_BIND("serv/app_dev_bind"),          // 绑定
    REQ_SUB_STATE("serv/sub_state"),        // 订阅单个
    REQ_SUB_STATE_BATCH("ctrl/batch_sub_state"),  // 订阅批量
    REQ_UNSUB("serv/cancel_state"),         // 取消订阅
    REQ_HEATBEAT("serv/dev_heart"),         // 心跳
    REQ_SECURE_KEY("serv/gen_dev_dync_pwd"), // 密令
    REQ_CHANGE_BINDPWD("serv/change_bind_pwd"), // 改绑定密码
    REQ_RESET_BINDPWD("serv/reset_bind_pwd"),   // 重置绑定密码
    /**
     * Ends with a slash and has no final segment, so getName returns an empty string for this
     * constant.
     */
    REQ_CTRL("ctrl/"),                      // 控制信息根目录路径
    REQ_CTRL_QUERY("ctrl/query_status"),    // 控制-查询
    REQ_CTRL_QUERYP_BATCH("ctrl/batch_query_status"), // 控制-批量查询
    REQ_CTRL_SWITCHON("ctrl/switch_on"),    // 控制-打开插座
    REQ_CTRL_SWITCHOFF("ctrl/switch_off"),  // 控制-关闭插座
    REQ_CTRL_LIGHTON("ctrl/turn_on_light"), // 控制-打开灯
    REQ_CTRL_LIGHTOFF("ctrl/turn_off_light"), // 控制-关闭灯
    REQ_CTRL_CLOSING("ctrl/closing"),       // 控制-合闸
    REQ_CTRL_STOP("ctrl/stop"),             // 控制-开闸
    REQ_CTRL_SET_MODE("ctrl/set_mode"),     // 控制-设置模式
    REQ_CTRL_SET_HUE_H("ctrl/set_hue_h"),   // 控制-设置色调色相
    REQ_CTRL_SET_HUE_BRIS("ctrl/set_hue_bris"), //控制-设置色调亮度
    REQ_CTRL_SET_WHITE_BRIS("ctrl/set_white_bris"),//控制-设置冷暖亮度
    REQ_CTRL_SET_WHITE_CT("ctrl/set_white_ct"),//控制-设置冷暖色温


    REQ_CTRL_REBOOT("ctrl/reboot"),         // 重启（系统）
    REQ_CTRL_DIAGNOSE("ctrl/diagnose"),     // 设备排查诊断（挂接设备对应的控制服务URI也存在该路径）
    REQ_SERV_FIRM_VER("serv/firm_ver"),     // 固件版本
    REQ_SERV_FIRM_UP("serv/firm_up"),       // 固件升级
    REQ_DEV_RUN_LOG("ctrl/get_runlog"),     // 获取设备运行日志

    REQ_GET_ATTRS("dev/get/attrs"),         // 读取全部属性
    /**
     * The %s has to be replaced with an attribute name before sending; on the unfilled template
     * getName returns "%s".
     */
    REQ_GET_ATTR("dev/get/attr/%s"),        // 读取指定属性
    REQ_SET_ATTRS("dev/set/attrs"),         // 设置全部属性
    REQ_SET_ATTR("dev/set/attr/%s"),        // 设置指定属性(设置单个属性)

    NOTIFY_DEV_ONLINE("serv/dev_nfy"),      // 上线通知
    NOTIFY_EVENT("event"),                  // 设备事件通知
    /**
     * Same path string as REQ_CTRL_QUERY; the two constants differ only in how callers use them.
     */
    NOTIFY_DEV_STATE("ctrl/query_status"),  // 设备状态属性通知

    REQ_CTRL_RESET_CBOX("serv/reset_dev"),  // 为挂接设备恢复出厂设置路径（网关）
    REQ_CTRL_MATCH("ctrl/set_match_mode"),   // 设置网关设备匹配模式（整表匹配）
    REQ_IPC_ACCESS_AUTH("ctrl/access_auth"),

    V3_NOTIFY_DEV_ATTR("dev/report/attrs"),         //  v3版本设备属性上报通知
    V3_NOTIFY_DEV_EVENT("dev/report/event"),        //  v3版本设备事件上报通知

    V3_REQ_DEV_OPERA_REBOOT("dev/opera/reboot"),    // 设备 重启
    V3_REQ_DEV_OPERA_RESET("dev/opera/reset"),      // 设备 重置

    // AppV4版本的设备属性通知
    V4_NOTIFY_DEV_ATTR("v4/xui/ats"),       // 设备参数上报

    V4_NOTIFY_DEV_EVENT("v4/dev/ets"),      // 设备事件上报

    V4_REQ_DEV_ATS("v4/dev/ats"),             // 新属性获取
    /**
     * Like the v3 attribute templates, both of these end in %s and need the segment filled in
     * before use.
     */
    V4_REQ_DEV_CGS("v4/dev/cgs/%s"),          // 新参数设置
    V4_REQ_DEV_OPS("v4/dev/ops/%s"),          // 新命令操作

    V4_NTF_DEV_OTA("v4/ontf"),              // 新 通知
    V4_DEV_OTA_OVER("v4/over"),
    V4_DEV_OTA_OPKG("v4/opkg"),

    V4_DEV_OTA_UPGRADE_END("v4/oend"),      // ota  升级 结束

    // Appv4 版本对接设备
    V4_DEV_OPS_GDSK("v4/dvs/ops/gdsk"),             // 获取动态密令
    V4_DEV_OPS_CPW("v4/dev/ops/cpw"),               // 修改绑定密码
    V4_DEV_OPS_WFC("v4/dvs/ops/wfc"),               // wifi配置
    V4_DEV_OPS_DIS("v4/dvs/ops/dis"),               // 删除不在线
    V4_DEV_OPS_NTF("v4/dvs/ops/ntf"),               // 通知状态
    V4_REQ_DEV_CGS_ULFS("v4/dev/cgs/ulfs"),            // 紧急解锁
    V4_DEV_OPS_NIFP("v4/dev/ops/nifp"),              // 控制IPC
    REQ_DEV_SUB("v4/dvs/ats/sst");                   // 设备订阅


    /**
     * Relative path exactly as given in the constant, with no leading slash.
     */
    String path;

    CoapPath(String path){
        this.path = path;
    }

    public String getPath(){
        return path;
    }

    /**
     * Returns the text after the last '/'. For "serv/dev_cfg", lastIndexOf gives 4, so the result
     * is "dev_cfg". A path with no slash, such as "event", gives index -1, so the whole string is
     * returned.
     */
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

}
