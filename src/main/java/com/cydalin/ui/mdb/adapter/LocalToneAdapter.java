/*
 * Lists tone names as single-select setting rows. selectedIndex starts from the caller's value,
 * each tap stores the tapped position and redraws the whole list, and getSelectedIndex lets the
 * host read the current choice.
 */
package com.cydalin.ui.mdb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.SettingItemView;

import java.util.List;

/**
 * 本地音列表
 */

public class LocalToneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> items;
    private Context context;
    /**
     * Any index outside the list, such as -1, leaves no row checked. The constructor replaces this
     * default with the caller's value.
     */
    private int selectedIndex = -1;

    public LocalToneAdapter(Context context, List<String> items, int selectedIndex) {
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.mdb_local_tones_item, parent, false);
        return new ToneHolder(context, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        String item = items.get(position);
        // Only the first row hides its divider line.
        if (position == 0) {
            ((ToneHolder) holder).settingItem.setItemLine(false);
        } else {
            ((ToneHolder) holder).settingItem.setItemLine(true);
        }
        ToneHolder toneHolder = (ToneHolder) holder;
        toneHolder.settingItem.getTitleTextView().setText(item);
        toneHolder.settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener keeps the bind-time position. notifyDataSetChanged rebinds every
                // row, so the old row gets unchecked and the new one checked.
                selectedIndex = position;
                notifyDataSetChanged();
            }
        });

        // Set on every bind because recycled holders would otherwise keep another row's check
        // state.
        toneHolder.settingItem.setCheck(selectedIndex == position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public static class ToneHolder extends RecyclerView.ViewHolder {
        SettingItemView settingItem;

        public ToneHolder(Context context, View itemView) {
            super(itemView);
            // The root view of mdb_local_tones_item has to be a SettingItemView for this cast to
            // succeed.
            settingItem = (SettingItemView) itemView;
            settingItem.getTitleTextView().setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.public_list_margin_without_shade));
            settingItem.getTitleTextView().setMaxEms(10); /// 设置视图能显示的字符数
            // With the width limit above, a single line plus an end ellipsis shows the start of a
            // long name followed by an ellipsis.
            settingItem.getTitleTextView().setSingleLine();
            settingItem.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
