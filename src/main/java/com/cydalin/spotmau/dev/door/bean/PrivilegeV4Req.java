/*
 * User privilege sent when creating or modifying a user, with each field mapped by Gson to a short
 * key and the time windows nested in auth_time_buckets. The defaults give an enabled, non-admin
 * privilege that allows remote unlock but not multi-lock unlock.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 用户权限对象
 * <p>
 * 用于创建和修改用户 交互V4
 **/

public class PrivilegeV4Req {

    @SerializedName("uid")
    public String user_id;
    @SerializedName("pid")
    public Integer privil_id;
    @SerializedName("enb")
    public boolean enable = true;
    @SerializedName("apl")
    public boolean admin_privil = false;
    @SerializedName("rul")
    public boolean remote_unlock = true;
    /**
     * A boxed Boolean, so unlike the other flags it can also hold null.
     */
    @SerializedName("uml")
    public Boolean unlock_multi_lock = false;
    @SerializedName("am")
    public int auth_method = 0; //认证方式

    /**
     * Boxed and null by default, so an unset total stays distinct from zero.
     */
    @SerializedName("act")
    public Integer auth_count = null;//开门总次数
    @SerializedName("atb")
    public ArrayList<PrivilegeTimeInfoV4> auth_time_buckets;

    @Override
    public String toString() {
        return "DlockPrivilegeForV4Req{" +
                "uid='" + user_id + '\'' +
                ", pid=" + privil_id +
                ", enb=" + enable +
                ", apl=" + admin_privil +
                ", rul=" + remote_unlock +
                ", uml=" + unlock_multi_lock +
                ", am=" + auth_method +
                ", act=" + auth_count +
                ", atb=" + auth_time_buckets +
                '}';
    }
}
