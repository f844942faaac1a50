/*
 * Specializes the filter view for zones. Items come from the device scene manager's zone list, and
 * names come from GroupPermissionHelper. Checked state is matched by comparing groupId with ==,
 * not by comparing the DeviceGroup objects themselves.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.ui.group.GroupPermissionHelper;

import java.util.List;

/**
 * 区域过滤器View
 */
public class ZoneFilterView extends BaseFilterView<DeviceGroup> {

    public ZoneFilterView(Context context) {
        super(context);
    }

    public ZoneFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getItemName(int itemPosition) {
        // Returns an empty name when no zones are loaded.
        if (null != items && !items.isEmpty()) {
            DeviceGroup group = items.get(itemPosition);
            return GroupPermissionHelper.getGroupName(group);
        }
        return "";
    }

    @Override
    public List<DeviceGroup> getItemList() {
        return ComponentLocator.getDeviceSceneManager().getZones();
    }

    @Override
    public boolean isItemChecked(int itemPosition) {
        boolean isChecked = false;
        if (checkedItems != null && !checkedItems.isEmpty()) {
            DeviceGroup group = getItem(itemPosition);
            for (DeviceGroup g : checkedItems) {
                // Stops at the first checked entry with the same groupId.
                if (group.groupId == g.groupId) {
                    isChecked = true;
                    break;
                }
            }
        }
        return isChecked;
    }

    @Override
    public int getTitleName() {
        return R.string.dev_list_zone_filer;
    }

    @Override
    public void onItemUnchecked(DeviceGroup item) {
        int index = -1;
        // The loop keeps the last matching index and removes only that entry, so a groupId present
        // twice leaves one checked copy behind.
        for (int i = 0; i < checkedItems.size(); i++) {
            if (item.groupId == checkedItems.get(i).groupId) {
                index = i;
            }
        }
        if (index != -1) {
            checkedItems.remove(index);
        }
    }
}
