package com.cydalin.business.devicescene;

import com.cydalin.business.home.model.GroupBindUser;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.scene.bean.ControlScene;

import java.util.List;

/**
 * 设备和场景的分组（房间）管理接口
 */
public interface DeviceSceneManager {

    // 清空所有分组数据
    void clear();

    // 获取所有分组列表
    List<DeviceGroup> getZones();

    // 获取默认分组列表
    List<DeviceGroup> getManagedZones();

    // 是否是默认分组
    boolean isDefaultZone(DeviceGroup zone);

    // 当前用户是否是某个分组的管理员
    boolean hasManagedZone();

    // 当前用户是否是分组的管理员
    boolean isZoneManager(DeviceGroup zone);

    // 当前用户是否是分组的成员
    boolean isZoneMember(DeviceGroup zone);

    // 是否有这个分组
    boolean containsZone(DeviceGroup zone);

    // 获取指定ID的分组
    DeviceGroup getZoneById(int groupId);

    /**
     * The zone holding the given scene id; for 0 the default zone.
     */
    DeviceGroup getZoneOfScene(int sceneId);

    /**
     * The zone holding the given device id, or the default zone when none does.
     */
    DeviceGroup getGroupOfDevice(String tag);

    // 获取指定用户管理的分组列表
    List<DeviceGroup> getManagedZonesOf(int uid);

    // 获取分组中所有的设备
    List<DeviceBase> getDevices(DeviceGroup zone);

    // 获取分组中所有的场景
    List<ControlScene> getScenes(DeviceGroup zone);

    // 获取分组中所有的成员
    List<GroupBindUser> getZoneUsers(DeviceGroup zone);

    // 获取分组中指定的成员
    GroupBindUser getZoneUser(DeviceGroup zone, int uid);

    // 加入分组变化监听器
    void addListener(DeviceListener listener);

    /**
     * Pass the same instance that was given to addListener.
     */
    void removeZoneListener(DeviceListener listener);

    // 加入分组列表监听器
    void loadDevices(DeviceListCallback callback);

    // 删除分组列表监听器
    void removeZoneListListener(DeviceListCallback listener);

    // 创建分组
    void createZone(String zoneName, List<GroupBindUser> bindUsers, ResultCallback<DeviceGroup> callback);

    // 从服务器加载分组列表
    void loadZones(String sceneType, ResultCallback<List<DeviceGroup>> callback);

    // 删除分组
    void deleteZone(DeviceGroup zone, ResultCallback<Boolean> callback);

    // 重命名分组
    void renameZone(DeviceGroup zone, String zoneName, ResultCallback<DeviceGroup> callback);

    // 设置分组的设备
    void bindDevices(DeviceGroup zone, List<DeviceBase> devices, ResultCallback<DeviceGroup> callback);

    // 设置分组的成员
    void setZoneUsers(DeviceGroup zone, List<GroupBindUser> users, ResultCallback<DeviceGroup> callback);

    /**
     * 分组变化监听器
     */
    interface DeviceListener {
        void onZoneAdded(DeviceGroup zone);

        void onZoneRemoved(DeviceGroup zone);

        void onZonesLoaded();
    }

    /**
     * 分组列表变化的回调
     */
    interface DeviceListCallback {
        /**
         * Receives the zones whose devices, scenes, members or name changed.
         */
        void onZonesChanged(List<DeviceGroup> zones);
    }
}
