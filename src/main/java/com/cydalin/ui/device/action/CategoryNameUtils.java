/*
 * Maps a device CategoryType to the display name held in the app config, reading AppContext's
 * current config on each lookup rather than storing names here.
 */
package com.cydalin.ui.device.action;

import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.main.AppContext;

public class CategoryNameUtils {

    //设备类目 转换名称
    public static String getCategoryName(CategoryType category) {
        // The empty start value is always replaced, since every case, default included, assigns a
        // name.
        String categoryName = "";
        // Switching on a null category throws NullPointerException, so callers must pass a value;
        // any type not listed gets the config's default category name.
        switch (category) {
            // DoorLock and DoorLockYW share one name, as do Doorbell and DoorbellYW below.
            case DoorLock:
            case DoorLockYW:
                categoryName = AppContext.getInstance().getAppConfig().getDoorLockCategoryName();
                break;
            case Doorbell:
            case DoorbellYW:
                categoryName = AppContext.getInstance().getAppConfig().getDoorbellCategoryName();
                break;
            case SensorDoorContact:
                categoryName = AppContext.getInstance().getAppConfig().getDoorContactCategoryName();
                break;
            case SensorInfrared:
                categoryName = AppContext.getInstance().getAppConfig().getInfraredSensorCategoryName();
                break;
            case Curtain:
                categoryName = AppContext.getInstance().getAppConfig().getCurtainCategoryName();
                break;
            case CentralBox:
                categoryName = AppContext.getInstance().getAppConfig().getCentralBoxCategoryName();
                break;
            case Switcher:
                categoryName = AppContext.getInstance().getAppConfig().getSwitcherCategoryName();
                break;
            case Outlet:
                categoryName = AppContext.getInstance().getAppConfig().getOutletCategoryName();
                break;
            case IPC:
                categoryName = AppContext.getInstance().getAppConfig().getIpcCategoryName();
                break;
            case MDB:
                categoryName = AppContext.getInstance().getAppConfig().getMdbCategoryName();
                break;
            default:
                categoryName = AppContext.getInstance().getAppConfig().getDefaultCategoryName();
                break;
        }
        return categoryName;
    }
}
