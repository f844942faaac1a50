/*
 * Abstract two-level list adapter for a timeline of log entries, where each group is one
 * TimedListData holding a timestamp string and a list of entries of type T. Group rows split the
 * timestamp into month, day and year and show an expand arrow. Child rows show hour and minute
 * plus fields that subclasses supply by group and child index through the abstract getters. Both
 * row types share vertical connector lines whose visibility depends on position, so the timeline
 * reads as one line from the first group to the last child.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.TimedListData;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class DeviceLogAdapter<T> extends BaseExpandableListAdapter {
    protected Context context;
    /**
     * May be null. The count and lookup methods treat null and empty alike as no groups, and a
     * single group or its data list may also be null.
     */
    protected List<TimedListData<T>> groups;

    public DeviceLogAdapter(Context context, List<TimedListData<T>> list){
        this.context = context;
        this.groups = list;
    }

    /**
     * Keeps the given list reference as is, then asks the list view to redraw.
     */
    public void setGroups(List<TimedListData<T>> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return (groups != null && !groups.isEmpty()) ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero children when there are no groups, the group is null or its data list is null;
        // otherwise the size of the data list.
        return (groups != null && !groups.isEmpty()) ?
                ((groups.get(groupPosition) != null)
                        ? (groups.get(groupPosition).data != null ? groups.get(groupPosition).data.size() : 0) : 0)
                        : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (groups != null && !groups.isEmpty()) ? groups.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null instead of throwing when the groups, the group or its data list is null.
        return (groups != null && !groups.isEmpty()) ?
                (groupPosition <= getGroupCount() && childPosition <= getChildrenCount(groupPosition) ?
                        ((groups.get(groupPosition) != null) ? (groups.get(groupPosition).data != null ?
                                groups.get(groupPosition).data.get(childPosition) : null) : null)
                        :null)
                : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, and hasStableIds returns false, so the list view does not rely
        // on ids surviving data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TimedListData<T> data = groups.get(groupPosition);
        if(data == null) {
            return convertView;
        }
        GroupViewHolder holder = null;
        // The six views are looked up only for a new row; recycled rows reuse the holder from the
        // tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_devicelog_list_parent_item, parent, false);
            holder = new GroupViewHolder();
            holder.monthView = (TextView) convertView.findViewById(R.id.tv_devicelog_parent_time_month);
            holder.dayView = (TextView) convertView.findViewById(R.id.tv_devicelog_parent_time_day);
            holder.yearView = (TextView) convertView.findViewById(R.id.tv_devicelog_parent_time_year);
            holder.topLineView = convertView.findViewById(R.id.iv_devicelog_parent_topline);
            holder.bottomLineView = convertView.findViewById(R.id.iv_devicelog_parent_bottomline);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_devicelog_parent_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        String time = data.time;
        String month, day, year;
        if(time != null) {
            // With a ParsePosition, parse returns null instead of throwing on text that does not
            // match the pattern, and the three date texts are then left as they are.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(time, pos);
            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Calendar months start at 0, hence the +1. One-digit months and days get a
                // leading zero, so the third month and seventh day give 03 with the month suffix
                // and 07. The year is written in full.
                month = (calendar.get(Calendar.MONTH)+1 < 10 ? "0" : "")+(calendar.get(Calendar.MONTH)+1) + "月";
                day = calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+calendar.get(Calendar.DAY_OF_MONTH) : ""+calendar.get(Calendar.DAY_OF_MONTH);
                year = ""+calendar.get(Calendar.YEAR);

                holder.monthView.setText(month);
                holder.dayView.setText(day);
                holder.yearView.setText(year);
            }
        }
        // The arrow points up while the group is expanded and down while it is collapsed.
        holder.arrowView.setImageResource(isExpanded?R.drawable.select_arrow_top:R.drawable.select_arrow_bottom);
        // The first group hides its top line, so the timeline starts at the first date.
        if(groupPosition == 0) {
            holder.topLineView.setVisibility(View.GONE);
        } else {
            holder.topLineView.setVisibility(View.VISIBLE);
        }
        // The last group keeps its bottom line only while expanded, so the line runs down into its
        // children; when collapsed, the timeline ends at this row. Every other group always shows
        // it. With 3 groups, group 2 shows the line only when open.
        if(getGroupCount() == groupPosition+1){
            if(isExpanded){
                holder.bottomLineView.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLineView.setVisibility(View.GONE);
            }
        } else {
            holder.bottomLineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TimedListData<T> data = groups.get(groupPosition);
        if(data == null) {
            return convertView;
        }
        // A null group, null or empty data, or a null entry returns the given view without
        // binding.
        List<T> objs = data.data;
        if (objs == null || objs.isEmpty()) {
            return convertView;
        }
        T obj = objs.get(childPosition);
        if(obj == null) {
            return convertView;
        }
        ChildViewHolder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_devicelog_list_child_item, parent, false);
            holder = new ChildViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_devicelog_child_time);
            holder.deviceNameView = (TextView) convertView.findViewById(R.id.tv_devicelog_child_devname);
            holder.operatorView = (TextView) convertView.findViewById(R.id.tv_devicelog_child_username);
            holder.msgView = (TextView) convertView.findViewById(R.id.tv_devicelog_child_msg);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_devicelog_child_avatar);
            holder.bottomLineView = convertView.findViewById(R.id.iv_devicelog_child_bottomline);
            holder.errorCodeView = (TextView) convertView.findViewById(R.id.tv_devicelog_child_errcode);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Only hour and minute are shown, each padded to two digits, so 9 hours and 5 minutes
        // gives 09:05. A null or unparsable time leaves the time text unchanged.
        String time = getTime(groupPosition, childPosition);
        String hour, minute;
        if(time != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(time, pos);
            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                hour = calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0"+calendar.get(Calendar.HOUR_OF_DAY) : ""+calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE) < 10 ? "0"+calendar.get(Calendar.MINUTE) : ""+calendar.get(Calendar.MINUTE);
                holder.timeView.setText(hour+":"+minute);
            }
        }
        // The operator row shows getOperatorName's value with a fixed prefix and is hidden when that
        // value is empty. The device-name row shows getDeviceName.
        if(StringUtils.isEmpty(getOperatorName(groupPosition, childPosition))) {
            holder.operatorView.setVisibility(View.GONE);
        } else {
            holder.operatorView.setVisibility(View.VISIBLE);
            holder.operatorView.setText("操作人:"+getOperatorName(groupPosition, childPosition));
        }
        // The avatar resource is set as the view's background, not its image.
        holder.avatarView.setBackgroundResource(getAvatarRes(groupPosition, childPosition));
        holder.deviceNameView.setText(getDeviceName(groupPosition, childPosition));
        // Levels of 3 and above draw the message in the alert color; lower levels use the primary
        // text color.
        if(getLevel(groupPosition, childPosition) >= 3) {
            holder.msgView.setTextColor(ResourceUtil.getColor(R.color.public_color_text_alert));
        } else {
            holder.msgView.setTextColor(ResourceUtil.getColor(R.color.public_color_text_primary));
        }
        holder.msgView.setText(getMessage(groupPosition, childPosition));
        holder.errorCodeView.setText(getErrorCode(groupPosition, childPosition));
        // Only the last child of the last group hides its bottom line, which closes the timeline.
        // The last child of any other group keeps it, so the line reaches the next group row.
        if(getGroupCount() == groupPosition+1 && getChildrenCount(groupPosition) == childPosition + 1){
            holder.bottomLineView.setVisibility(View.GONE);
        } else {
            holder.bottomLineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Per-entry hooks: subclasses read the entry at the given group and child index and return
     * what the child row shows. getOperatorName may be called twice in one bind.
     */
    public abstract String getTime(int groupIndex, int childIndex);
    public abstract String getErrorCode(int groupIndex, int childIndex);
    public abstract CharSequence getMessage(int groupIndex, int childIndex);
    public abstract int getAvatarRes(int groupIndex, int childIndex);
    public abstract String getOperatorName(int groupIndex, int childIndex);
    public abstract int getLevel(int groupIndex, int childIndex);
    public abstract String getDeviceName(int groupIndex, int childIndex);

    /**
     * Cached group row views, kept in the row's tag.
     */
    static class GroupViewHolder{
        public TextView monthView;
        public TextView dayView;
        public TextView yearView;

        public View topLineView;
        public View bottomLineView;

        public ImageView arrowView;
    }

    /**
     * Cached child row views, kept in the row's tag.
     */
    static class ChildViewHolder{
        public TextView timeView;

        public TextView deviceNameView;
        public TextView operatorView;
        public TextView msgView;

        public ImageView avatarView;
        public View bottomLineView;

        public TextView errorCodeView;
    }
}
