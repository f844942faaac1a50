/*
 * Converts between home-screen item objects (devices and scenes) and the stored id lists, and
 * computes the ordered list of items to show for the current family. getVisibleItems combines
 * HomeZoneManager's current layout with the devices and scenes of the first group from the
 * device-scene manager, dropping items whose group is collapsed and appending items the layout
 * does not yet mention. toIds and toItems map devices to string ids and scenes to numeric scene
 * ids and back. The preferred door lock id is kept per family in app settings, written by
 * saveDoorLock and read by getDoorLock.
 */
package com.cydalin.business.homezone;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.bean.ZoneLayoutInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeZoneUtils {
    /**
     * Returns the position of the first entry of the same kind as item with the same key: device
     * ids compared by equals, scene ids by ==. Objects of any other type never match, and a null
     * list gives -1.
     */
    public static int indexOfItem(Object item, List<Object> items) {
        if (items == null) {
            return -1;
        }

        for (int i = 0; i < items.size(); i++) {
            Object candidate = items.get(i);
            if (item instanceof DeviceBase && candidate instanceof DeviceBase && ((DeviceBase) item).id.equals(((DeviceBase) candidate).id)) {
                return i;
            }
            if (item instanceof ControlScene && candidate instanceof ControlScene && ((ControlScene) item).sceneId == ((ControlScene) candidate).sceneId) {
                return i;
            }
        }
        return -1;
    }

    public static List<Object> getVisibleItems() {
        ZoneLayoutInfo currentLayout = HomeZoneManager.getInstance().getCurrentHomeZone();
        List<DeviceGroup> deviceGroups = ComponentLocator.getDeviceSceneManager().getZones();
        if (deviceGroups != null && deviceGroups.size() > 0) {

            List<DeviceBase> deviceList = ComponentLocator.getDeviceSceneManager().getDevices(deviceGroups.get(0));
            List<ControlScene> scenes = ComponentLocator.getDeviceSceneManager().getScenes(deviceGroups.get(0));
            // Scenes go in reversed, followed by devices in their given order; the backward walks
            // below then yield devices last-to-first followed by scenes in their original order.
            List<Object> totals = new ArrayList<>();
            if (scenes.isEmpty() == false) {
                for (int i = scenes.size() - 1; i >= 0; i--) {
                    totals.add(scenes.get(i));
                }
            }

            if (deviceList.isEmpty() == false) {
                totals.addAll(deviceList);
            }
            //显示列表中有，隐藏列表无
            if (currentLayout == null || currentLayout.show == null || currentLayout.hide == null) {
                List<Object> items = new ArrayList<>();
                for (int i = totals.size() - 1; i >= 0; i--) {
                    Object object = totals.get(i);
                    if (object instanceof DeviceBase) {
                        if (isSupportedDevice(((DeviceBase) object)) == false) {
                            continue;
                        }
                        items.add(object);
                    }
                    if (object instanceof ControlScene) {
                        items.add(object);
                    }
                }
                return items;
            }
            // Stored ids that no longer resolve to a device or scene are dropped here.
            List<Object> shows = toItems(currentLayout.show);
            List<Object> hides = toItems(currentLayout.hide);

            //删除不可见的项
            List<Object> deleteItems = new ArrayList<>();
            for (Object object : shows) {
                if (isVisible(object) == false) {
                    deleteItems.add(object);
                }
            }
            shows.removeAll(deleteItems);

            // After removing every hidden and shown item, totals holds only items the layout has
            // never mentioned; these are appended after the stored order using the same backward
            // walk and CBox filter as above.
            for (Object showObject : hides) {
                if (totals.contains(showObject)) {
                    totals.remove(showObject);
                }
            }

            for (Object showObject : shows) {
                if (totals.contains(showObject)) {
                    totals.remove(showObject);
                }
            }
            for (int i = totals.size() - 1; i >= 0; i--) {
                Object object = totals.get(i);
                if (object instanceof DeviceBase) {
                    if (isSupportedDevice(((DeviceBase) object)) == false) {
                        continue;
                    }
                    shows.add(object);
                }
                if (object instanceof ControlScene) {
                    shows.add(object);
                }
            }
            return shows;
        }
        // Returns null only when the device-scene manager reports no groups at all.
        return null;
    }

    /**
     * Devices become their string id and scenes their sceneId; any other object is dropped, so the
     * result can be shorter than the input.
     */
    public static List<Object> toIds(List<Object> items) {
        List<Object> scenes = new ArrayList<>();
        for (Object object : items) {
            if (object instanceof DeviceBase) {
                scenes.add(((DeviceBase) object).id);
            }
            if (object instanceof ControlScene) {
                scenes.add(((ControlScene) object).sceneId);
            }
        }
        return scenes;
    }

    /**
     * Strings are resolved as device ids, and Double and Integer values as scene ids, a Double
     * truncated with intValue so 12.0 looks up scene 12. Ids with no matching device or scene, and
     * values of other types, are dropped; the list itself must not be null.
     */
    public static List<Object> toItems(List<Object> items) {
        List<Object> devices = new ArrayList<>();
        DeviceBase deviceBase = null;
        ControlScene scene = null;
        for (Object object : items) {
            if (object instanceof String) {
                deviceBase = DeviceCenter.getInstance().getDevice((String) object);
                if (deviceBase != null) {
                    devices.add(deviceBase);
                }
            }
            if (object instanceof Double) {
                scene = SceneManager.getInstance().getScene(((Double) object).intValue());
                if (scene != null) {
                    devices.add(scene);
                }
            }
            if (object instanceof Integer) {
                scene = SceneManager.getInstance().getScene(((Integer) object).intValue());
                if (scene != null) {
                    devices.add(scene);
                }
            }
        }
        return devices;
    }

    /**
     * Returns the remembered lock when it is a DoorLock or SmartDoorDevice shown on the current
     * home screen; otherwise the first such lock among the shown items whose id is in the first
     * group's tags, or null.
     */
    public static DeviceBase getDoorLock() {
        ZoneLayoutInfo zoneLayoutInfo = HomeZoneManager.getInstance().getCurrentHomeZone();
        if (zoneLayoutInfo == null || zoneLayoutInfo.show == null) {
            return null;
        }
        List<Object> shows = toItems(zoneLayoutInfo.show);
        if (shows == null || shows.isEmpty()) {
            return null;
        }
        // The preference key joins the current family id with a fixed suffix, so each family
        // remembers its own lock; saveDoorLock writes the same key.
        String lockId = AppSettings.getInstance().getString(
                1,
                IAppSettingManager.ModuleType.FAMILY,
                FamilyManager.getId() + "_dlock_common_id");

        DeviceBase device = DeviceCenter.getInstance().getDevice(lockId);
        // shows.contains(device) compares the looked-up device with the resolved items by equals;
        // a null lookup fails both instanceof checks.
        if ((device instanceof DoorLock || device instanceof SmartDoorDevice) && shows.contains(device)) {
            return device;
        }
        List<DeviceGroup> deviceGroups = ComponentLocator.getDeviceSceneManager().getZones();
        if (deviceGroups != null && deviceGroups.size() > 0) {
            for (Object object : shows) {
                if (object instanceof DoorLock || object instanceof SmartDoorDevice) {
                    if (deviceGroups.get(0).tags.contains(((DeviceBase) object).id)) {
                        return (DeviceBase) object;
                    }
                }
            }
        }
        return null;
    }

    /**
     * CBox devices and null are the only inputs rejected from the home-screen list.
     */
    public static boolean isSupportedDevice(DeviceBase deviceBase) {
        if (deviceBase == null) {
            return false;
        }
        if (deviceBase instanceof CBox) {
            return false;
        }
        return true;
    }

    /**
     * An item counts as hidden only when a group is found for it and that group is not expanded;
     * items of other types or with no group count as visible.
     */
    public static boolean isVisible(Object object) {
        if (object == null) {
            return false;
        }
        DeviceGroup deviceGroup = null;
        if (object instanceof DeviceBase) {
            deviceGroup = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(((DeviceBase) object).id);
        } else if (object instanceof ControlScene) {
            deviceGroup = ComponentLocator.getDeviceSceneManager().getZoneOfScene(((ControlScene) object).sceneId);
        }
        return !(deviceGroup != null && deviceGroup.isExpanded() == false);
    }

    /**
     * A null device is written as an empty string rather than removing the setting.
     */
    public static void saveDoorLock(DeviceBase device) {
        AppSettings.getInstance().putString(1,
                IAppSettingManager.ModuleType.FAMILY,
                FamilyManager.getId() + "_dlock_common_id", device == null ? "" : device.id);
    }
}
