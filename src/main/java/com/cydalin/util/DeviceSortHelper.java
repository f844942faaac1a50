/*
 * Keeps a display order for device and scene lists for each user and family, and sorts lists by
 * it. getInstance builds or replaces the singleton when the key made from user and family changes,
 * and the constructor loads two id-to-position maps from a JsonConfig store through Gson.
 * recordOrder and sortList fill those maps from list positions, addOrderItem appends a single id
 * and removeOrderItem drops one, and each change is written back through saveOrders. Items with no
 * saved position are ordered by device category rank or by ascending scene id.
 */
package com.cydalin.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.bean.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DeviceSortHelper {
    /**
     * 为了UI显示按设备类型排序
     */
    enum DeviceSort {
        /**
         * Declaration order is the sort rank, because deviceComparator compares ordinals: door
         * locks sort first and CentralBox sorts last, after OTHER.
         */
        DoorLock(CategoryType.DoorLock),
        DoorLockYW(CategoryType.DoorLockYW),
        Mdb(CategoryType.MDB),
        IPC(CategoryType.IPC),
        Switcher(CategoryType.Switcher),
        Outlet(CategoryType.Outlet),
        SensorDoorContact(CategoryType.SensorDoorContact),
        SensorInfrared(CategoryType.SensorInfrared),
        Curtain(CategoryType.Curtain),
        LED_LIGHT(CategoryType.LedLight),
        /**
         * LED_LIGHT and LED_LED_ROPE share LedLight, and the category scan stops at the first
         * match, so LED_LED_ROPE is reached only through the productId check in getDeviceSort.
         */
        LED_LED_ROPE(CategoryType.LedLight),
        OTHER(CategoryType.Unknown),
        CentralBox(CategoryType.CentralBox);


        public final CategoryType type;

        DeviceSort(CategoryType type) {
            this.type = type;
        }

        //找到设备对应的区间
        public static DeviceSort getDeviceSort(DeviceBase device) {
            // Starting at OTHER means a category missing from the enum takes the OTHER rank.
            DeviceSort other = OTHER;
            for (DeviceSort sort : values()) {
                if (device.category == sort.type) {
                    other = sort;
                    break;
                }
            }
            // Two product ids in the LedLight category are moved to the LED_LED_ROPE rank,
            // directly after plain LED lights.
            if (other == LED_LIGHT && (device.productId == 2802 || device.productId == 2803)) {
                other = LED_LED_ROPE;
            }
            return other;
        }
    }

    /**
     * Compares devices only by DeviceSort rank, so devices of equal rank compare equal;
     * Collections.sort is stable, so they keep their existing relative order.
     */
    private static final Comparator<DeviceBase> deviceComparator = new Comparator<DeviceBase>() {
        public int compare(DeviceBase o1, DeviceBase o2) {
            DeviceSort s1 = DeviceSort.getDeviceSort(o1);
            DeviceSort s2 = DeviceSort.getDeviceSort(o2);
            if (s1.ordinal() > s2.ordinal()) {
                return 1;
            }
            if (s1.ordinal() < s2.ordinal()) {
                return -1;
            }
            return 0;
        }
    };

    //按场景id升序排列
    private static final Comparator<ControlScene> sceneComparator = new Comparator<ControlScene>() {
        public int compare(ControlScene o1, ControlScene o2) {
            // The difference gives the sign directly: scene ids 3 and 7 give -4, so scene 3 comes
            // first.
            return o1.sceneId - o2.sceneId;
        }
    };

    /**
     * Cached singleton bound to one userKey; it is replaced when the key for the current user and
     * family differs.
     */
    private static DeviceSortHelper instance;

    public JsonConfig storage;
    /**
     * Device id string to saved position in the list.
     */
    private HashMap<String, Integer> deviceOrder = new HashMap<>();
    /**
     * Scene id to saved position in the list.
     */
    private HashMap<Integer, Integer> sceneOrder = new HashMap<>();
    /*存储key：ui_用户id_家庭id*/
    protected String userKey;

    private DeviceSortHelper(String userKey) {
        this.userKey = userKey;
        // Loading here means every new instance already carries the stored orders for its key.
        loadOrders();
    }

    /**
     * With no logged-in user, a keyless instance is returned and not cached, so its maps start
     * empty and saveOrders writes nothing. Otherwise the cached instance is reused while its key
     * still equals ui_ plus user id plus family id, for example ui_12_5, and is rebuilt once the
     * user or family changes.
     */
    public static synchronized DeviceSortHelper getInstance() {
        UserInfo user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return new DeviceSortHelper(null);
        }

        if (instance == null) {
            instance = new DeviceSortHelper("ui_" + user.user_id + "_" + FamilyManager.getId());
        } else if (!instance.userKey.equals("ui_" + user.user_id + "_" + FamilyManager.getId())) {
            instance = new DeviceSortHelper("ui_" + user.user_id + "_" + FamilyManager.getId());
        }
        return instance;
    }

    public void loadOrders() {
        // A null or empty key leaves storage null and both maps empty, which also turns every
        // later saveOrders into a no-op.
        if (userKey == null || userKey.isEmpty()) {
            return;
        }
        storage = JsonConfig.getInstance(userKey);
        Gson gson = new Gson();
        Type type1 = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        Type type2 = new TypeToken<HashMap<Integer, Integer>>() {
        }.getType();
        // The null checks below replace a missing result with an empty map, so later put and
        // isEmpty calls always have a map to work on.
        deviceOrder = gson.fromJson(storage.getString("DevFrequencySort"), type1);
        sceneOrder = gson.fromJson(storage.getString("SceneFrequencySort"), type2);
        if (deviceOrder == null) {
            deviceOrder = new HashMap<>();
        }
        if (sceneOrder == null) {
            sceneOrder = new HashMap<>();
        }
    }

    /**
     * Serialises both maps to JSON under their keys and saves the store; it returns early when
     * there is no key or no storage.
     */
    private void saveOrders(boolean isDevice) {
        if (userKey == null || userKey.isEmpty()) {
            return;
        }
        if (storage == null) {
            return;
        }
        Gson gson = new Gson();
        storage.putString("DevFrequencySort", gson.toJson(deviceOrder));
        storage.putString("SceneFrequencySort", gson.toJson(sceneOrder));
        storage.save();
    }

    //使用列表数据记录排序
    public void recordOrder(List<?> list) {
        // The first element decides which map is updated, and the values stored are list indices:
        // [a, b, c] stores a=0, b=1, c=2. Ids not in the list keep whatever position they had
        // before.
        if (list == null || list.isEmpty()) {
            return;
        }
        //1.判断类型
        Object first = list.get(0);
        if (first instanceof DeviceBase) {
            for (int i = 0; i < list.size(); i++) {
                deviceOrder.put(((DeviceBase) list.get(i)).id, i);
            }
            saveOrders(true);
        } else if (first instanceof ControlScene) {
            for (int i = 0; i < list.size(); i++) {
                sceneOrder.put(((ControlScene) list.get(i)).sceneId, i);
            }
            saveOrders(false);
        } else if (first instanceof String) {   //不知道是设备还是场景id
            boolean change = false;
            for (int i = 0; i < list.size(); i++) {
                // A string that parses as an integer is taken as a scene id, and any other string
                // is stored as a device id in the catch. For example, ["12", "abc"] stores scene
                // 12 at 0 and device abc at 1.
                try {
                    sceneOrder.put(Integer.parseInt((String) list.get(i)), i);
                } catch (Exception e) {
                    deviceOrder.put((String) list.get(i), i);
                    change = true;
                }
            }
            saveOrders(change);
        } else if (first instanceof Integer) {
            // Integer lists are treated as scene ids only.
            for (int i = 0; i < list.size(); i++) {
                try {
                    sceneOrder.put((Integer) list.get(i), i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            saveOrders(false);
        }
    }

    //对list通用排序
    public void sortList(List<?> list, boolean isTopDevice) {
        if (list == null || list.isEmpty()) {
            return;
        }
        //1.判断类型
        Object first = list.get(0);
        // Category sorting is used when no device order has been saved yet, or when isTopDevice
        // forces it; otherwise the final branch sorts by the saved positions.
        if ((deviceOrder.isEmpty() || isTopDevice) && first instanceof DeviceBase) {
            //本地没有保存排序或按类型重排时，按设备类型排序
            ArrayList<DeviceBase> objs = (ArrayList<DeviceBase>) list;
            Collections.sort(objs, deviceComparator);
            // Only a first-time category sort is recorded as the saved order; a sort forced by
            // isTopDevice leaves the saved positions untouched.
            if (!isTopDevice) {
                for (int i = 0; i < list.size(); i++) {
                    deviceOrder.put(((DeviceBase) list.get(i)).id, i);
                }
                saveOrders(true);
            }
        } else if ((sceneOrder.isEmpty() || isTopDevice) && first instanceof ControlScene) {
            // Same flow as the device branch, using ascending scene id in place of category rank.
            ArrayList<ControlScene> objs = (ArrayList<ControlScene>) list;
            Collections.sort(objs, sceneComparator);
            if (!isTopDevice) {
                for (int i = 0; i < list.size(); i++) {
                    sceneOrder.put(((ControlScene) list.get(i)).sceneId, i);
                }
                saveOrders(false);
            }
        } else {  //其它排序
            // Items with saved positions come first in saved order, items without one follow, and
            // two unsaved items fall back to category rank or scene id. For example, with saved
            // {a=0, c=1}, the list [b, c, a] sorts to [a, c, b].
            Collections.sort(list, new Comparator<Object>() {
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof DeviceBase && o2 instanceof DeviceBase) {
                        Integer s1 = deviceOrder.get(((DeviceBase) o1).id);
                        Integer s2 = deviceOrder.get(((DeviceBase) o2).id);
                        if (s1 != null && s2 != null) {
                            return s1 - s2;
                        } else if (s1 == null && s2 == null) {
                            return deviceComparator.compare((DeviceBase) o1, (DeviceBase) o2);
                        } else if (s1 == null) {
                            return 1;
                        }
                        return -1;
                    } else if (o1 instanceof ControlScene && o2 instanceof ControlScene) {
                        Integer s1 = sceneOrder.get(((ControlScene) o1).sceneId);
                        Integer s2 = sceneOrder.get(((ControlScene) o2).sceneId);
                        if (s1 != null && s2 != null) {
                            return s1 - s2;
                        } else if (s1 == null && s2 == null) {
                            return sceneComparator.compare((ControlScene) o1, (ControlScene) o2);
                        } else if (s1 == null) {
                            return 1;
                        }
                        return -1;
                    }
                    // Pairs of mixed or unknown types compare equal and keep their relative order.
                    return 0;
                }
            });
        }
    }

    /**
     * A string that Integer.parseInt accepts goes to the scene map, and anything it rejects goes
     * to the device map; the change is saved at once.
     */
    public void addOrderItem(String id) {
        if (id == null || id.isEmpty()) {
            return;
        }
        try {     //场景id
            int sceneId = Integer.parseInt(id);
            // Appends at the end: the new id gets one past the highest stored position.
            sceneOrder.put(sceneId, nextPosition(sceneOrder));
            saveOrders(false);
        } catch (NumberFormatException ex) {
            //设备id
            deviceOrder.put(id, nextPosition(deviceOrder));
            saveOrders(true);
        }
    }

    /**
     * Uses the same numeric test as addOrderItem. Removing an id sends it back to the unsaved
     * ordering in sortList, and the remaining positions are not renumbered.
     */
    public void removeOrderItem(String id) {
        if (id == null || id.isEmpty()) {
            return;
        }
        try {     //场景id
            int sceneId = Integer.parseInt(id);
            sceneOrder.remove(sceneId);
            saveOrders(false);
        } catch (NumberFormatException ex) { //设备id
            deviceOrder.remove(id);
            saveOrders(true);
        }
    }

    public void clearOrderItem(String m_id) {
    }

    /**
     * Scans every value for the maximum: positions {0, 3, 1} give 4 and an empty map gives 0. Gaps
     * left by removals are not reused.
     */
    private static int nextPosition(HashMap<?, Integer> map) {
        int next = 0;
        for (Integer v : map.values()) {
            if (v != null && v >= next) {
                next = v + 1;
            }
        }
        return next;
    }

}
