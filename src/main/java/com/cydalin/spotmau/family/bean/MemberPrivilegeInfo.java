/*
 * Lists, per device, the privileges a family member holds, each with an id, name and int value.
 * Privilege is an inner class, so it needs an enclosing MemberPrivilegeInfo instance.
 * LOCK_PRIVILEGE_ID, OPEN and CLOSE repeat the values in FamilyPrivilegeSetReq.
 */
package com.cydalin.spotmau.family.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 家庭成员特权
 */
public class MemberPrivilegeInfo implements Serializable {
    /**
     * 用户家庭成员权限的设备id
     */
    public String device_id;
    public String name;
    /**
     * 设备对应的特权集合
     */
    public ArrayList<Privilege> privileges;

    public class Privilege implements Serializable{
        /**
         * 特权id
         */
        public String id;
        /**
         * 特权名
         */
        public String name;
        /**
         * 特权值
         */
        public int value;
    }

    public static final String LOCK_PRIVILEGE_ID = "remote_unlock";
    public static final int OPEN = 1;
    public static final int CLOSE = 0;
}
