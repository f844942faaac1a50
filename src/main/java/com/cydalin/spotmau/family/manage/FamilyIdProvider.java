/*
 * Returns the stored family id through FamilyManager.getId, which gives -1 when no family info is
 * stored.
 */
package com.cydalin.spotmau.family.manage;

/**
 * 家庭ID提供者
 */
public class FamilyIdProvider {

    /**
     * 获取家庭ID
     *
     * @return 家庭ID，如果获取失败，则返回-1
     */
    public int getFamilyId() {
        return FamilyManager.getId();
    }

}
