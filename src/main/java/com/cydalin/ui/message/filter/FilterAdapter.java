/*
 * Shows a MessageFilter's rows in a RecyclerView, as plain header text or as a checkbox for each
 * selectable row. The adapter holds the same list that the filter's getItems returns. A checkbox
 * tap therefore edits the filter's own items through toggleItem and then redraws every row.
 */
package com.cydalin.ui.message.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.HeaderFooterAdapter;

import java.util.List;

public class FilterAdapter extends HeaderFooterAdapter {

    private Context context;
    private MessageFilter filter;
    /**
     * Shared with the filter rather than copied; the dialog later hands this list to saveSelection
     * and to the confirm listener.
     */
    public List<FilterItem> items;


    public FilterAdapter(Context context, MessageFilter filter) {
        this.context = context;
        this.filter = filter;
        this.items = filter.getItems();
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        // View type 1 comes from getContentItemType for header rows; every other type gets the
        // checkbox layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.msg_filter_head_view, parent, false);
            HeaderViewHolder viewHolder = new HeaderViewHolder(view);
            return viewHolder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.msg_filter_item_view, parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder(view);
            return viewHolder;
        }
    }

    @Override
    public int getContentItemType(int position) {
        FilterItem item = items.get(position);
        return item.isHeader ? 1 : 2;
    }

    @Override
    public int getContentItemCount() {
        return items.size();
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterItem item = items.get(position);
        if (item.isHeader) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            h.titleView.setText(item.title);
        } else {
            ItemViewHolder h = (ItemViewHolder) holder;
            h.checkBox.setText(item.title);
            h.checkBox.setChecked(item.selected);
            // The tag holds the position bound last, which the click handler reads to find its
            // row.
            h.checkBox.setTag(position);
            // A disabled row still shows its checked state but cannot be tapped.
            h.checkBox.setEnabled(item.enabled);
            h.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    FilterItem item = items.get(pos);
                    filter.toggleItem(items, pos, !item.selected);
                    // The whole list is refreshed because toggling one row can also change its
                    // group's "all" item, and an "all" tap clears every row in the group.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public int isHeader(int itemPosition) {
        if (getItemViewType(itemPosition) == 2) {
            FilterItem item = items.get(itemPosition);
            return 1;
        } else {
            return 3;
        }
    }

    public List<FilterItem> getItems(){
        return items;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
