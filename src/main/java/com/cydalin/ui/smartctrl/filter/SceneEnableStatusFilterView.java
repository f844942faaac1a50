/*
 * Supplies a two-entry status filter, with values 1 and 0, to the inherited BaseFilterView
 * machinery. getItemList builds the entries and getItemName maps 1 to the normal-enable label and
 * any other value to the exception label. Checked state is tracked by value in the inherited
 * checkedItems list.
 */
package com.cydalin.ui.smartctrl.filter;

import android.content.Context;
import android.util.AttributeSet;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.view.BaseFilterView;

import java.util.ArrayList;
import java.util.List;

public class SceneEnableStatusFilterView extends BaseFilterView<Integer> {

    public SceneEnableStatusFilterView(Context context) {
        super(context);
    }

    public SceneEnableStatusFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public String getItemName(int position) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        // position must be a valid index into items; any stored value other than 1, not just 0,
        // gets the exception label.
        if (items.get(position) == 1) {
            return ResourceUtil.getString(R.string.zone_scene_enable_normal);
        }
        return ResourceUtil.getString(R.string.zone_scene_exception);
    }

    @Override
    public List<Integer> getItemList() {
        List<Integer> items = new ArrayList<>();
        items.add(1);
        items.add(0);
        return items;
    }


    @Override
    public boolean isItemChecked(int position) {
        if (checkedItems == null || checkedItems.isEmpty()) {
            return false;
        }
        // Unboxing to int makes the loop below compare by numeric value rather than by Integer
        // identity.
        int c = getItem(position);
        for (Integer isOpen : checkedItems) {
            if (isOpen == c) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemUnchecked(Integer item) {
        int rb = -1;
        // rb ends on the last matching index, so at most one entry is removed per call even if the
        // value appears twice.
        for (int i = 0; i < checkedItems.size(); i++) {
            if (item == checkedItems.get(i)) {
                rb = i;
            }
        }
        if (rb != -1) {
            // rb is an int, so this is remove(int) and removes by position, not by value.
            checkedItems.remove(rb);
        }
    }

    @Override
    public int getTitleName() {
        return R.string.dev_list_status_filer;
    }
}
