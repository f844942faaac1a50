/*
 * Drives the device tab: it reads rooms and devices from DeviceDataSource and tells the attached
 * view which content or empty state to show. start loads everything and then registers the
 * presenter with the data source for device, zone, progress, message and add events. Zone changes
 * and permission messages for the current family cause a full reload. Status, state, progress and
 * device-added events only refresh the title bar and redraw items. The selected room is the only
 * state kept between calls; onResume reloads just that room's devices, and onDestroy removes every
 * listener.
 */
package com.cydalin.ui.home.device;

import com.cydalin.business.devicescene.DeviceSceneManager;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.upgrade.api.ProgressListener;
import com.cydalin.ui.Presenter;
import com.cydalin.ui.message.MessageTypeUtils;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.api.OnMessageChangeCallback;

import java.util.ArrayList;
import java.util.List;

public class DevicePresenter extends Presenter<DeviceContract.View>
    implements DeviceSceneManager.DeviceListener
    , OnMessageChangeCallback
    , IDeviceSourceOperation.DeviceAddListener
    , DeviceEvents.StateListener
    , DeviceEvents.StatusListener
    , ProgressListener
    , DeviceContract.Presenter {
    /**
     * This is null when there are no rooms, and onResume then skips loading devices.
     */
    private DeviceGroup selectedRoom;
    private DeviceDataSource dataSource;

    public DevicePresenter(DeviceContract.View view, DeviceDataSource dataSource) {
        super(view);
        this.dataSource = dataSource;
    }

    @Override
    public void start() {
        reloadAll(); //重新加载设备,分组数据
        registerListeners(); //注册数据变化监听,包括设备状态,分组数据等
    }

    //加载分组数据
    private void loadRooms() {
        List<DeviceGroup> rooms = dataSource.getRooms();
        if (isAttached()) {
            getAttachedView().showRooms(rooms);
            // With no rooms, selectedRoom is cleared. Otherwise a reload always selects
            // the first room, which matches RoomTitleAdapter.setRooms resetting its highlight to
            // index 0.
            if (rooms != null && rooms.size() > 0) {
                //如果有分组数据,则选第一个分组并加载分组中的设备数据
                selectRoom(rooms.get(0));
            } else {
                selectedRoom = null;
                if (dataSource.hasDevices()) {
                    getAttachedView().showRoomEmpty(true);
                } else {
                    getAttachedView().showEmptyDevices();
                }
            }
        }
    }

    //加载某个分组中的设备数据
    private void loadDevices(DeviceGroup selected) {
        if (isAttached()) {
            // Three cases: a room with devices shows them; an empty room while other devices exist
            // shows the room-empty panel; no devices at all shows the global empty panel.
            boolean hasDevices = dataSource.hasDevices();
            List<DeviceBase> devices = dataSource.getDevices(selected);

            if (devices != null && devices.size() > 0) {
                getAttachedView().showRoomEmpty(false);
                getAttachedView().showDevices(devices);
            } else {
                if (hasDevices) {
                    getAttachedView().showRoomEmpty(true); //通知当前房间为空
                } else {
                    getAttachedView().showEmptyDevices(); //通知设备数据为空
                }
            }
        }
    }

    @Override
    public void selectRoom(DeviceGroup room) {
        selectedRoom = room;
        loadDevices(room);
    }

    @Override
    public DeviceGroup getSelectedRoom() {
        return selectedRoom;
    }

    @Override
    public void onResume() {
        // The role is refreshed before the title, so the add-button flag and the title icons agree
        // after a role change while the tab was away.
        updateFamilyState(); //更新家庭身份变化
        refreshTitle(); //刷新添加、标题按钮
        if (selectedRoom != null) {
            loadDevices(selectedRoom); //加载设备数据
        }
    }

    @Override
    public void onDestroy() {
        unregisterListeners();
    }

    private void registerListeners() {
        // The presenter is passed once for each listener interface it implements, and each cast
        // sets the static type the registry sees. unregisterListeners must list the same six.
        dataSource.register((DeviceEvents.StateListener) this);
        dataSource.register((DeviceEvents.StatusListener) this);
        dataSource.register((DeviceSceneManager.DeviceListener) this);
        dataSource.register((ProgressListener) this);
        dataSource.register((OnMessageChangeCallback) this);
        dataSource.register((IDeviceSourceOperation.DeviceAddListener) this);
    }

    private void unregisterListeners() {
        dataSource.unregister((DeviceEvents.StateListener) this);
        dataSource.unregister((DeviceEvents.StatusListener) this);
        dataSource.unregister((DeviceSceneManager.DeviceListener) this);
        dataSource.unregister((ProgressListener) this);
        dataSource.unregister((OnMessageChangeCallback) this);
        dataSource.unregister((IDeviceSourceOperation.DeviceAddListener) this);
    }

    @Override
    public void reload() {
        reloadAll();
    }

    //重新加载设备分组数据
    private void reloadAll() {
        // The role comes first, so the add flag is set before loadRooms can show an empty panel
        // that reads it. The title refresh comes last, after the device list is in place.
        updateFamilyState();
        loadRooms();
        refreshTitle();
    }

    //更新当前家庭用户身份(默认,管理员,成员)改变的情况
    private void updateFamilyState() {
        //获得是家庭管理员的情况, 成员是普通的
        boolean admin = dataSource.isFamilyAdmin();
        if (isAttached()) {
            getAttachedView().setAddable(admin);
        }
    }

    //刷新一些设备状态改变时需要刷新的控件
    private void refreshTitle() {
        if (isAttached()) {
            getAttachedView().refreshView();
        }
    }

    @Override
    public void onStatusChanged(DeviceMonitor deviceBase, String cycKey, List<String> cycValues) {
        // Device status, connection state and upgrade progress only refresh the title bar and
        // redraw the current items; the room and device lists are not read again.
        refreshTitle();
    }

    @Override
    public void onStateChanged(DeviceMonitor deviceBase, DeviceConnectState oldState, String operId, Querying.QueryResultType queryType) {
        refreshTitle();
    }

    //分组增加或删除
    @Override
    public void onZoneAdded(DeviceGroup group) {
        // Any zone being added, removed or loaded rebuilds everything, and the selection goes back
        // to the first room.
        reloadAll();
    }

    @Override
    public void onZoneRemoved(DeviceGroup group) {
        reloadAll();
    }

    //设备分组的设备发生改变
    @Override
    public void onZonesLoaded() {
        reloadAll();
    }

    @Override
    public void onProgress(String dev, int process) {
        refreshTitle();
    }

    @Override
    public void onMessageChange(ArrayList<SMessage> arrayList) {
        if (arrayList == null || arrayList.isEmpty()) {
            return;
        }

        for (SMessage msg : arrayList) {
            if (msg == null) {
                return;
            }
            int targetHomeId = MessageTypeUtils.getHomeId(msg);
            // Only permission-grant messages whose home id matches the current family trigger a
            // reload. Each matching message reloads once, so two matches give two reloads.
            if (MessageTypeUtils.isGrantHomePerm(MessageTypeUtils.getMessageCustomGo(msg))) {
                //如果是与切换选中家庭身份相关的权限变更, 刷新设备页与添加设备入口相关的界面控件
                if (targetHomeId == FamilyManager.getId()) {
                    reloadAll();
                }
            }
        }
    }

    //添加设备成功
    @Override
    public void onDeviceAdded(DeviceBase device) {
        // A new device only refreshes the title, for example turning on the sort icon once the
        // count goes past one.
        refreshTitle();
    }

    @Override
    public void onUnreadChange() {
    }

    @Override
    public void onMessageContactChange(ArrayList<SMessageContact> arrayList) {
    }
}
