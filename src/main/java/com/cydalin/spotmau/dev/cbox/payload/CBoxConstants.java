package com.cydalin.spotmau.dev.cbox.payload;

/**
 * The version strings are non-final and feed CBox.compareVer, which compares dot-separated
 * segments as text. Keep every segment zero-padded to the same width.
 */
public class CBoxConstants {

    /**
     * APP -> 中枢:系统自检
     */
    public static final String URI_REQ_SYSTEMCHECK = "ctrl/diagnose";

    /**
     * 中枢-> APP:系统自检返回
     */
    public final static String URI_RES_SYSTEMCHECK = "ctrl/diagnose_feedback";

    /**
     * 发送短信 APP -> 中枢
     */
    public static final String URI_SYS_SEND_SMS = "ctrl/sys/send_sms";

    /**
     * 发送通知 APP -> 中枢
     */
    public static final String URI_SYS_SEND_NOTICE = "ctrl/sys/send_notice";

    /**
     * APP <-> 中枢::后锁定时支持
     */
    public static String CBOX_BACKLOCKING_VERSION = "2.01.00.0023";

    /**
     * APP <-> 中枢:忽略用户ID选项支持
     */
    public static String CBOX_IGNOREUSER_VERSION = "2.02.01.0019";

    /**
     * APP <-> 中枢:支持的最低版本
     */
    public static String CBOX_LOWEST_VERSION = "1.50.17.0035";

    /**
     * 中枢：下发场景APP -> 中枢
     */
    public static final String URI_CBOX_SCENE_ADD = "ctrl-b/scene/add";

    /**
     * 中枢：修改场景 APP -> 中枢
     */
    public static final String URI_CBOX_SCENE_UPDATE = "ctrl-b/scene/update";

    /**
     * Uses the "ctrl/" prefix, a different path from URI_CBOX_SCENE_UPDATE's "ctrl-b/" one.
     */
    public static final String URI_CBOX_DEVSCENE_UPDATE = "ctrl/scene/update";

    /**
     * 中枢：删除场景 APP -> 中枢
     */
    public static final String URI_CBOX_SCENE_DEL = "ctrl/scene/del";

    /**
     * 中枢：触发场景 APP -> 中枢
     */
    public static final String URI_CBOX_SCENE_INVOKE = "ctrl/scene/invoke";

    /**
     * 中枢：删除场景命令 APP -> 中枢
     */
    public static final String URI_CBOX_SCENE_CMD_DEL = "ctrl/scene/del_cmd";

    /**
     * 中枢：获取定时列表 APP -> 中枢
     */
    public static final String URI_CBOX_TIMER_LIST = "ctrl-b/timing/get_list";

    /**
     * 中枢：下发定时命令 APP -> 中枢
     */
    public static final String URI_CBOX_TIMER_ADD = "ctrl/timing/add";

    /**
     * 中枢：修改定时命令 APP -> 中枢
     */
    public static final String URI_CBOX_TIMER_UPDATE = "ctrl/timing/update";

    /**
     * 中枢：通知删除定时命令 APP -> 中枢
     */
    public static final String URI_CBOX_TIMER_DEL = "ctrl/timing/del";

    /**
     * 中枢：获取场景详情 APP -> 中枢
     */
    public static final String URI_CBOX_SCENE_INFO = "ctrl-b/scene/get_detail";

    /**
     * 中枢：获取场景列表 APP -> 中枢
     */
    public static final String URI_CBOX_SCENE_LIST = "ctrl-b/scene/get_list";
}
