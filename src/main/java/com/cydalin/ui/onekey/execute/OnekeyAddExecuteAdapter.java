/*
 * Builds the list of devices and message actions that can be added as execution steps to the scene
 * returned by SceneManager.getCurrentScene(). The constructor fixes the allowed categories and
 * calls reloadData, which takes the scene's already chosen execute devices as exclusions, rebuilds
 * the items zone by zone in buildItems and refreshes the view. In family-head mode all zones are
 * offered, plus system message entries; otherwise only the zones the stored user manages are
 * offered, without DoorLock devices. bindItemView shows a room header when the group name changes,
 * disables rows outside the first temporary room, and sends clicks to the listener or to a tip
 * toast.
 */
package com.cydalin.ui.onekey.execute;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.coredev.hal.UnknownDevice;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.support.SceneTriggerChecker;

import java.util.ArrayList;
import java.util.List;

public class OnekeyAddExecuteAdapter extends RecyclerView.Adapter {
    private OnItemClickListener listener;
    /**
     * Only devices whose category id appears in this list are offered; the constructor fills it
     * before the first build.
     */
    private List<Integer> categoryIds = new ArrayList();
    private List<ExecuteItem> items = new ArrayList();
    /**
     * Read once when the adapter is created, so a later change of family role only applies to a
     * new adapter.
     */
    private boolean isFamilyMode = FamilyManager.isFamilyHead();
    /**
     * Field initializers run before the constructor body, so the current scene must already exist
     * when the adapter is created; only the first key of this map is used later.
     */
    private final SparseArray<ArrayList<String>> tempRoomIdMap = SceneManager.getInstance().getCurrentScene().mTempRooIdMap;
    private BaseSpotmauActivity toaster;

    public static interface OnItemClickListener {
        public void onItemClick(int position, DeviceBase deviceInfo);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public OnekeyAddExecuteAdapter(BaseSpotmauActivity toaster) {
        this.toaster = toaster;
        categoryIds.add(CategoryType.Switcher.id);
        categoryIds.add(CategoryType.Outlet.id);
        categoryIds.add(CategoryType.Curtain.id);
        categoryIds.add(CategoryType.IPC.id);
        categoryIds.add(CategoryType.Doorbell.id);
        categoryIds.add(CategoryType.LedLight.id);
        categoryIds.add(CategoryType.DoorLock.id);
        categoryIds.add(CategoryType.DoorLockYW.id);
        categoryIds.add(CategoryType.MDB.id);
        reloadData();
    }

    public void reloadData() {
        List<String> excludeIds = new ArrayList();
        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        if (null != scene) {
            // Devices that are already execute steps of the scene are passed on as exclusions, so
            // they are not offered twice.
            excludeIds = scene.getExcuteDevices();
        }
        Logs.debug("OnekeyAddExecuteAdapter", "changeData..." + excludeIds);
        buildItems(excludeIds);
        notifyDataSetChanged();
    }

    protected void buildItems(List<String> excludeIds) {
        int j;
        this.items.clear();
        // When the scene has neither trigger devices nor execute devices, its zone_id is reset to
        // 0, which frees the scene from any earlier zone.
        if ((SceneManager.getInstance().getCurrentScene().getTriggerDevices() == null || SceneManager.getInstance().getCurrentScene().getTriggerDevices().isEmpty()) && (excludeIds == null || excludeIds.isEmpty())) {
            SceneManager.getInstance().getCurrentScene().zone_id = 0;
        }
        // Family heads see every zone; other users see only the zones managed by the stored uid,
        // which also limits what they can add.
        List<DeviceGroup> groups = this.isFamilyMode ? ComponentLocator.getDeviceSceneManager().getZones() : ComponentLocator.getDeviceSceneManager().getManagedZonesOf(UserManager.getInstance().getStoredUid());
        List<ExecuteItem> zoneItems = new ArrayList();
        for (DeviceGroup g : groups) {
            List<DeviceBase> devs = ComponentLocator.getDeviceSceneManager().getDevices(g);
            // The same list is reused for each zone; addAll copies its entries into items before
            // the next clear, so earlier zones are kept.
            zoneItems.clear();
            if (devs != null && !devs.isEmpty()) {
                for (j = 0; j < devs.size(); j++) {
                    DeviceBase device = devs.get(j);
                    // A device passes if its category is listed, it is not a DoorLock outside
                    // family mode, it is not a DoorLockV4, it is not a DoorLock whose
                    // isModel2002Or2003 returns true, and it is not excluded. For example, an
                    // allowed-category DoorLock in non-family mode is dropped.
                    if (this.categoryIds.contains(device.category.id) && (this.isFamilyMode || !(device instanceof DoorLock)) && !(device instanceof DoorLockV4) && (!(device instanceof DoorLock) || !((DoorLock) device).isModel2002Or2003()) && (excludeIds == null || !excludeIds.contains(device.id))) {
                        ExecuteItem item = new ExecuteItem();
                        item.device = device;
                        item.roomId = g.groupId;
                        item.groupName = GroupHelper.getGroupName(g);
                        zoneItems.add(item);
                        // Only IpcDevice instances get an immediate real-time status query; other
                        // devices are left as they are.
                        refreshDeviceStatus(device);
                    }
                }
                if (!zoneItems.isEmpty()) {
                    this.items.addAll(zoneItems);
                }
            }
        }
        // The message entries are appended after all device rows, so their shared header comes
        // last.
        if (this.isFamilyMode) {
            boolean hasMsg = hasSystemInstruction("sendNotice");
            boolean hasPhone = hasSystemInstruction("sendSms");
            if (!hasMsg) {
                this.items.add(createSystemItem("sendNotice"));
            }
            // The sendSms entry is also left out whenever SceneTriggerChecker reports a supported
            // trigger.
            if (!hasPhone && !shouldHideNotice()) {
                this.items.add(createSystemItem("sendSms"));
            }
        }
    }

    private boolean shouldHideNotice() {
        return SceneTriggerChecker.hasSupportedTrigger();
    }

    /**
     * Wraps the id in an UnknownDevice, which bindItemView uses to tell message rows from real
     * devices. The row gets the first zone's groupId, or 0 when there are no zones, and both
     * entries share the send_message title, so they fall under one header.
     */
    private ExecuteItem createSystemItem(String id) {
        List<DeviceGroup> zones = ComponentLocator.getDeviceSceneManager().getZones();
        int zoneId = 0;
        if (!(zones == null || zones.isEmpty())) {
            zoneId = zones.get(0).groupId;
        }
        String zoneName = ResourceUtil.getString(R.string.send_message);
        ExecuteItem item = new ExecuteItem();
        item.device = new UnknownDevice(id, -1);
        item.roomId = zoneId;
        item.groupName = zoneName;
        return item;
    }

    /**
     * Returns true if any instruction stored under the given key has either the SMS or the notice
     * action, so either action counts for either key.
     */
    private boolean hasSystemInstruction(String trigger) {
        boolean hasInstruction = false;
        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        if (scene != null) {
            List<Instruction> instructions = scene.getInstructionsBy(trigger);
            if (instructions != null && !instructions.isEmpty()) {
                for (Instruction instruction : instructions) {
                    if (instruction != null) {
                        if ("/ctrl/sys/send_sms".equals(instruction.action)) {
                            hasInstruction = true;
                        }
                        if ("/ctrl/sys/send_notice".equals(instruction.action)) {
                            hasInstruction = true;
                        }
                    }
                }
            }
        }
        return hasInstruction;
    }

    private void refreshDeviceStatus(DeviceBase device) {
        if (device instanceof IpcDevice) {
            device.queryRealTimeStatusPayloadNow(null);
        }
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(this.toaster).inflate(R.layout.adapter_onekeyadddev_listitem, parent, false);
        ItemViewHolder holder = new ItemViewHolder(root);
        holder.iconView = (DeviceIconView) root.findViewById(R.id.iv_onekeyadditem_devicon);
        holder.nameText = (TextView) root.findViewById(R.id.tv_onekeyadditem_devName);
        holder.roomText = (TextView) root.findViewById(R.id.tv_onekeyadditem_room);
        holder.noneIcon = (ImageView) root.findViewById(R.id.iv_onekeyadditem_none);
        holder.divider = root.findViewById(R.id.view_onekeyadditem_line);
        return holder;
    }

    public void bindItemView(final ItemViewHolder holder, int position) {
        ExecuteItem item = this.items.get(position);
        // Needed to decide whether this row starts a new group header.
        ExecuteItem preItem = position > 0 ? this.items.get(position - 1) : null;
        final DeviceBase devInfo = item.device;
        // Headers are compared by group name, not by roomId, so two neighbouring zones with the
        // same name share one header. For example, rows named A, A, B show headers at positions 0
        // and 2.
        if (position == 0 || isDifferentGroup(preItem, item)) {
            // 0 is View.VISIBLE and 8 is View.GONE.
            holder.roomText.setVisibility(0);
            holder.roomText.setText(item.groupName);
        } else {
            holder.roomText.setVisibility(8);
        }
        // Outside family mode only devices of the first temporary room can be chosen
        final Boolean selectable = Boolean.valueOf(this.isFamilyMode || this.tempRoomIdMap == null || this.tempRoomIdMap.size() < 1 || this.tempRoomIdMap.keyAt(0) == item.roomId);
        // For example, with first temporary room key 5, a row with roomId 3 is disabled in
        // non-family mode, and tapping it shows the cannot-select toast.
        holder.iconView.setEnabled(selectable.booleanValue());
        holder.nameText.setEnabled(selectable.booleanValue());
        if (devInfo instanceof UnknownDevice) {
            int i;
            // Message rows are only built in family mode, where selectable is always true, so
            // their text is forced to enabled and the icon slot shows a fixed image.
            holder.nameText.setEnabled(true);
            holder.iconView.setVisibility(8);
            holder.noneIcon.setVisibility(0);
            String idName = "sendSms".equals(devInfo.id) ? ResourceUtil.getString(R.string.onekey_addexecute_sned_phone_msg) : ResourceUtil.getString(R.string.onekey_addexecute_sned_system_msg);
            holder.nameText.setText(idName);
            ImageView imageView = holder.noneIcon;
            if ("sendSms".equals(devInfo.id)) {
                i = R.drawable.scene_pursue_02;
            } else {
                i = R.drawable.scene_pursue_01;
            }
            imageView.setImageResource(i);
        } else {
            holder.iconView.setVisibility(0);
            holder.noneIcon.setVisibility(8);
            holder.iconView.setIconByDevice(devInfo);
            holder.nameText.setText(devInfo.name);
        }
        // A new listener is set on every bind and captures this row's selectable and device; the
        // position is read at click time, so it follows later changes to the list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectable.booleanValue()) {
                    if (OnekeyAddExecuteAdapter.this.listener != null) {
                        OnekeyAddExecuteAdapter.this.listener.onItemClick(holder.getAdapterPosition(), devInfo);
                        return;
                    }
                    return;
                }
                OnekeyAddExecuteAdapter.this.toaster.showTipToast(R.string.onekey_addexecute_cant_select);
            }
        });
        // The last row hides its divider so the list does not end with a line.
        if (position == this.items.size() - 1) {
            holder.divider.setVisibility(8);
        } else {
            holder.divider.setVisibility(0);
        }
    }

    private boolean isDifferentGroup(ExecuteItem preItem, ExecuteItem curItem) {
        return preItem != null && !TextUtils.equals(preItem.groupName, curItem.groupName);
    }

    @Override
    public int getItemCount() {
        if (this.items != null && !this.items.isEmpty()) {
            return this.items.size();
        }
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public DeviceIconView iconView;
        public TextView nameText;
        public TextView roomText;
        public ImageView noneIcon;
        public View divider;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * roomId keeps its -1 default only until buildItems or createSystemItem sets it to a zone's
     * groupId, or to 0 when there are no zones.
     */
    public class ExecuteItem {
        public DeviceBase device;
        public String groupName;
        public int roomId = -1;
    }
}
