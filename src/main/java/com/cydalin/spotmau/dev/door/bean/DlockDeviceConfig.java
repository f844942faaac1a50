package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.spotmau.dev.payload.DeviceStatusPayload;

/**
 *  智能门锁经常使用的json格式对象
 */
public class DlockDeviceConfig extends DeviceStatusPayload {
    public String sn;
    public String wid;
    public int ls;//开关锁状态
    public int ihs;//锁内部把手开关状态
    public int ohs;//锁外部把手开关状态
    public int mls;//多重锁开关状态(保险锁)
    public int lpa;//撬锁报警开关状态
    public int fel;//指纹加密模式
    public int vol;//音量大小
    public int rm;//门锁运行模式
    public int wm;//运行模式
    public int ao;//常开模式开关

    public int fs;
    /**
     * Holds the password enable flag and the encrypted password, which appear in JSON as "enb" and
     * "ep".
     */
    public DlockPwdEnableJson cp;
    public int ik;//输入键个数
    public int mv;//多用户验证状态
    public int ma;//多用户授权
}
