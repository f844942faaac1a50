/*
 * Keeps, per family, which devices and scenes appear on the home screen and in what order, as show
 * and hide id lists plus a sort flag, cached in memory and stored remotely through the user
 * session config. loadHomeZoneItems replaces the cached map with the one from the server.
 * saveHomeZoneItems computes the current family's entry from a visible list, uploads the whole map
 * and adopts it only on success. Both paths call rebuildHomeZones to turn the map into the layout
 * list that getCurrentHomeZone searches, then notify registered change listeners, so
 * getCurrentHomeZone returns null until a load or save succeeds.
 */
package com.cydalin.business.homezone;

import com.cydalin.common.ResultCallback;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.user.bean.ZoneCommonListInfo;
import com.cydalin.spotmau.user.bean.ZoneLayoutInfo;
import com.cydalin.spotmau.user.service.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功  能：首页布局的管理类
 */
public class HomeZoneManager {
    /**
     * 当前设备布局
     */
    private Map<String, ZoneCommonListInfo.ZoneCommonInfo> homeZoneItems = new HashMap<>();

    /**
     * Listeners are called in registration order after every load response, successful or not, and
     * after each save that returns 200.
     */
    private List<ChangeListener> changeListeners = new ArrayList<>();//首页数据刷新监听器集合

    /**
     * Derived from homeZoneItems by rebuildHomeZones, one entry per map key; stays null until the
     * first successful load or save.
     */
    private List<ZoneLayoutInfo> homeZoneList = null;

    /**
     * Holder idiom: INSTANCE is created on the first call to getInstance, and class initialization
     * guarantees it is created only once.
     */
    private static class InstanceHolder {
        private static final HomeZoneManager INSTANCE = new HomeZoneManager();
    }

    private HomeZoneManager() {
    }

    public static HomeZoneManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 保存当前家庭首页设备布局
     * @param visibleItems 显示的设备集合
     */
    public void saveHomeZoneItems(List<Object> visibleItems, boolean sort, final ResultCallback<Boolean> callback) {
        ZoneLayoutInfo zoneInfo = getCurrentHomeZone();
        // Working on a copy leaves the cached map unchanged if the upload fails; the copy replaces
        // it only on a 200 reply.
        final Map<String, ZoneCommonListInfo.ZoneCommonInfo> items = new HashMap<>(this.homeZoneItems);
        final List<Object> hideItems = new ArrayList<>();
        List<Object> allItems = new ArrayList<>();
        // Only the first group returned by getZones supplies the devices and scenes that can be
        // hidden.
        List<DeviceGroup> deviceGroups = ComponentLocator.getDeviceSceneManager().getZones();
        if (deviceGroups != null && deviceGroups.size() > 0) {
            List<DeviceBase> deviceBaseList = ComponentLocator.getDeviceSceneManager().getDevices(deviceGroups.get(0));
            if (deviceBaseList != null) {
                allItems.addAll(deviceBaseList);
            }
            List<ControlScene> controlSceneList = ComponentLocator.getDeviceSceneManager().getScenes(deviceGroups.get(0));
            if (controlSceneList != null) {
                allItems.addAll(controlSceneList);
            }
        }
        // Every device or scene of that group not found in visibleItems (membership by equals)
        // goes to the hidden list; null entries are skipped.
        for (Object objectItem : allItems) {
            if (objectItem == null) {
                continue;
            }
            if (visibleItems != null && visibleItems.contains(objectItem)) {
                continue;
            }
            hideItems.add(objectItem);
        }

        ZoneCommonListInfo.ZoneCommonInfo visibleCommonZoneInfo = new ZoneCommonListInfo.ZoneCommonInfo();
        // With no stored layout for this family, or an empty show list, the new lists are the
        // plain id lists in the given order.
        if (zoneInfo == null || zoneInfo.show == null || zoneInfo.show.isEmpty()) {
            visibleCommonZoneInfo.show = visibleItems == null ? new ArrayList<Object>() : HomeZoneUtils.toIds(visibleItems);
            visibleCommonZoneInfo.hide = HomeZoneUtils.toIds(hideItems);
            visibleCommonZoneInfo.sort = sort;
        } else {
            // Once a family's layout is marked sorted it stays sorted, because the stored flag is
            // combined with OR.
            visibleCommonZoneInfo.sort = sort || zoneInfo.sort;
            List<Object> shownItems = visibleItems == null ? new ArrayList<Object>() : visibleItems;
            // A sort request replaces the stored order with the given order; otherwise mergeItems
            // keeps stored positions and appends new entries.
            visibleCommonZoneInfo.show = sort ? HomeZoneUtils.toIds(shownItems) : mergeItems(shownItems, zoneInfo.show);
            visibleCommonZoneInfo.hide = sort ? HomeZoneUtils.toIds(hideItems) : mergeItems(hideItems, (zoneInfo.hide == null ? new ArrayList<>() : zoneInfo.hide));
        }

        // The key is the family id as decimal text, which rebuildHomeZones parses back into
        // home_id.
        items.put(FamilyManager.getId() + "", visibleCommonZoneInfo);

        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        // The whole map, including other families' entries, is sent in one update.
        userSession.getUserConfig().updateSettings("reqSetHomeZoneItemList", items, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int errCode, Boolean result) {
                if (200 == errCode) {
                    homeZoneItems = items;
                    rebuildHomeZones();
                    for (ChangeListener listener : changeListeners) {
                        listener.onChanged();
                    }
                }
                // The callback always receives the error code and a null result, whether or not
                // the save succeeded.
                if (callback != null) {
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }

    /**
     * Keeps the stored order of uids for objects still in items and appends the rest of items in
     * their own order. For example, stored [A, B, C] with items [C, D, A] becomes [A, B, C, D]
     * after appending, then [A, C, D] after dropping B. Stored ids that no longer resolve to a
     * device or scene are dropped by toItems.
     */
    private List<Object> mergeItems(List<Object> items, List<Object> uids) {
        List<Object> objectList = HomeZoneUtils.toItems(uids);
        for (Object object : items) {
            if (!objectList.contains(object)) {
                objectList.add(object);
            }
        }

        // Walking backwards lets removal go on without skipping the element that follows each
        // removed one.
        for (int i = objectList.size() - 1; i >= 0; i--) {
            Object object = objectList.get(i);
            if (!items.contains(object)) {
                objectList.remove(object);
            }
        }
        return HomeZoneUtils.toIds(objectList);
    }

    /**
     * @param msgType       请求的消息类型
     */
    public void loadHomeZoneItems(String msgType, final ResultCallback<List<ZoneLayoutInfo>> callback) {
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        userSession.getUserConfig().fetchAppConfig(msgType, new ResultCallback<ZoneCommonListInfo>() {
            @Override
            public void onResultCallback(int errCode, ZoneCommonListInfo data) {
                // A missing or empty map counts as a failure: the cache is left as it was, the
                // callback gets null, and listeners are still notified.
                if (200 == errCode && data != null && data.user_area_item != null && !data.user_area_item.isEmpty()) {
                    homeZoneItems = data.user_area_item;
                    rebuildHomeZones();
                    
                    if (callback != null) {
                        // The callback receives the rebuilt list covering every family in the map,
                        // not only the current one.
                        callback.onResultCallback(errCode, homeZoneList);
                    }
                    for (ChangeListener listener : changeListeners) {
                        listener.onChanged();
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(errCode, null);
                    }
                    for (ChangeListener listener : changeListeners) {
                        listener.onChanged();
                    }
                }
            }
        });
    }

    public ZoneLayoutInfo getCurrentHomeZone(){
        if(homeZoneList != null){
            for (ZoneLayoutInfo layout : homeZoneList) {
                // Compares home_id with the current family id; an entry whose map key was not a
                // number has home_id -1.
                if(layout.home_id == FamilyManager.getId()){
                    return layout;
                }
            }
        }
        return null;
    }

    private void rebuildHomeZones() {
        homeZoneList = new ArrayList<>();
        // Order follows HashMap iteration, so the list has no defined order across families.
        for (String key : homeZoneItems.keySet()) {
            ZoneLayoutInfo zoneInfo = new ZoneLayoutInfo();
            int homeId = -1;
            try {
                // A key that is not a valid integer yields home_id -1 instead of failing the
                // rebuild.
                homeId = Integer.parseInt(key);
            }catch (Exception err){
                homeId = -1;
            }
            zoneInfo.home_id = homeId;
            // A null map value gives null show and hide lists and sort false.
            zoneInfo.show = homeZoneItems.get(key) != null ? homeZoneItems.get(key).show : null;
            zoneInfo.hide = homeZoneItems.get(key) != null ? homeZoneItems.get(key).hide : null;
            zoneInfo.sort = homeZoneItems.get(key) != null ? homeZoneItems.get(key).sort : false;
            homeZoneList.add(zoneInfo);
        }
    }

    public interface ChangeListener {
        void onChanged();
    }

    /**
     * The same listener can be added more than once and is then called once per registration;
     * removeChangeListener drops one such registration.
     */
    public void addChangeListener(ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    public void removeChangeListener(ChangeListener changeListener) {
        changeListeners.remove(changeListener);
    }
}
