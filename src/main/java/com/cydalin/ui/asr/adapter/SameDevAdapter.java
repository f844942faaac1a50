/*
 * Binds each matched device row. The title joins the zone and device names. The live device from
 * DeviceCenter then decides the status text, the icon, and whether a closed-curtain icon replaces
 * the default. Rows with no live device show a fallback icon and status.
 */
package com.cydalin.ui.asr.adapter;

import com.cydalin.asr.semantic.SemanticResult;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.curtain.payload.CurtainStatusPayload;
import com.cydalin.ui.asr.bean.DevIconType;

/**
 * 相同设备适配器
 */
public class SameDevAdapter extends BaseAsrAdapter<SemanticResult.DeviceItem2> {

    @Override
    public void bindHolder(DevItemHolder holder, int position) {
        SemanticResult.DeviceItem2 item = items.get(position);
        // Only the part before the first underscore is used for the lookup, so "abc_2" becomes
        // "abc"; an id without an underscore is used whole.
        String devID = item.device_id.split("_")[0];
        DeviceBase base = DeviceCenter.getInstance().getDevice(devID);
        holder.devItem.setTvTitle(item.zone_name + "的" + item.device_name);
        if (base != null) {
            // A device counts as offline when it has no remote link, no BLE link and is not
            // asleep. Offline and sleeping devices get a status text with the enable drawable;
            // connected ones get no status and the disable drawable.
            if (!base.isRemoteConnected() && !base.isBLEConnected() && !base.isSleep()) {
                holder.devItem.setTvStatus(
                        ResourceUtil.getString(R.string.global_dev_offline));
                holder.devItem.setIcon(DevIconType.getDevIconType(base.category).getEnableDraw());
            } else if (base.isSleep()) {
                holder.devItem.setTvStatus(
                        ResourceUtil.getString(R.string.dev_status_sleep));
                holder.devItem.setIcon(DevIconType.getDevIconType(base.category).getEnableDraw());
            } else {
                holder.devItem.setTvStatus(null);
                // 针对窗帘关闭时，选择不同的图标
                if (base.category == CategoryType.Curtain) {
                    CurtainStatusPayload payload = (CurtainStatusPayload) base.transformRealTimeStatus(base.getRealTimeStatus());
                    // 窗帘闭合程度100 为窗帘闭合
                    if (payload != null && payload.close_per == 100) {
                        holder.devItem.setIcon(DevIconType.CurtainClose.getDisableDraw());
                        // The divider must be set before this early return, because the return
                        // skips the shared divider line at the end.
                        holder.devItem.setDividerVisible(position != getItemCount() - 1);
                        return;
                    }
                }

                holder.devItem.setIcon(DevIconType.getDevIconType(base.category).getDisableDraw());
            }
        } else {
            holder.devItem.setIcon(DevIconType.getDevIconType(null).getEnableDraw());
            holder.devItem.setTvStatus(ResourceUtil.getString(R.string.asr_same_dev_null));
        }

        // Every row but the last shows a divider; with 3 items, positions 0 and 1 have one and
        // position 2 does not.
        holder.devItem.setDividerVisible(position != getItemCount() - 1);
    }
}
