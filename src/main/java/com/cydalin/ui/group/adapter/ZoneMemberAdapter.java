/*
 * Turns contacts into selectable member beans, each with an initial selected flag, and adds a
 * footer row after them. setMembers rebuilds the bean list and refreshes the list. Selection is
 * then kept on the beans, and getSelectedMembers collects the contacts of those still selected.
 */
package com.cydalin.ui.group.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.business.home.model.ContactInfo;
import com.cydalin.spotmau.R;
import com.cydalin.ui.group.item.MemberManageHolder;
import com.cydalin.ui.group.item.ZoneMemberSelectBean;

import java.util.ArrayList;
import java.util.List;

public class ZoneMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ZoneMemberSelectBean> items;
    private int zoneId;

    public ZoneMemberAdapter(Context context, int zoneId) {
        this.context = context;
        this.zoneId = zoneId;
    }

    public void setMembers(List<ContactInfo> contacts) {
        // After setMembers, items is never null: null or empty input leaves an empty list, so only
        // the footer position is counted.
        if (contacts == null || contacts.isEmpty()) {
            items = null;
        }

        if (items == null) {
            items = new ArrayList<>();
        }

        items.clear();
        if (contacts != null) {
            // 未指定区域(-1)时全部选中，否则选中属于该区域的成员
            for (ContactInfo zm : contacts) {
                // Example: with zoneId -1 every contact starts selected; with zoneId 5, only
                // contacts whose zoneId is 5 do.
                items.add(new ZoneMemberSelectBean(zm, zoneId == -1 || zoneId == zm.zoneId));
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || items.isEmpty()) {
            return 0;
        }

        // The footer sits at position items.size(); e.g. 3 members give a count of 4, and position
        // 3 is type 1.
        if (position == items.size()) {
            return 1;
        }

        // The default implementation returns 0, the member row type.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_zone_member_manage, parent, false);
            return new MemberManageHolder(view, context);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_zone_member_footer, parent, false);
            return new MemberFooterHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer position has no bean and nothing to bind, so it returns early.
        if (position == items.size()) {
            return;
        }

        if (holder instanceof MemberManageHolder) {
            ((MemberManageHolder) holder).bind(items.get(position), position == 0);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size() + 1;
    }

    /**
     * Never returns null; the list is empty before setMembers or when nothing is selected.
     */
    public List<ContactInfo> getSelectedMembers() {
        List<ContactInfo> list = new ArrayList<>();

        if (items != null) {
            for (ZoneMemberSelectBean bean : items) {
                if (bean.isSelected) {
                    list.add(bean.zoneMember);
                }
            }
        }

        return list;
    }

    class MemberFooterHolder extends RecyclerView.ViewHolder {

        public MemberFooterHolder(View itemView) {
            super(itemView);
        }
    }
}
