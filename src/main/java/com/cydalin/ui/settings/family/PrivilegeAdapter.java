/*
 * Expandable list adapter for member privileges: each MemberPrivilegeInfo is a group showing its
 * name, and each of its Privilege entries is a child row with a switch. Toggling a switch flips
 * that privilege's value between 0 and 1 in place. A per-group boolean array, read through
 * getCheckedStates, tracks the value of the privilege last toggled or bound in that group.
 */
package com.cydalin.ui.settings.family;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.MemberPrivilegeInfo;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

public class PrivilegeAdapter extends BaseExpandableListAdapter
{
    private ArrayList<MemberPrivilegeInfo> privileges;
    private boolean[] checkedStates;

    public void setPrivileges(ArrayList<MemberPrivilegeInfo> privileges)
    {
        if (this.privileges == null)
        {
            this.privileges = new ArrayList<>();
        }
        this.privileges.clear();
        this.privileges.addAll(privileges);
        // The input is copied, and each group's slot starts from its privileges' values, as a
        // bound child would set it, so groups that are never bound keep their state.
        checkedStates = new boolean[this.privileges.size()];
        // The inner loop overwrites the slot for each privilege, so the group ends with its last
        // privilege's value; e.g. values 1 then 0 give false. Groups with no privileges stay
        // false.
        for (int i = 0; i < checkedStates.length; i++) {
            if (getChildrenCount(i) > 0) {
                for (MemberPrivilegeInfo.Privilege privilege : this.privileges.get(i).privileges) {
                    checkedStates[i] = privilege.value == 1;
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean[] getCheckedStates()
    {
        // The live array is returned, so callers see later toggles and binds until setPrivileges
        // replaces it.
        return checkedStates;
    }
    @Override
    public int getGroupCount()
    {
        return privileges == null ? 0 : privileges.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        if (privileges == null || privileges.isEmpty())
        {
            return 0;
        }
        else
        {
            if (privileges.get(groupPosition) == null || privileges.get(groupPosition).privileges == null ||
                    privileges.get(groupPosition).privileges.isEmpty())
            {
                return 0;
            }
            else
            {
                return privileges.get(groupPosition).privileges.size();
            }
        }
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        // Groups and children are not exposed here; the view methods read the privileges list
        // directly.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        final MemberPrivilegeInfo groupInfo = privileges.get(groupPosition);
        final PrivilegeGroupHolder groupHolder;
        if (convertView == null)
        {
            // Group and child rows inflate the same layout and each uses a different view in it;
            // each bind path sets its own view visible.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_family_dev_pri, parent, false);
            groupHolder = new PrivilegeGroupHolder();
            groupHolder.nameView = (TextView) convertView.findViewById(R.id.tv_family_dev_pri_name);
            convertView.setTag(groupHolder);
        }
        else
        {
            groupHolder = (PrivilegeGroupHolder) convertView.getTag();
        }
        groupHolder.nameView.setVisibility(View.VISIBLE);
        groupHolder.nameView.setText(groupInfo.name);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
         final MemberPrivilegeInfo.Privilege privilege = privileges.get(groupPosition).privileges.get(childPosition);
        final PrivilegeChildHolder childHolder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_family_dev_pri, parent, false);
            childHolder = new PrivilegeChildHolder();
            childHolder.settingItem = (SettingItemView) convertView.findViewById(R.id.siv_family_dev_pri);
            convertView.setTag(childHolder);
        }
        else
        {
            childHolder = (PrivilegeChildHolder) convertView.getTag();
        }
        childHolder.settingItem.setVisibility(View.VISIBLE);
        childHolder.settingItem.getTitleTextView().setText(privilege.name);
        // setChecked runs while the recycled row's previous listener may still be attached; that
        // listener does nothing because isPressed is false for a programmatic change.
        childHolder.settingItem.getSwitchToggleButton().setChecked(privilege.value == 1);
        childHolder.settingItem.getSwitchToggleButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only user presses count, so rebinding never flips a value.
                if (buttonView.isPressed())
                {
                    // abs(value - 1) swaps 1 and 0; e.g. a value of 1 becomes abs(0) = 0 and the
                    // group's slot turns false.
                    privilege.value = Math.abs(privilege.value - 1);
                    checkedStates[groupPosition] = privilege.value == 1;
                }
            }
        });
         // Binding any child overwrites the group's slot with that child's value, so the slot
         // follows the child drawn last.
         checkedStates[groupPosition] = privilege.value == 1;

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Rows are not selectable; values change only through the switch.
        return false;
    }

    static class PrivilegeGroupHolder
    {
        TextView nameView;
    }
    static class PrivilegeChildHolder
    {
        SettingItemView settingItem;
    }
}
