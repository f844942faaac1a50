/*
 * Builds the list of devices that can act as one-key triggers and reports which one the user taps.
 * loadItems walks the zones visible to the user, which is every zone for a family head and
 * otherwise the zones managed by the stored user id. It keeps devices whose category is in
 * SceneTrigger's supported list, can drop devices already used by the current scene's triggers,
 * and flattens the rest into TriggerItem rows. bindHolder draws those rows and sends clicks to the
 * OnItemSelectListener. The current scene must exist when the adapter is built, since the
 * constructor reads its room map.
 */
package com.cydalin.ui.onekey.trigger;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.group.GroupHelper;

import java.util.ArrayList;
import java.util.List;

//触发设备列表adapter

public class TriggerDeviceAdapter extends RecyclerView.Adapter {

    private BaseSpotmauActivity activity;
    /**
     * Rebuilt from scratch by loadItems; each row is a device, one half of a temperature/humidity
     * sensor, or the single "no trigger" placeholder at index 0.
     */
    protected List<TriggerItem> items = new ArrayList<>();
    private boolean isFamily;
    /**
     * Taken from the current scene at construction; for non-head users its first key is the only
     * room whose rows stay selectable.
     */
    private final SparseArray<ArrayList<String>> roomIdMap;
    private OnItemSelectListener listener;
    private List<Integer> supportedCategoryIds;
    /*
     * 是否过滤掉已被使用的设备
     */
    private boolean excludeUsed = false;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DeviceViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * The second argument becomes excludeUsed; true hides devices already referenced by the
     * scene's triggers. Items are loaded at once through refresh.
     */
    public TriggerDeviceAdapter(BaseSpotmauActivity activity, boolean useless) {
        this.activity = activity;
        this.excludeUsed = useless;
        isFamily = FamilyManager.isFamilyHead();
        ControlScene currentScene = SceneManager.getInstance().getCurrentScene();
        roomIdMap = currentScene.mTempRooIdMap;
        supportedCategoryIds = SceneTrigger.getSupportCategoryIds();
        refresh();
    }

    protected void loadItems() {
        items.clear();
        // One buffer is reused for every group: it is cleared at the start of each pass, and
        // addAll copies its references into items, so clearing it later never touches rows already
        // added.
        List<TriggerItem> tempList = new ArrayList<>();
        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        List<String> triggeredIds = findTriggeredDeviceIds(scene);
        // findTriggeredDeviceIds returns null when the scene has no trigger list, so this flag
        // keeps the contains check below from running on null.
        boolean hasTriggers = triggeredIds != null && (!triggeredIds.isEmpty());
        List<DeviceGroup> groups;
        if (isFamily) {
            groups = ComponentLocator.getDeviceSceneManager().getZones();
        } else {
            groups = ComponentLocator.getDeviceSceneManager().getManagedZonesOf(UserManager.getInstance().getStoredUid());
        }
        for (DeviceGroup group : groups) {
            tempList.clear();
            List<DeviceBase> deviceList = ComponentLocator.getDeviceSceneManager().getDevices(group);       //各组设备
            for (DeviceBase deviceBase : deviceList) {
                if (!supportedCategoryIds.contains(deviceBase.category.id)) {
                    continue;
                }
                if (excludeUsed && hasTriggers && triggeredIds.contains(deviceBase.id)) {
                    continue;
                }
                // A temperature/humidity sensor yields two rows sharing one device, told apart
                // only by extendName (the temperature or humidity label), so either reading can be
                // picked as the trigger.
                if (CategoryType.SensorTemperHumidity.equals(deviceBase.category)) {
                    tempList.add(new TriggerItem(deviceBase, ResourceUtil.getString(R.string.onekey_addtrigger_tempname),
                            group.groupId));
                    tempList.add(new TriggerItem(deviceBase, ResourceUtil.getString(R.string.onekey_addtrigger_huminame),
                            group.groupId));
                    continue;
                }
                TriggerItem item = new TriggerItem(deviceBase, null, group.groupId);
                tempList.add(item);

            }

            // Only the first row of a non-empty group gets the room name, which bindHolder shows
            // as that room's label; groups with no eligible devices add nothing. Example: a room
            // with two plugs gives two rows, and only the first carries the room name.
            if (!tempList.isEmpty()) {
                tempList.get(0).roomName = GroupHelper.GroupPermissionHelper.getGroupName(group);             //房间分布
                items.addAll(tempList);
            }
        }
        // Scenes in mode 1 get the placeholder row inserted at position 0, ahead of every device
        // row.
        if (scene.getMode() == 1) {
            items.add(0, new TriggerItem());                //空对象
        }
    }

    /**
     * Collects the ids of devices that the scene's triggers point to and that DeviceCenter still
     * resolves, looking inside group triggers too. Returns null rather than an empty list when the
     * scene has no trigger list; an id may appear twice, which does no harm because callers only
     * use contains.
     */
    private List<String> findTriggeredDeviceIds(ControlScene scene) {
        List<String> deviceIds = new ArrayList<>();
        ArrayList<IntelligentBean> triggerBeans = scene.getTrigger();
        if (triggerBeans == null) {
            return null;
        }
        for (int i = 0; i < triggerBeans.size(); i++) {
            IntelligentBean bean = triggerBeans.get(i);
            // A trigger whose dev_id is "group" keeps its member triggers in the values of its
            // conditions, each cast to a list of IntelligentBean.
            if (bean.dev_id.equals("group")) {
                ArrayList<CndBean> tempList = bean.getCndList();
                if (null == tempList || tempList.isEmpty()) {
                    continue;
                }
                for (int j = 0; j < tempList.size(); j++) {
                    Object object = tempList.get(j).getVal();
                    // A null value ends the scan of this group's remaining conditions rather than
                    // skipping just this one.
                    if (object == null) break;
                    ArrayList<IntelligentBean> deviceList = (ArrayList<IntelligentBean>) object;
                    for (int k = 0; k < deviceList.size(); k++) {
                        IntelligentBean tempBean = deviceList.get(k);

                        if (DeviceCenter.getInstance().getDevice(tempBean.dev_id) != null) {
                            deviceIds.add(tempBean.dev_id);
                        }
                    }
                }
            } else {
                if (DeviceCenter.getInstance().getDevice(bean.dev_id) != null) {
                    deviceIds.add(bean.dev_id);
                }
            }
        }
        return deviceIds;
    }

    /**
     * Reloads the rows from current scene and device data and redraws the whole list; call it
     * after scenes or devices change.
     */
    public void refresh() {
        loadItems();
        notifyDataSetChanged();
    }

    /**
     * The row views are looked up once here and stored on the holder, so bindHolder can reuse them
     * every time the holder is recycled.
     */
    public DeviceViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_onekeyadddev_listitem,
                parent, false);
        DeviceViewHolder holder = new DeviceViewHolder(view);
        holder.iconView = (DeviceIconView) view.findViewById(R.id.iv_onekeyadditem_devicon);
        holder.nameText = (TextView) view.findViewById(R.id.tv_onekeyadditem_devName);
        holder.roomText = (TextView) view.findViewById(R.id.tv_onekeyadditem_room);
        holder.noneIcon = (ImageView) view.findViewById(R.id.iv_onekeyadditem_none);
        return holder;
    }

    public void bindHolder(DeviceViewHolder holder, final int position) {
        final TriggerItem tempItem = items.get(position);
        boolean selectable = true;

        // The placeholder hides the device icon and room label and shows the none icon; because
        // holders are recycled, the else branch must restore each of these views.
        if (tempItem.isNoTrigger) {
            holder.iconView.setVisibility(View.GONE);
            holder.noneIcon.setVisibility(View.VISIBLE);
            holder.nameText.setText(ResourceUtil.getString(R.string.onekey_addtrigger_notrigger));
            holder.roomText.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(tempItem.roomName)) {
                holder.roomText.setVisibility(View.GONE);
            } else {
                holder.roomText.setVisibility(View.VISIBLE);
                holder.roomText.setText(tempItem.roomName);
            }
            // For non-head users only rows in the room stored as the first key of the scene's
            // temporary room map stay selectable. Example: key 3 and a row with roomId 5 give a
            // disabled row; a null or empty map leaves every row selectable.
            if (!isFamily) {
                if ((roomIdMap != null && roomIdMap.size() >= 1 && roomIdMap.keyAt(0) != tempItem.roomId)) {
                    selectable = false;
                }
            }
            holder.iconView.setEnabled(selectable);
            holder.nameText.setEnabled(selectable);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.noneIcon.setVisibility(View.GONE);
            holder.iconView.setIconByDevice(tempItem.device);
            holder.nameText.setText(tempItem.device.name);
            // Temperature/humidity rows append their extend name, as in "Sensor--Temperature", so
            // the two rows of one device read differently.
            switch (tempItem.device.category) {
                case SensorTemperHumidity:
                    holder.nameText.setText(tempItem.device.name + "--" + tempItem.extendName);  //温湿度、衍生名称
                    break;
                default:
                    break;
            }
        }

        // Disabled rows still take clicks, but they only show a toast instead of notifying the
        // listener.
        final boolean isSelectable = selectable;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelectable) {
                    activity.showTipToast(R.string.onekey_addexecute_cant_select);
                    return;
                }
                if (listener != null) {
                    listener.onItemSelected(position, tempItem);
                }
            }
        });
    }

    /**
     * Ids are plain positions, so they change whenever refresh reorders the rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemCount() {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        return items.size();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and with none set, clicks
     * on selectable rows do nothing.
     */
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public DeviceIconView iconView;
        public TextView nameText;
        public TextView roomText;
        public ImageView noneIcon;

        public DeviceViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One list row. The no-argument constructor makes the "no trigger" placeholder with roomId -1;
     * the other takes the device, an extend name that is null except for temperature/humidity
     * rows, and the zone's group id as roomId.
     */
    public class TriggerItem {
        public DeviceBase device;
        public String extendName;
        public int roomId;
        public String roomName;
        public boolean isNoTrigger = false;

        public TriggerItem() {
            this.isNoTrigger = true;
            roomId = -1;
        }

        public TriggerItem(DeviceBase deviceBase, String name, int groupId) {
            this.device = deviceBase;
            this.extendName = name;
            this.roomId = groupId;

        }

    }

    public interface OnItemSelectListener {
        void onItemSelected(int position, TriggerItem item);
    }
}
