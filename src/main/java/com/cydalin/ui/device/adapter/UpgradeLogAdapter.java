/*
 * Adapts upgrade log entries to the shared device-log row layout. The version message, the success
 * or failure hint and the time come from each UpgradeInfo, while the remaining row fields get
 * fixed values.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.service.bean.UpgradeInfo;
import com.cydalin.spotmau.family.bean.TimedListData;

import java.util.List;

public class UpgradeLogAdapter extends DeviceLogAdapter<UpgradeInfo> {
    public UpgradeLogAdapter(Context context, List<TimedListData<UpgradeInfo>> dataList) {
        super(context, dataList);
    }

    @Override
    public String getDeviceName(int group, int child) {
        UpgradeInfo upgradeInfo = (UpgradeInfo) getChild(group, child);
        // A missing entry shows an empty name; otherwise the new version is formatted into the log
        // message string.
        return upgradeInfo == null ? "" : ResourceUtil.formatString(R.string.devupgrade_log_new_version_msg, new Object[]{upgradeInfo.new_version});
    }

    @Override
    public CharSequence getMessage(int group, int child) {
        UpgradeInfo upgradeInfo = (UpgradeInfo) getChild(group, child);
        if(upgradeInfo == null)
            return "" ;
        // Only a result of 1 counts as success; any other value shows the failure hint.
        if(upgradeInfo.result == 1)
            return ResourceUtil.getString(R.string.devupgrade_log_info_succ_hint);
        return ResourceUtil.getString(R.string.devupgrade_log_info_failed_hint);
    }

    @Override
    public String getTime(int group, int child) {
        UpgradeInfo upgradeInfo = (UpgradeInfo) getChild(group, child);
        return upgradeInfo == null ? "" : upgradeInfo.ctime;
    }

    @Override
    public int getLevel(int group, int child) {
        // The same -1 level is returned for every upgrade entry.
        return -1 ;
    }

    @Override
    public String getOperatorName(int group, int child) {
        return "" ;
    }

    @Override
    public int getAvatarRes(int group, int child) {
        // Every upgrade row uses the same drawable.
        return R.drawable.share_cloudalbum;
    }

    @Override
    public String getErrorCode(int group, int child){
        // Upgrade rows never show an error code.
        return "" ;
    }
}
