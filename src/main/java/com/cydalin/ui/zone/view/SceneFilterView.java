/*
 * Filter panel listing a single scene option, taken from a string resource. An item's checked
 * state is found by comparing its text with the strings in checkedItems.
 */
package com.cydalin.ui.zone.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.view.BaseFilterView;

import java.util.ArrayList;
import java.util.List;

public class SceneFilterView extends BaseFilterView<String> {

    public SceneFilterView(Context context) {
        super(context);
    }

    public SceneFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public int getTitleName() {
        return R.string.region_detail_filter_scene;
    }

    @Override
    public String getItemName(int position) {
        return items.get(position);
    }

    @Override
    public boolean isItemChecked(int position) {
        // A null or empty checked list means nothing is checked.
        if (checkedItems == null || checkedItems.isEmpty()) {
            return false;
        } else {

            String item = getItem(position);
            for (String filterItem : checkedItems) {
                if (filterItem.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onItemUnchecked(String position) {
        if (checkedItems == null || checkedItems.isEmpty()) {
            return;
        }

        int deleteIdx = -1;
        // The scan does not stop at a match, so the last equal entry is chosen. Only that one
        // entry is removed, and earlier duplicates stay.
        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.get(i).equals(position)) {
                deleteIdx = i;
            }
        }

        if (deleteIdx != -1) {
            checkedItems.remove(deleteIdx);
        }
    }

    @Override
    public List getItemList() {
        // A new list holding one localized string is built on each call.
        List items = new ArrayList();
        items.add(ResourceUtil.getString(R.string.region_detail_show_scene));
        return items;
    }
}
