/*
 * Result of a device version check: whether the upgrade is forced, a type string, and the list of
 * offered versions.
 */
package com.cydalin.spotmau.upgrade.bean;

import java.util.List;

public class DevNewVersionResult {

    public boolean is_force;// 是否强制更新
    public String type;
    public List<DevNewVerInfo> versions;

    @Override
    public String toString() {
        return "DevNewVersionResult [is_force=" + is_force + ", type=" + type + ", versions=" + versions + "]";
    }
}
