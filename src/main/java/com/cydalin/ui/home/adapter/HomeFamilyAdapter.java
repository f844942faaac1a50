/*
 * Feeds the family list of a home management popup into a RecyclerView. setData replaces the list
 * and redraws every row, and each row shows the family name. A click is reported through an
 * AdapterView.OnItemClickListener with the row position and the family id. There is a single row
 * type.
 */
package com.cydalin.ui.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;

import java.util.List;

/**
 * 家庭管理弹出对话框的Adapter
 */

public class HomeFamilyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held as given; getItemCount treats null as an empty list.
     */
    private List<FamilyInfo> families;
    private Context context;

    /**
     * Optional; clicks are ignored while it is null.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public HomeFamilyAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setData(List<FamilyInfo> data) {
        families = data;
        notifyDataSetChanged();
    }

    public FamilyInfo getItem(int position) {
        return families.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.view_home_manager_dialog_item, parent, false);
        return new FamilyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FamilyViewHolder) {
            final FamilyViewHolder familyHolder = (FamilyViewHolder) holder;
            // Only the first row shows the selection icon. Other rows hide it with INVISIBLE,
            // which still takes layout room, so names stay aligned.
            if (position == 0) {
                familyHolder.icon.setVisibility(View.VISIBLE);
                familyHolder.icon.setBackgroundResource(R.drawable.share_selected_n);
            } else {
                familyHolder.icon.setVisibility(View.INVISIBLE);
            }
            final FamilyInfo info = families.get(position);
            String name = info.name;
            familyHolder.nameView.setText(name);
            // The listener is set on every bind so that it captures this row's position and
            // family. The parent argument passed on is always null, and id carries the family id.
            familyHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, familyHolder.itemView, position, info.id);
                    }
                }
            });
            // The bottom divider is hidden only under the last row; with three families, position
            // 2 has no line.
            familyHolder.bottomLine.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return families != null ? families.size() : 0;
    }

    private static class FamilyViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView nameView;
        private View bottomLine;

        public FamilyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_home_name);
            bottomLine = itemView.findViewById(R.id.view_bottom_line);
        }
    }
}
