/*
 * Expandable list adapter for picking devices and scenes grouped by zone. Each zone takes two
 * group positions: an even one for its header and an odd divider with no children. So group
 * position p maps to zone p/2. Tapping a child row toggles its selected flag and its zone's
 * selectedCount; in batch mode it also updates a running door lock count. It then notifies the
 * SelectionListener and redraws. collectSelection has to run before the three getSelected getters,
 * because they return the lists it rebuilds: whole zones for disabled groups, otherwise the
 * selected devices and scenes.
 */
package com.cydalin.ui.zone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.group.GroupPermissionHelper;
import com.cydalin.ui.smartctrl.view.SceneIconView;

import java.util.ArrayList;
import java.util.List;

public class ZoneBatchAdapter extends BaseExpandableListAdapter {
    /**
     * Read only by the child click handler, where it turns on the door lock rule.
     */
    private boolean batchMode;
    private Context context;
    /**
     * Number of selected DoorLock children. setGroups recounts it; child clicks adjust it only in
     * batch mode.
     */
    private int doorLockCount;
    private List<GroupItem> groups;
    /**
     * Ancestors of the current zone, nearest parent first.
     */
    private List<DeviceGroup> parentZones;
    /**
     * These three lists are cleared and refilled by collectSelection. The getters return these
     * same objects, so a later collectSelection also changes lists a caller still holds.
     */
    private List<DeviceBase> selectedDevices = new ArrayList();
    private List<ControlScene> selectedScenes = new ArrayList();
    private List<DeviceGroup> selectedZones = new ArrayList();
    private SelectionListener selectionListener;
    private DeviceGroup zone;

    /**
     * item is a DeviceBase or ControlScene for rows that getChildView draws; selected is flipped
     * by taps on the row.
     */
    public static class ChildItem {
        public Object item;
        public boolean selected = false;

        public ChildItem(Object item) {
            this.item = item;
        }

        public ChildItem(Object item, boolean selected) {
            this.item = item;
            this.selected = selected;
        }
    }

    static class ChildViewHolder {
        public ImageView bottomLine;
        public DeviceIconView deviceIcon;
        public TextView nameText;
        public ImageView selectedIcon;
        public SceneIconView sceneIcon;

        ChildViewHolder() {
        }
    }

    static class GroupViewHolder {
        public ImageView arrowIcon;
        public ImageView lineIcon;
        public TextView nameText;

        GroupViewHolder() {
        }
    }

    /**
     * disabled means the whole zone is chosen: collectSelection adds the zone, and drawing its
     * children clears their selection. current marks the adapter's zone when that zone is the
     * default zone; taps in a current zone can only select. selectedCount tracks selected children
     * and gates collectSelection.
     */
    public static class GroupItem {
        public List<ChildItem> children;
        public DeviceGroup zone;
        public boolean disabled = false;
        public boolean current = false;
        public int selectedCount = 0;

        public GroupItem(DeviceGroup zone) {
            this.zone = zone;
        }
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public ZoneBatchAdapter(Context context) {
        this.context = context;
    }

    /**
     * Recounts selected door locks across all groups so the batch-mode rule starts from the real
     * number. Each group must have a non-null children list, because the loop reads it directly.
     */
    public void setGroups(List<GroupItem> groups) {
        this.groups = groups;
        int doorLockCount = 0;
        if (!CollectionUtils.isEmpty(this.groups)) {
            for (GroupItem groupItem : groups) {
                for (ChildItem childItem : groupItem.children) {
                    if ((childItem.item instanceof DoorLock) && childItem.selected) {
                        doorLockCount++;
                    }
                }
            }
        }
        this.doorLockCount = doorLockCount;
        notifyDataSetChanged();
    }

    public void setZone(DeviceGroup zone) {
        this.zone = zone;
        // A null zone gives null parentZones; a top-level zone gives an empty list.
        this.parentZones = getAncestors(zone);
    }

    public void setBatchMode(boolean mode) {
        this.batchMode = mode;
    }

    // Every zone is followed by a divider row
    public int getGroupCount() {
        if (this.groups == null || this.groups.isEmpty()) {
            return 0;
        }
        // Example: 3 zones give 6 group positions. Zone i sits at 2i and its divider at 2i+1.
        return this.groups.size() * 2;
    }

    public int getChildrenCount(int groupPosition) {
        if (getGroupType(groupPosition) == 1) {
            return 0;
        }
        // Divider positions were already handled above, so groupPosition here is even and /2
        // selects the zone.
        if (!(this.groups == null || this.groups.isEmpty() || this.groups.get(groupPosition / 2) == null)) {
            List<ChildItem> list = this.groups.get(groupPosition / 2).children;
            if (!(list == null || list.isEmpty())) {
                return list.size();
            }
        }
        return 0;
    }

    public Object getGroup(int groupPosition) {
        if (this.groups == null || this.groups.isEmpty()) {
            return null;
        }
        // Divider positions also map here, so position 5 returns the same zone as position 4.
        return this.groups.get(groupPosition / 2);
    }

    public Object getChild(int groupPosition, int childPosition) {
        if (getGroupType(groupPosition) == 1) {
            return null;
        }
        if (!(this.groups == null || this.groups.isEmpty() || this.groups.get(groupPosition / 2) == null)) {
            List<ChildItem> items = this.groups.get(groupPosition / 2).children;
            if (!(items == null || items.isEmpty() || items.get(childPosition) == null)) {
                return this.groups.get(groupPosition / 2).children.get(childPosition);
            }
        }
        return null;
    }

    // Even positions are zones, odd positions are dividers
    public int getGroupType(int pos) {
        // Together with getGroupTypeCount returning 2, this keeps header views and divider views
        // in separate recycling pools.
        return pos % 2 == 0 ? 0 : 1;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parentView) {
        if (getGroupType(groupPosition) == 1) {
            // Each divider is a new TextView with only its height set; convertView is ignored.
            TextView divider = new TextView(this.context);
            divider.setHeight(ResourceUtil.getDimension(R.dimen.public_interval_split_height));
            return divider;
        }
        GroupViewHolder holder;
        GroupItem groupItem = (GroupItem) getGroup(groupPosition);
        // Marks the group current only when the adapter's zone is the default zone and has the
        // same groupId. Nothing here clears the flag, so it stays on the GroupItem.
        if (groupItem != null && ComponentLocator.getDeviceSceneManager().isDefaultZone(this.zone) && groupItem.zone.groupId == this.zone.groupId) {
            groupItem.current = true;
        }
        if (groupItem == null) {
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_zonebatch_listitem_parent, parentView, false);
            holder = new GroupViewHolder();
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_zonebatch_zonearrow);
            holder.lineIcon = (ImageView) convertView.findViewById(R.id.iv_zonebatch_line);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_zonebatch_zonename);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        if (groupItem.children == null || groupItem.children.isEmpty()) {
            // 8 and 0 are View.GONE and View.VISIBLE; a zone with no children shows no arrow.
            holder.arrowIcon.setVisibility(8);
        } else {
            holder.arrowIcon.setVisibility(0);
        }
        // An expanded zone shows the upward arrow and the line under its header.
        if (isExpanded) {
            holder.arrowIcon.setImageResource(R.drawable.select_arrow_top);
            holder.lineIcon.setVisibility(0);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.select_arrow_bottom);
            holder.lineIcon.setVisibility(8);
        }
        holder.nameText.setText(GroupPermissionHelper.getZoneName(groupItem.zone));
        return convertView;
    }

    /**
     * Recurses up through getParent. Example: zone C under B under A gives [B, A].
     */
    private List<DeviceGroup> getAncestors(DeviceGroup group) {
        if (group == null) {
            return null;
        }
        List<DeviceGroup> parents = new ArrayList();
        if (group.getParent() != null) {
            parents.add(group.getParent());
            parents.addAll(getAncestors(group.getParent()));
        }
        return parents;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parentView) {
        if (getGroupType(groupPosition) == 1) {
            return null;
        }
        // getChild returns ChildItem wrappers, so the real device or scene is read from its item
        // field.
        final ChildItem childItem = (ChildItem) getChild(groupPosition, childPosition);
        if (childItem == null) {
            return convertView;
        }
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_zonebatch_listitem_child, parentView, false);
            holder = new ChildViewHolder();
            holder.deviceIcon = (DeviceIconView) convertView.findViewById(R.id.iv_zonebatch_devicon);
            holder.sceneIcon = (SceneIconView) convertView.findViewById(R.id.iv_zonebatch_sceneicon);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_zonebatch_sel);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_zonebatch_name);
            holder.bottomLine = (ImageView) convertView.findViewById(R.id.iv_zonebatch_bottomline);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        if (childItem.item instanceof DeviceBase) {
            holder.deviceIcon.setVisibility(0);
            holder.sceneIcon.setVisibility(8);
            holder.nameText.setText(((DeviceBase) childItem.item).name);
            holder.deviceIcon.setIconByDeviceWithStatus((DeviceBase) childItem.item, false);
        } else if (childItem.item instanceof ControlScene) {
            holder.deviceIcon.setVisibility(8);
            holder.sceneIcon.setVisibility(0);
            ControlScene scene = (ControlScene) childItem.item;
            if (scene != null) {
                holder.nameText.setText(scene.name);
            }
            holder.sceneIcon.setSceneIcon(scene, false);
        }
        final GroupItem groupItem = (GroupItem) getGroup(groupPosition);
        // Drawing a child of a disabled group forces it unselected and zeroes the group's count,
        // so choosing the whole zone overrides single picks. A disabled row also doesn't respond
        // to taps.
        if (groupItem.disabled) {
            childItem.selected = false;
            groupItem.selectedCount = 0;
            convertView.setBackgroundResource(R.color.public_color_bg_normal);
            convertView.setEnabled(false);
        } else {
            convertView.setBackgroundResource(R.color.public_color_bg_protrude);
            convertView.setEnabled(true);
        }
        if (childItem.selected) {
            holder.selectedIcon.setVisibility(0);
        } else {
            holder.selectedIcon.setVisibility(8);
        }
        // Hides the separator under the last child of each zone.
        if (childPosition == this.groups.get(groupPosition / 2).children.size() - 1) {
            holder.bottomLine.setVisibility(8);
        } else {
            holder.bottomLine.setVisibility(0);
        }
        // A new listener is set on every bind, so it always acts on the ChildItem and GroupItem
        // now shown in this recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the current zone a tap only sets selected; it never clears it, and it skips
                // the count, the notification and the redraw.
                if (groupItem.current) {
                    childItem.selected = true;
                    return;
                }
                // In batch mode at least one door lock must stay selected
                if ((childItem.item instanceof DoorLock) && ZoneBatchAdapter.this.batchMode) {
                    // Example: with doorLockCount 1, a tap on the selected lock is ignored. With 2
                    // it deselects and the count becomes 1. Tapping an unselected lock raises the
                    // count.
                    if (childItem.selected && ZoneBatchAdapter.this.doorLockCount <= 1) {
                        return;
                    }
                    if (childItem.selected && ZoneBatchAdapter.this.doorLockCount > 1) {
                        ZoneBatchAdapter.this.doorLockCount--;
                    } else {
                        ZoneBatchAdapter.this.doorLockCount++;
                    }
                }
                childItem.selected = !childItem.selected;
                if (childItem.selected) {
                    groupItem.selectedCount = groupItem.selectedCount + 1;
                } else {
                    groupItem.selectedCount = groupItem.selectedCount - 1;
                }
                // The listener is told first, then every row is redrawn to show the new flags.
                ZoneBatchAdapter.this.notifySelectionChanged();
                ZoneBatchAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private void notifySelectionChanged() {
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged();
        }
    }

    /**
     * A disabled group adds only its zone, never its children. An enabled group is scanned only
     * when its selectedCount is positive; then each selected DeviceBase or ControlScene child is
     * collected.
     */
    public void collectSelection() {
        this.selectedZones.clear();
        this.selectedScenes.clear();
        this.selectedDevices.clear();
        if (this.groups != null && !this.groups.isEmpty()) {
            for (GroupItem groupItem : this.groups) {
                if (groupItem != null) {
                    if (groupItem.disabled) {
                        this.selectedZones.add(groupItem.zone);
                    } else if (!(groupItem.selectedCount <= 0 || groupItem.children == null || groupItem.children.isEmpty())) {
                        for (ChildItem childItem : groupItem.children) {
                            if (!(childItem == null || !childItem.selected)) {
                                if (childItem.item instanceof DeviceBase) {
                                    this.selectedDevices.add((DeviceBase) childItem.item);
                                } else if (childItem.item instanceof ControlScene) {
                                    this.selectedScenes.add((ControlScene) childItem.item);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public List<DeviceGroup> getSelectedZones() {
        return this.selectedZones;
    }

    public List<DeviceBase> getSelectedDevices() {
        return this.selectedDevices;
    }

    public List<ControlScene> getSelectedScenes() {
        return this.selectedScenes;
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    public int getGroupTypeCount() {
        return 2;
    }

    /**
     * Selection runs through the row click listener set in getChildView, not through the list's
     * child-click callback.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }
}
