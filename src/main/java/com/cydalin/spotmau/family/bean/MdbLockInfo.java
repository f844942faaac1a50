/*
 * Pairs an mdb_id with the list of lock ids under it; FamilyInfo and FamilyActionReq carry lists
 * of these.
 */
package com.cydalin.spotmau.family.bean;

import java.util.List;

/**
 * 特权管理锁信息
 */
public class MdbLockInfo {
    public String mdb_id;
    public List<String> locks;
}
