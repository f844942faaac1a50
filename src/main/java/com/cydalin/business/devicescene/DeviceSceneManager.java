package com.cydalin.business.devicescene;

import com.cydalin.business.home.model.GroupBindUser;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.scene.bean.ControlScene;

import java.util.List;

/**
 * 设备和场景管理接口
 */
public interface DeviceSceneManager {

    // 加入设备变化监听器
    void addListener(DeviceListener listener);

    // 设置设备通栏的启用状态
    void setGroupEnabled(DeviceGroup device, ResultCallback<Boolean> callback);

    // 加入子设备
    void addSubGroup(DeviceGroup parent, String groupName, ResultCallback<DeviceGroup> callback);

    // 加入设备到通栏
    void addDevicesToGroup(DeviceGroup group, List<DeviceBase> devices, ResultCallback<DeviceGroup> callback);

    /**
     * Looks groups up by a String device id, unlike the int ids taken by getGroupById and
     * getDeviceById.
     */
    void getGroups(String deviceId, ResultCallback<List<DeviceGroup>> callback);

    // 向家庭添加新设备
    void addGroup(String homeId, List<GroupBindUser> users, ResultCallback<DeviceGroup> callback);

    void updateGroupUsers(DeviceGroup group, List<GroupBindUser> users, ResultCallback<DeviceGroup> callback);

    // 从家庭移除设备
    boolean deleteGroup(DeviceGroup device);

    DeviceGroup getDeviceByName(String name);

    // 重新加载设备和场景数据
    void reload();

    // 加载设备和场景，加载完成后回调
    void loadDevices(DeviceListCallback callback);

    // 取消加载设备和场景的任务
    void cancelLoad(DeviceListCallback callback);

    /**
     * Pass the same instance that was given to addListener.
     */
    void removeListener(DeviceListener listener);

    // 设备是否可以删除
    boolean isRemovable(DeviceGroup group);

    GroupBindUser getUser(DeviceGroup sceneDevice, int position);

    List<DeviceGroup> getAllGroups();

    List<DeviceGroup> getGroupsByType(int type);

    // 是否包含设备通栏的子设备通栏
    boolean hasChildren(DeviceGroup group);

    // 获取所有顶层设备通栏
    List<DeviceGroup> getRootGroups();

    // 是否是顶层设备通栏
    boolean isRoot(DeviceGroup group);

    // 获取设备通栏的设备
    List<DeviceBase> getDevices(DeviceGroup group);

    boolean isLoaded();

    List<ControlScene> getScenes(DeviceGroup group);

    List<GroupBindUser> getUsers(DeviceGroup group);

    DeviceGroup getGroupById(int groupId);

    /**
     * 设备变化监听器
     */
    interface DeviceListener {
        void onDeviceAdded(DeviceGroup device);

        void onDeviceRemoved(DeviceGroup device);

        void onDataChanged();
    }

    /**
     * 设备加载完成后的回调
     */
    interface DeviceListCallback {
        /**
         * Receives the list of loaded groups once loadDevices completes.
         */
        void onDevicesLoaded(List<DeviceGroup> devices);
    }

    /**
     * Like getGroupById this returns a DeviceGroup; across this interface "device" often names a
     * DeviceGroup, as in deleteGroup and the listener.
     */
    DeviceGroup getDeviceById(int id);
}
