/*
 * Curtain add screen: tips come from a string array resource, with curtain icons, its own event
 * key and no tip image.
 */
package com.cydalin.ui.device.scan.mad;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;

public class CurtainAddFragment extends DefaultIconManuallyAddFragment {
    public static final String CURTAIN_TAG = "d";

    @Override
    protected CharSequence[] getTips() {
        return getTipsArray();
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.Curtain;
    }

    /**
     * Reads from resources, so it needs the fragment to be attached.
     */
    protected String[] getTipsArray() {
        return getResources().getStringArray(R.array.device_curtain_add_tips);
    }

    @Override
    protected int getIconResource(boolean light) {
        return light ? R.drawable.device_add_curtain_n : R.drawable.device_add_curtain_d;
    }

    @Override
    protected String getTypeKey() {
        return "chuanglian";
    }
}
