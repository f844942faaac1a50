package com.cydalin.ui.device.action;

import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.main.AppConfig;
import com.cydalin.spotmau.main.AppContext;

/**
 * Address of the add-device help pages opened from the add flows: the app config's FAQ lead page
 * of the device's category.
 */
public class DeviceHelpUrl {

    /**
     * The lead page for a category; a null or unlisted category gets the "other question" page.
     */
    public static String helpCenter(CategoryType category) {
        AppConfig config = AppContext.getInstance().getAppConfig();
        if (category == null) {
            return config.getFaqOtherQuestionUrl();
        }
        switch (category) {
            case DoorLock:
            case DoorLockYW:
            case SmartDoor:
                return config.getFaqLockLeadUrl();
            case Doorbell:
            case DoorbellYW:
                return config.getFaqDoorbellLeadUrl();
            case MDB:
            case MdbYW:
                return config.getFaqCateyeLeadUrl();
            case IPC:
                return config.getFaqIpcLeadUrl();
            case Curtain:
                return config.getFaqBlindLeadUrl();
            case SensorInfrared:
                return config.getFaqInfraredLeadUrl();
            case CentralBox:
                return config.getFaqManagedLeadUrl();
            case Outlet:
                return config.getFaqSocketLeadUrl();
            case Switcher:
                return config.getFaqSwitchLeadUrl();
            default:
                return config.getFaqOtherQuestionUrl();
        }
    }
}
