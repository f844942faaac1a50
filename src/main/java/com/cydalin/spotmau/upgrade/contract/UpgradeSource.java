/*
 * Source of new version info, read directly through getVersionInfo or delivered with a result code
 * to a registered Callback.
 */
package com.cydalin.spotmau.upgrade.contract;

import com.cydalin.spotmau.upgrade.bean.VersionInfo;

/**
 * 获取更新信息的源接口
 */
public interface UpgradeSource {
    VersionInfo getVersionInfo();

    void setCallback(UpgradeSource.Callback callback);

    /**
     * 获取新版本信息的回调
     */
    interface Callback {
        void onResult(int result, VersionInfo versionInfo);
    }
}
