package com.cydalin.ui.device.action;

import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.main.AppContext;

/**
 * Address of the add-device help pages opened from the add flows.
 */
public class DeviceHelpUrl {

    /**
     * The help centre page for a device category; every category shares the app's help page.
     */
    public static String helpCenter(CategoryType category) {
        return AppContext.getInstance().getAppConfig().getHelpUrl();
    }
}
