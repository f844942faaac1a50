/*
 * Backs an expandable list of selectable items grouped under titled headers, with a thin separator
 * row between consecutive groups. setGroups copies the groups in and refreshes the list. The
 * position methods interleave groups with separators, so even rows map to groups[position / 2] and
 * odd rows are separators. Tapping a child row flips its selected flag and adjusts its group's
 * selectedCount, then rebinds. The getSelected methods expect devices, members and rules at
 * indexes 0, 1 and 2, and rely on selectedCount to skip a group with nothing checked.
 */
package com.cydalin.ui.message.msgsetting;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.device.deviceitem.DeviceItemFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息订阅推送列表适配器
 */
public class SubMsgExpandableAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private ArrayList<GroupItem> groups;
    /**
     * Shared avatar options for member rows: the people drawable is used as placeholder, fallback
     * and error image, disk caching is off, and corners use the full radius.
     */
    private ImageOptions imageOptions;

    public SubMsgExpandableAdapter(Activity act) {
        activity = act;
        imageOptions = new ImageOptions.Builder()
                .placeholder(R.drawable.personal_fammage_people)
                .fallback(R.drawable.personal_fammage_people)
                .error(R.drawable.personal_fammage_people)
                .cacheOnDisk(false)
                .radius(ResourceUtil.getDimen(R.dimen.public_radius_full))
                .build();
    }

    /**
     * 设置包含的分组
     *
     * @param gs
     */
    public void setGroups(ArrayList<GroupItem> gs) {
        // The list is created lazily and then cleared and refilled. Structural changes to the
        // caller's list do not reach the adapter until setGroups is called again.
        if (groups == null) {
            groups = new ArrayList<>(3);
        }
        groups.clear();
        groups.addAll(gs);
        notifyDataSetChanged(); // 刷新列表
    }

    /**
     * 获取勾选的设备
     */
    public ArrayList<DeviceBase> getSelectedDevices() {
        // Assumes group 0 holds DeviceBase data. Unlike the member and rule getters, this returns
        // an empty list, never null, when nothing is selected; saveSettings loops over the result
        // without a null check.
        GroupItem group = groups.get(0);
        ArrayList<DeviceBase> devices = new ArrayList<>();
        // selectedCount is kept only by the row click handler. Children marked selected any other
        // way are not returned unless the count is raised as well.
        if (group.selectedCount <= 0) {
            return devices;
        }

        // 返回设备列表
        if (group.children == null) {
            return devices;
        }

        for (ChildItem child : group.children) {
            if (child.selected) {
                devices.add((DeviceBase) child.data);
            }
        }
        return devices;
    }

    /**
     * 获取勾选的成员
     *
     * @return
     */
    public ArrayList<FamilyMemberInfo> getSelectedMembers() {
        // Group 1 must hold FamilyMemberInfo data. Returns null when selectedCount is zero or
        // below, but an empty list when the count is positive and children is null.
        GroupItem group = groups.get(1);
        ArrayList<FamilyMemberInfo> members = null;
        if (group.selectedCount <= 0) {
            return members;
        }

        members = new ArrayList<>();
        // 返回成员列表
        if (group.children == null) {
            return members;
        }

        for (ChildItem child : group.children) {
            if (child.selected) {
                members.add((FamilyMemberInfo) child.data);
            }
        }
        return members;
    }

    /**
     * 获取勾选的规则
     *
     * @return
     */
    public ArrayList<MsgSettingItem> getSelectedRules() {
        // Same shape as getSelectedMembers, but for group 2. Returns null when nothing is counted
        // as selected, otherwise the checked MsgSettingItem rules in child order.
        GroupItem group = groups.get(2);
        ArrayList<MsgSettingItem> items = null;
        if (group.selectedCount <= 0) {
            return items;
        }

        items = new ArrayList<>();
        // 返回规则列表
        if (group.children == null) {
            return items;
        }

        for (ChildItem child : group.children) {
            if (child.selected) {
                items.add((MsgSettingItem) child.data);
            }
        }
        return items;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        // Every group after the first is preceded by a separator row, so n groups give 2n - 1
        // rows. For example, 3 groups give rows 0, 2 and 4 as groups and rows 1 and 3 as
        // separators.
        if (groups == null || groups.isEmpty()) {
            return 0;
        }

        // 组组件--分割线
        return groups.size() * 2 - 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // 分隔线没有子项
        if (getGroupType(groupPosition) == 1) {
            return 0;
        }

        if (groups == null || groups.isEmpty()) {
            return 0;
        }

        // Even rows reach their group by halving the position: row 4 becomes groups.get(2).
        if (groups.get(groupPosition / 2) == null) {
            return 0;
        }

        List<ChildItem> children = groups.get(groupPosition / 2).children;
        if (children == null || children.isEmpty()) {
            return 0;
        }
        return children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groups == null || groups.isEmpty()) {
            return null;
        }
        // Separator rows also resolve here (row 3 gives groups.get(1)), so getGroupView checks the
        // row type before using the result as a real group.
        return groups.get(groupPosition / 2);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // 分隔线没有子项
        if (getGroupType(groupPosition) == 1) {
            return null;
        }

        if (groups == null || groups.isEmpty()) {
            return null;
        }

        if (groups.get(groupPosition / 2) == null) {
            return null;
        }

        if (groups.get(groupPosition / 2).children == null
                || groups.get(groupPosition / 2).children.isEmpty()) {
            return null;
        }

        // childPosition is not bounds-checked; it must be below getChildrenCount for this row.
        return groups.get(groupPosition / 2).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, matching hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Each separator row gets a fresh empty TextView of the split height. Because
        // getGroupTypeCount returns 2, these views are kept apart from the recycled views passed
        // in for real group rows.
        if (getGroupType(groupPosition) == 1) {
            TextView splitView = new TextView(activity);
            splitView.setHeight(ResourceUtil.getDimen(R.dimen.public_interval_split_height));
            return splitView;
        }

        GroupItem item = (GroupItem) getGroup(groupPosition);
        if (item == null) {
            return convertView;
        }

        GroupViewHolder holder = null;
        // The layout is inflated only when there is no recycled view. The looked-up child views
        // are cached in a holder stored on the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_zonebatch_listitem_parent, parent
                    , false);

            holder = new GroupViewHolder();
            holder.arrowImage = convertView.findViewById(R.id.iv_zonebatch_zonearrow);
            holder.lineImage = convertView.findViewById(R.id.iv_zonebatch_line);
            holder.nameText = convertView.findViewById(R.id.tv_zonebatch_zonename);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        if (isExpanded) {
            holder.arrowImage.setImageResource(R.drawable.select_arrow_top);
            holder.lineImage.setVisibility(View.VISIBLE);
        } else {
            holder.arrowImage.setImageResource(R.drawable.select_arrow_bottom);
            holder.lineImage.setVisibility(View.GONE);
        }

        // A group with no children hides both the arrow and the divider line, even when expanded,
        // overriding the state set just above.
        if (item.children == null || item.children.isEmpty()) {
            holder.arrowImage.setVisibility(View.GONE);
            holder.lineImage.setVisibility(View.GONE);
        } else {
            holder.arrowImage.setVisibility(View.VISIBLE);
        }

        holder.nameText.setText(item.title);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (getGroupType(groupPosition) == 1) {
            return null;
        }

        final ChildItem child = (ChildItem) getChild(groupPosition, childPosition);
        if (child == null) {
            return null;
        }

        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_submsg_item_child, parent, false);

            holder = new ChildViewHolder();
            holder.selectImage = convertView.findViewById(R.id.iv_submsg_child_select);
            holder.lineImage = convertView.findViewById(R.id.iv_submsg_child_line);
            holder.iconImage = convertView.findViewById(R.id.iv_submsg_child_icon);
            holder.contentText = convertView.findViewById(R.id.tv_submsg_child_content);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // 设置内容
        if (child.data instanceof DeviceBase) {
            // The row binder is chosen by the runtime type of child.data. Data of any other type
            // leaves the recycled row's previous content in place.
            bindDeviceChild(child, holder);
        } else if (child.data instanceof FamilyMemberInfo) {
            bindMemberChild(child, holder);
        } else if (child.data instanceof MsgSettingItem) {
            bindRuleChild(child, holder);
        }

        // 是否为分组的最后
        if (isLastChild) {
            holder.lineImage.setVisibility(View.GONE);
        } else {
            holder.lineImage.setVisibility(View.VISIBLE);
        }

        // The group and child are captured for the listener below. A new listener is set on every
        // bind, so a recycled view never toggles the row it showed before.
        final GroupItem item = (GroupItem) getGroup(groupPosition);
        // 实现点击勾选或取消
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling moves the group's selectedCount by one in either direction so the
                // getSelected methods see the change. notifyDataSetChanged then rebinds, so the
                // check mark follows the flag. Example: checking two devices and then unchecking
                // one leaves selectedCount at 1.
                child.selected = !child.selected;
                if (child.selected) {
                    item.selectedCount++;
                } else {
                    item.selectedCount--;
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * 绑定规则的视图
     *
     * @param child
     * @param holder
     */
    private void bindRuleChild(ChildItem child, ChildViewHolder holder) {
        // 隐藏图标，显示选择与内容
        holder.iconImage.setVisibility(View.GONE);
        // Rule rows hide the icon and show the check mark only when selected, with the
        // MsgSettingItem title as the text.
        if (child.selected) {
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }
        holder.contentText.setText(((MsgSettingItem) child.data).title);
    }

    /**
     * 绑定设备的视图
     *
     * @param child
     * @param holder
     */
    private void bindDeviceChild(ChildItem child, ChildViewHolder holder) {
        // 显示图标，显示选择与内容
        holder.iconImage.setVisibility(View.VISIBLE);
        if (child.selected) {
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }
        holder.contentText.setText(((DeviceBase) child.data).name);

        // 设置图标
        int deviceIcon = DeviceItemFactory.create((DeviceBase) child.data, activity)
                .getDeviceIcon((DeviceBase) child.data, false);
        ImageLoader.show(activity, holder.iconImage);
        // The icon is the resource id returned by the device item that DeviceItemFactory builds
        // for this device, set directly on the view.
        holder.iconImage.setImageResource(deviceIcon);
    }

    /**
     * 绑定家庭成员的视图
     *
     * @param child
     * @param holder
     */
    private void bindMemberChild(ChildItem child, ChildViewHolder holder) {
        // 显示图标，显示选择与内容
        holder.iconImage.setVisibility(View.VISIBLE);
        if (child.selected) {
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }
        // 显示昵称，昵称为空时显示手机号或邮箱
        FamilyMemberInfo member = (FamilyMemberInfo) child.data;
        // Falls back from name to phone to email, wrapping the last two in parentheses. An empty
        // name with phone "123" shows "(123)"; when all three are empty, the label is blank.
        String title = "";
        if (!TextUtils.isEmpty(member.name)) {
            title = member.name;
        } else if (!TextUtils.isEmpty(member.phone)) {
            title = "(" + member.phone + ")";
        } else if (!TextUtils.isEmpty(member.email)) {
            title = "(" + member.email + ")";
        }
        holder.contentText.setText(title);

        // 设置图标
        ImageLoader.show(activity, holder.iconImage);
        // 显示头像
        ImageLoader.showWithOptions(activity, member.avatar, holder.iconImage, imageOptions);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Clicks are handled by the listener set on each child view in getChildView, not by the
        // list's child click callback.
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Even rows are groups (type 0) and odd rows are separators (type 1), matching the 2n - 1
        // layout from getGroupCount.
        return groupPosition % 2 == 0 ? 0 : 1;
    }

    static class ChildViewHolder {
        public ImageView selectImage;
        public ImageView lineImage;
        public ImageView iconImage;
        public TextView contentText;
    }

    static class GroupViewHolder {
        public ImageView arrowImage;
        public ImageView lineImage;
        public TextView nameText;
    }

    /**
     * 分组项目
     */
    public static class GroupItem {
        public String title;
        public List<ChildItem> children;
        /**
         * Counts children whose selected flag is true and is kept by the click handler in
         * getChildView. It starts at 0, so children passed in already selected are not counted.
         */
        public int selectedCount = 0;

        public GroupItem(String title) {
            this.title = title;
        }
    }

    /**
     * 子项目
     */
    public static class ChildItem {
        public boolean selected = false;
        /**
         * Only DeviceBase, FamilyMemberInfo or MsgSettingItem data produce a bound row; the
         * getSelected methods cast this field according to the group index.
         */
        public Object data;

        public ChildItem(Object data) {
            this.data = data;
        }
    }

}
