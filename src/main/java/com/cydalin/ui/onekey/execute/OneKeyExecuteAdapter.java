/*
 * Backs an ExpandableListView where each group row is a device action of a one-key scene and its
 * children are sub-actions of that device. Group and child rows share one layout and ViewHolder.
 * Children hide the expand icon, and groups toggle expansion when tapped. When the user may edit,
 * delete and edit taps are forwarded to OnExecuteActionListener with the group's devId, the
 * child's id (empty for groups) and the action. The edit permission is computed once in the
 * constructor from family and zone roles, so a role change needs a new adapter.
 */
package com.cydalin.ui.onekey.execute;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.OnekeyExecuteGroupBean;
import com.cydalin.spotmau.scene.cache.SceneManager;

import java.util.ArrayList;

/**
 * Adapter for one-key execute groups and their child actions.
 */
public class OneKeyExecuteAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<OnekeyExecuteGroupBean> groups = new ArrayList<>();
    /**
     * Used both to count expanded rows and to expand or collapse groups from row clicks.
     */
    private ExpandableListView listView;
    // Action listener
    private OnExecuteActionListener listener;
    // Whether items can be deleted and edited
    private boolean canEdit;
    // Number of visible rows
    private int visibleCount;

    public OneKeyExecuteAdapter(Context context, ArrayList<OnekeyExecuteGroupBean> groups, ExpandableListView listView) {
        this.context = context;
        this.groups = groups;
        this.listView = listView;
        canEdit = checkCanEdit();
    }

    public void setListener(OnExecuteActionListener listener) {
        this.listener = listener;
    }

    // Get number of visible elements
    public int countVisibleRows() {
        // Starts from the number of groups and adds the children of every expanded group. With 3
        // groups where only one is expanded and has 4 children, the result is 7.
        int count = getGroupCount();
        for (int i = 0; i < getGroupCount(); ++i) {
            if (listView.isGroupExpanded(i)) {
                count += getChildrenCount(i);
            }
        }
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is refreshed before the superclass notifies observers, so it reflects the
        // current data and expansion state.
        visibleCount = countVisibleRows();
        super.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when there are no groups or the group's child list is null or empty.
        // Otherwise childPosition must be within the list.
        if (!groups.isEmpty() && groups.get(groupPosition).executeChildList != null && !groups.get(groupPosition).executeChildList.isEmpty()) {
            return groups.get(groupPosition).executeChildList.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its views only for a fresh row. Recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_onekey_execute_item, parent, false);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.llItem);
            holder.expandIcon = (ImageView) convertView.findViewById(R.id.ivExpand);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivDel);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.statusView = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.divider = convertView.findViewById(R.id.line_execute);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.divider.setVisibility(View.VISIBLE);
        if (getChild(groupPosition, childPosition) != null) {
            final OnekeyExecuteGroupBean.ExecuteChild child = (OnekeyExecuteGroupBean.ExecuteChild) getChild(groupPosition, childPosition);
            // INVISIBLE rather than GONE keeps the icon's space, so child text lines up with group
            // text.
            holder.expandIcon.setVisibility(View.INVISIBLE);
            // Falls back to the child id when no display name is set.
            holder.nameView.setText(TextUtils.isEmpty(child.childName) ? child.childId : child.childName);
            holder.statusView.setText(child.childStatus);
            if (canEdit) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                // Delete action
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logs.debug("OneKeyEdit", "OnClickDel: " + child.toString());
                        // Passes the parent group's devId, since the child carries only its own id
                        // and action.
                        listener.onDelete(getDeviceId(groupPosition), child.childId, child.action);
                    }
                });
                // Click to edit the action
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(getDeviceId(groupPosition), child.childId, child.action);
                    }
                });

            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns zero when there are no groups or the group's list is null, so expanding such a
        // group shows nothing.
        if (!groups.isEmpty() && groups.get(groupPosition).executeChildList != null) {
            return groups.get(groupPosition).executeChildList.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (!groups.isEmpty()) {
            return groups.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        if (!groups.isEmpty()) {
            return groups.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_onekey_execute_item, parent, false);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.llItem);
            holder.expandIcon = (ImageView) convertView.findViewById(R.id.ivExpand);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivDel);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.statusView = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.divider = convertView.findViewById(R.id.line_execute);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first group row has no divider above it. Every other group row, and every child row,
        // shows one.
        holder.divider.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        Object item = getGroup(groupPosition);
        if (item != null) {
            final OnekeyExecuteGroupBean bean = (OnekeyExecuteGroupBean) item;
            // The name color marks whether the action can still run: the remind color when
            // supported, the alert color otherwise.
            holder.nameView.setTextColor(ResourceUtil.getColor(isActionSupported(bean.devId) ? R.color.public_color_text_remind : R.color.public_color_text_alert));
            // The expand icon appears only for groups with at least one child.
            if (bean.executeChildList != null && !bean.executeChildList.isEmpty()) {
                holder.expandIcon.setVisibility(View.VISIBLE);
            } else {
                holder.expandIcon.setVisibility(View.GONE);
            }
            holder.nameView.setText(bean.devName);
            holder.statusView.setText(bean.devStatus);
            if (isExpanded) {
                holder.expandIcon.setImageResource(R.drawable.select_arrow_top);
            } else {
                holder.expandIcon.setImageResource(R.drawable.select_arrow_bottom);
            }
            holder.expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isExpanded is the state captured when this row was bound, so the toggle
                    // relies on the row being bound again after each expand or collapse.
                    if (!isExpanded) {
                        listView.expandGroup(groupPosition);
                    } else {
                        listView.collapseGroup(groupPosition);
                    }
                }
            });
            // The whole row toggles expansion the same way the icon does.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isExpanded) {
                        listView.expandGroup(groupPosition);
                    } else {
                        listView.collapseGroup(groupPosition);
                    }
                }
            });
            if (canEdit) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                // Delete action
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Group-level calls pass an empty childId, while child rows pass the
                        // child's own id.
                        listener.onDelete(bean.devId, "", bean.action);
                    }
                });
                // Long click to edit the action
                holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        listener.onItemClick(bean.devId, "", bean.action);
                        // Returning false leaves the long press unconsumed, so the row's click
                        // listener can still fire afterwards and toggle expansion.
                        return false;
                    }
                });
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
                // Without edit rights, CBox devices still get long-press editing. Other devices
                // have the listener cleared, because a recycled row may still hold one from an
                // earlier CBox or editable binding.
                DeviceBase device = DeviceCenter.getInstance().getDevice(bean.devId);
                if(device != null && device instanceof CBox){
                    holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            listener.onItemClick(bean.devId, "", bean.action);
                            return false;
                        }
                    });
                } else {
                    holder.layout.setOnLongClickListener(null);
                }
            }
        }
        return convertView;
    }

    private String getDeviceId(int groupPosition) {
        return groups.get(groupPosition).devId;
    }

    private boolean checkCanEdit() {
        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        // Editing is allowed for the family head, or for a scene with a negative id when the user
        // manages any zone, or when the user manages the zone that owns this scene.
        return FamilyManager.isFamilyHead()
                || (scene.sceneId < 0 && ComponentLocator.getDeviceSceneManager().hasManagedZone())
                || ComponentLocator.getDeviceSceneManager().isZoneManager(ComponentLocator.getDeviceSceneManager().getZoneOfScene(scene.sceneId));
    }

    private boolean isActionSupported(String devId) {
        boolean supported;
        // sendNotice and sendSms are not devices, so they always count as supported. Any other id
        // is supported only if DeviceCenter returns a non-negative index for it.
        if ("sendNotice".equals(devId) || "sendSms".equals(devId)) {
            supported = true;
        } else {
            supported = !(DeviceCenter.getInstance().indexOfDevice(devId) < 0);
        }
        return supported;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child taps are handled by the row's own click listener, not by list selection.
        return false;
    }

    /**
     * Holds the views of a list row.
     */
    static class ViewHolder {
        /**
         * One holder type serves both group and child rows because they inflate the same layout.
         */
        public RelativeLayout layout;
        public ImageView expandIcon;
        public ImageView deleteIcon;
        public TextView nameView;
        public TextView statusView;
        public View divider;
    }

    /**
     * Callbacks for deleting and editing execute items.
     */
    public interface OnExecuteActionListener {
        /**
         * devId is always the group's device, and childId is empty for group rows.
         */
        void onDelete(String devId, String childId, String action);

        void onItemClick(String devId, String childId, String action);
    }
}
