/*
 * Holds a list of label/value entries and looks up a value by its label, falling back to a default
 * the caller supplies.
 */
package com.cydalin.spotmau.main.config;

import java.util.List;

/**
 * 服务器配置信息
 */

public class CloudConfig {

    // 配置属性列表
    public List<CloudConfigEntry> mCloudConfigEntries;

    /**
     * 获取服务器配置项目
     */
    public String getConfigValue(String label, String defaultValue) {
        if (mCloudConfigEntries != null
                && mCloudConfigEntries.size() > 0
                && label != null) {
            for (CloudConfigEntry entry : mCloudConfigEntries) {
                // The first matching entry wins, so later duplicates are ignored; a null label or
                // an empty or null list returns the default.
                if (label.equals(entry.label)) {
                    return entry.value;
                }
            }
        }

        return defaultValue;
    }
}
