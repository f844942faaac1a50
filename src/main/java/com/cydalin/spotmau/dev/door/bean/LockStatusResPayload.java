/*
 * Lock status result made of int flags and counters plus a few strings, with the constants giving
 * named values for those flags. isLocked reads only lock_state, and toString prints every instance
 * field in declaration order.
 */
package com.cydalin.spotmau.dev.door.bean;

/**
 * 智能锁状态
 **/
public class LockStatusResPayload extends com.cydalin.common.json.JsonResult {

    /**
     * Several constants share the value 1, so a flag's meaning comes from the field it is compared
     * with, not from the number alone.
     */
    public static final int LOCK_STATE_OPEN = 1; // 门锁打开
    public static final int LOCK_STATE_CLOSE = 0;  // 门锁关闭
    public static final int LOCK_STATE_ALWAYS_OPEN = 1; // 门锁常开
    public static final int LOCK_BATTERY_LOW = 1; // 电量低
    public static final int LOCK_REMOTE_UNLOCK_ENABLE = 1; // 远程解锁权限
    public static final int MODE_SWITCHING = 0;
    public static final int MODE_NORMAL = 1;  // 正常模式
    public static final int MODE_POWER_CONSERVATION = 2; // 节能模式
    public static final int LOCK_THREAT_PWD_ENABLE = 1;
    public static final int LOCK_THREAT_PWD_DISABLE = 0;
    public static final int LOCK_FREEZED = 1;//门锁被冻结
    public int lock_state;//门的状态(0:门关 1:门开)
    public int signal;//信号值
    public String dep_app_ver;//版本号
    public int battery;//电量 1:欠压 0:正常
    public int always_open;//常开状态
    /**
     * Starts as LOCK_REMOTE_UNLOCK_ENABLE, so a freshly built object reports remote unlock as
     * enabled until another value is assigned.
     */
    public int remote_unlock = LOCK_REMOTE_UNLOCK_ENABLE;//远程开门
    public int threat_pwd;//是否开启胁迫密码
    public int voice;//声音
    public int user_amt;//最大用户数
    public int user_cnt;//用户总数量
    public int used_user_amt;//已有的用户数量
    public int freeze;//锁是否被冻结
    /**
     * Starts at -1, a value none of the MODE_ constants use, so it marks that no mode has been
     * assigned; MODE_SWITCHING is 0, not -1.
     */
    public int mode = -1;//工作模式
    public int lock_picked_alarm;//门锁是否在防撬状态
    public int lock_picked_status;//门锁是否在撬锁状态
    public int inner_handle_status;//内部把手使能状态
    public int out_handle_status;//外部把手使能状态
    public int multi_lock_status;//主副锁使能状态
    public int fp_encrypt_level;//用于指纹密码匹配时加密等级
    public int multi_validation;//多重验证功能状态
    public int multi_auth;//多重认证功能状态
    /**
     * A boolean, unlike the int flag threat_pwd, so it cannot be checked against
     * LOCK_THREAT_PWD_ENABLE.
     */
    public boolean coercion_pwd;//true:胁迫密码开启或者创建  false:胁迫密码未开启
    public String version;
    public int link_status;
    public int upgrd_status;
    public String sn;
    public int wm;
    public String wid;

    /**
     * True only when lock_state equals LOCK_STATE_CLOSE (0); any other value, including an
     * unexpected one such as 2, counts as not locked.
     */
    public boolean isLocked(){
        return lock_state==LOCK_STATE_CLOSE;
    }

    /**
     * The printed label is DLockStatusResPayload, so that is the text to search for in logs.
     */
    @Override
    public String toString() {
        return "DLockStatusResPayload{" +
                "lock_state=" + lock_state +
                ", signal=" + signal +
                ", dep_app_ver='" + dep_app_ver + '\'' +
                ", battery=" + battery +
                ", always_open=" + always_open +
                ", remote_unlock=" + remote_unlock +
                ", threat_pwd=" + threat_pwd +
                ", voice=" + voice +
                ", user_amt=" + user_amt +
                ", user_cnt=" + user_cnt +
                ", used_user_amt=" + used_user_amt +
                ", freeze=" + freeze +
                ", mode=" + mode +
                ", lock_picked_alarm=" + lock_picked_alarm +
                ", lock_picked_status=" + lock_picked_status +
                ", inner_handle_status=" + inner_handle_status +
                ", out_handle_status=" + out_handle_status +
                ", multi_lock_status=" + multi_lock_status +
                ", fp_encrypt_level=" + fp_encrypt_level +
                ", multi_validation=" + multi_validation +
                ", multi_auth=" + multi_auth +
                ", coercion_pwd=" + coercion_pwd +
                ", version='" + version + '\'' +
                ", link_status=" + link_status +
                ", upgrd_status=" + upgrd_status +
                ", sn='" + sn + '\'' +
                ", wm=" + wm +
                ", wid='" + wid + '\'' +
                '}';
    }
}
