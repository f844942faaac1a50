/*
 * Manual-add screen for the switch category; it hands its base fragment a tips string array, a
 * drawable pair chosen by isN and its type key.
 */
package com.cydalin.ui.device.scan.mad;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;

public class SwitcherAddFragment extends DefaultIconManuallyAddFragment {
    public static final String TAG = "p";

    @Override
    protected CharSequence[] getTips() {
        return getTipsArray();
    }

    protected String[] getTipsArray() {
        return getResources().getStringArray(R.array.device_switcher_add_tips);
    }

    /**
     * isN true returns the _n drawable, false the _d one.
     */
    @Override
    protected int getIconResource(boolean isN) {
        return isN ? R.drawable.device_add_switch_n : R.drawable.device_add_switch_d;
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.Switcher;
    }

    @Override
    protected String getTypeKey() {
        return "kaiguan";
    }

}
