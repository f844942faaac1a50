/*
 * Lists device groups with a summary row always placed last. View type 1 rows index zones directly
 * by position, and view type 0 is the summary, bound by ZoneHeaderHolder. The summary shows the
 * zone count with the number coloured, plus a hint that is shown only to the family head when
 * zones exist. With no zones, the list holds just the summary row.
 */
package com.cydalin.ui.group.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.group.item.ZoneListViewHolder;

import java.util.List;

public class ZoneManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<DeviceGroup> zones;

    public ZoneManageAdapter(Context context, List<DeviceGroup> zones) {
        this.context = context;
        this.zones = zones;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ZoneHeaderHolder(LayoutInflater.from(context).inflate(R.layout.header_zone_manage, parent, false));
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.zone_manage_list_item, parent, false);
            return new ZoneListViewHolder(context, view);
        }

        // Not reached in practice, because getItemViewType returns only 0 or 1.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ZoneListViewHolder) {
            // Since the summary is last, a zone row's position is always below zones.size(), so it
            // maps straight to a zone.
            if (zones == null || zones.isEmpty()) {
                return;
            }
            ((ZoneListViewHolder) holder).bind(zones.get(position), position == 0);

        } else if (holder instanceof ZoneHeaderHolder) {
            ((ZoneHeaderHolder) holder).bindHeader();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一项显示区域数量说明
        if (position == getItemCount() - 1) {
            return 0;

        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return (zones == null || zones.isEmpty()) ? 1 : zones.size() + 1;
    }

    public void setZones(List<DeviceGroup> zones) {
        this.zones = zones;
        notifyDataSetChanged();
    }

    public class ZoneHeaderHolder extends RecyclerView.ViewHolder {

        private TextView countText;
        private TextView hintText;
        private View rootView;


        public ZoneHeaderHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            countText = (TextView) rootView.findViewById(R.id.zone_manager_header_count);
            hintText = (TextView) rootView.findViewById(R.id.zone_manager_header_hint);
        }

        /**
         * Re-reads the current zones on every bind, so after setZones the count reflects the new
         * list.
         */
        public void bindHeader() {
            int count = zones != null ? zones.size() : 0;
            countText.setText(ResourceUtil.getFormattedString(R.string.region_detail_hint, new Object[]{count}));

            SpannableString style = new SpannableString(countText.getText());
            String countStr = count + "";
            // Finds the first occurrence of the count's digits in the formatted text, e.g. "3" for
            // three zones, and colours that span; if they are not found, the text stays plain.
            int index = countText.getText().toString().indexOf(countStr);
            if (index != -1) {
                style.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_main)),
                        index, index + countStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            countText.setText(style);

            // The hint needs both a non-empty zone list and FamilyManager.isFamilyHead().
            if (zones != null && !zones.isEmpty() && FamilyManager.isFamilyHead()) {
                hintText.setVisibility(View.VISIBLE);
            } else {
                hintText.setVisibility(View.GONE);
            }
        }
    }

}
