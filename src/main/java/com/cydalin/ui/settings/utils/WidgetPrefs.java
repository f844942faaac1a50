/*
 * Keeps the home widget's settings in AppSettings under keys prefixed with the current family id:
 * whether the widget is shown, whether it has been initialized, and the comma-separated ids of its
 * chosen devices and scenes. updateWidgetItems turns that id string into visible items; on first
 * use with no ids, it picks defaults and stores their ids. containsWidgetItem checks a single id
 * against the stored string. When resolving stored ids, only devices that pass isSelectableDevice
 * and ControlScene items are matched.
 */
package com.cydalin.ui.settings.utils;

import android.text.TextUtils;

import com.cydalin.business.homezone.HomeZoneUtils;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.util.ArrayList;
import java.util.List;

public class WidgetPrefs {
    public static void setWidgetShown(boolean isShown) {
        AppSettings.getInstance().putBoolean( 1, IAppSettingManager.ModuleType.FAMILY , widgetKey( "_widget_isshow") , isShown);
    }

    public static boolean isWidgetShown() {
        // Defaults to true, so the widget shows until false is stored through setWidgetShown.
        return AppSettings.getInstance().getBoolean(1, IAppSettingManager.ModuleType.FAMILY, widgetKey("_widget_isshow"), true);
    }

    public static void setWidgetCommonId(String commonId) {
        AppSettings.getInstance().putString( 1, IAppSettingManager.ModuleType.FAMILY , widgetKey( "_widget_common_id") , commonId);
    }

    public static String getWidgetCommonId() {
        return AppSettings.getInstance().getString(1, IAppSettingManager.ModuleType.FAMILY, widgetKey("_widget_common_id"));
    }

    public static List<Object> updateWidgetItems(String commons) {
        List<Object> visibleItems = HomeZoneUtils.getVisibleItems();
        // An empty or missing visible list returns null, not an empty list.
        if ((visibleItems == null) || visibleItems.isEmpty()) {
            return null;
        }
        String[] split = null;
        if (commons != null) {
            try {
                split = commons.split(",");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<Object> selects = new ArrayList<>();
        // Defaults are picked only when no ids are stored and the init flag is unset. An empty
        // string after initialization skips both branches and returns an empty list. A string such
        // as "," splits to length 0, so it is treated like no ids.
        if (((TextUtils.isEmpty(commons)) || (split == null) || (split.length == 0)) && isWidgetNotInitialized()) { //未初始化
            // The door lock from HomeZoneUtils goes first, then visible items fill the list up to
            // four in total. The loop skips further door locks, smart door devices and
            // unselectable devices, while scenes and other non-device items are taken in visible
            // order.
            DeviceBase lock = HomeZoneUtils.getDoorLock();
            if (lock != null) {
                selects.add(lock);
            }
            for (Object item : visibleItems) {
                if (selects.size() == 4) {
                    break;
                }
                if ((item instanceof DeviceBase) && ((!isSelectableDevice((DeviceBase) item))
                        || (item instanceof DoorLock) || (item instanceof SmartDoorDevice))) {
                    continue;
                }
                selects.add(item);
            }
            // Device and scene ids are joined with commas and the trailing comma is removed, e.g.
            // device "a" and scene 5 give "a,5". If no id was appended, nothing is stored and the
            // list is returned as it is.
            StringBuffer buffer = new StringBuffer();
            for (Object obj : selects) {
                if (obj instanceof DeviceBase) {
                    buffer.append(((DeviceBase) obj).id);
                    buffer.append(",");
                }
                if (obj instanceof ControlScene) {
                    buffer.append(((ControlScene) obj).sceneId);
                    buffer.append(",");
                }
            }
            if (TextUtils.isEmpty(buffer)) {
                return selects;
            }
            buffer.delete(buffer.length() - 1, buffer.length());
            String temp = buffer.toString();
            setWidgetCommonId(temp.trim());
        } else if ((!(TextUtils.isEmpty(commons))) && (split != null)) {
            int length = split.length;
            // Items come back in stored id order, not visible order. Each id takes its first
            // matching visible item; ids with no visible match, or matching only an unselectable
            // device, are dropped. Scene ids are compared as strings through sceneId + "".
            for (int i = 0; i < length; i++) {
                String id = split[i];
                for (Object item : visibleItems) {
                    if (item instanceof DeviceBase) {
                        if (!isSelectableDevice((DeviceBase) item)) {
                            continue;
                        }
                        DeviceBase device = (DeviceBase) item;
                        if (device.id.equals(id)) {
                            selects.add(item);
                            break;
                        }
                    }
                    if (item instanceof ControlScene) {
                        ControlScene scene = (ControlScene) item;
                        String sceneId = scene.sceneId + "";
                        if ((sceneId.equals(id))) {
                            selects.add(item);
                            break;
                        }
                    }
                }
            }
        }
        return selects;
    }

    /**
     * 是否包含widgetitem
     */
    public static boolean containsWidgetItem(String id) {
        String commonId = getWidgetCommonId();
        String[] split = null;
        if (commonId != null) {
            try {
                split = commonId.split(",");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // No stored string means no match. A null id never matches either, because equals(null) is
        // false.
        if (split == null) {
            return false;
        }
        int length = split.length;
        for (int i = 0; i < length; i++) {
            if (split[i].equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置已初始化
     */
    public static void initWidget() {
        // Once set, updateWidgetItems no longer picks defaults for an empty id string.
        AppSettings.getInstance().putBoolean( 1, IAppSettingManager.ModuleType.FAMILY , widgetKey("_widget_init") , true);
    }

    /**
     * 未初始化
     */
    public static boolean isWidgetNotInitialized() {
        return !AppSettings.getInstance().getBoolean(1, IAppSettingManager.ModuleType.FAMILY, widgetKey("_widget_init"), false);
    }

    private static String widgetKey(String key) {
        // For example, family id 12 and "_widget_init" give "12_widget_init", so each family keeps
        // separate widget settings.
        return FamilyManager.getId() + key;
    }

    private static boolean isSelectableDevice(DeviceBase device) {
        // Excludes CBox, BaseIPC and devices whose category has the parent type Sensor. A null
        // device is never selectable.
        return ((device != null) && (!(device instanceof CBox)) && (!(device instanceof BaseIPC)) && (device.category.parentType() != CategoryType.Sensor));
    }
}
