/*
 * Result of the upgrade log query: a version string and the list of UpgradeInfo entries, both
 * printed by toString.
 */
package com.cydalin.spotmau.coredev.service.bean;

import java.util.List;

/**
 * 查询固件版本更新日志结果
 *
 */

public class UpgradeLog {

    public String version;
    public List<UpgradeInfo> logs;

    @Override
    public String toString() {
        return "DevUpgradeList:"
                +"version="+version
                +" logs="+logs
                ;
    }

}
