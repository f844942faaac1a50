/*
 * One user's privilege on a lock: flags for enable, admin and remote unlock, an auth method and
 * optional count, time windows, profile fields, and the ids of the user's passwords, fingerprints
 * and cards. The class implements Java Serializable, as do its three nested entry classes.
 */
package com.cydalin.spotmau.dev.door.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户权限信息
 *
 */
public class DlockUserPrivilegeInfo implements Serializable {
    /**
     * A new instance starts at 0 unless the caller sets it.
     */
    public int op_type = 0;
    public String user_id;
    public int privil_id;
    public boolean enable = true;//是否开启权限 默认是启用状态
    public boolean admin_privil = false;
    public boolean remote_unlock = false;
    /**
     * Boxed to give three states, null for unset, true and false; auth_count is boxed the same way
     * so null can mean no count.
     */
    public Boolean unlock_multi_lock = null;
    public int auth_method = 0;
    public Integer auth_count = null;
    /**
     * Each entry is a DlockPrivilegeTimeInfo window; the list stays null unless set.
     */
    public ArrayList<DlockPrivilegeTimeInfo> auth_time_buckets;

    public String nick_name;
    public String avatar;
    public String phone;
    /**
     * PwdInfo, FingerInfo and CardInfo are inner, non-static classes, so creating one needs an
     * enclosing DlockUserPrivilegeInfo instance.
     */
    public ArrayList<PwdInfo> pwd_id;
    public ArrayList<FingerInfo> fp_id;
    public ArrayList<CardInfo> card_id;

    /**
     * user_id is a String here, while DlockUserInfo keeps its user_id as an int.
     */
    public DlockUserPrivilegeInfo(String user_id, int privil_id) {
        this.user_id = user_id;
        this.privil_id = privil_id;
    }

    public DlockUserPrivilegeInfo() {

    }

    @Override
    public String  toString() {
        return "DlockUserPrivilegeInfo{" +
                "op_type=" + op_type +
                ", user_id=" + user_id +
                ", privil_id=" + privil_id +
                ", enable=" + enable +
                ", admin_privil=" + admin_privil +
                ", remote_unlock=" + remote_unlock +
                ", unlock_multi_lock=" + unlock_multi_lock +
                ", auth_method=" + auth_method +
                ", auth_count=" + auth_count +
                ", auth_time_buckets=" + auth_time_buckets +
                ", nick_name=" + nick_name +
                ", avatar=" + avatar +
                ", phone=" + phone +
                ", pwd_id=" + pwd_id +
                ", fp_id=" + fp_id +
                ", card_id=" + card_id +
                '}';
    }

    /**
     * 加密密码
     */
    public class PwdInfo implements Serializable {
        public int id;//密码编号

        @Override
        public String toString() {
            return "{" +
                    "id=" + id +
                    '}';
        }
    }

    /**
     * 加密卡
     */
    public class CardInfo implements Serializable {
        public int id;//加密卡编号

        @Override
        public String toString() {
            return "{" +
                    "id=" + id +
                    '}';
        }
    }

    /**
     * 指纹
     */
    public class FingerInfo implements Serializable {
        public int type;//指纹类型
        public int id;//指纹编号

        @Override
        public String toString() {
            return "{" +
                    "id=" + id +
                    ", type=" + type +
                    '}';
        }
    }
}
