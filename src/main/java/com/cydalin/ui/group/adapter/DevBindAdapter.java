/*
 * Lists device selection beans in one row layout and reports which devices are marked selected.
 * The list is held by reference, not copied. The selection state lives on the beans themselves, so
 * getSelectedDevices reads whatever isSelect holds when it is called.
 */
package com.cydalin.ui.group.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.R;
import com.cydalin.ui.group.item.DeviceSelectBean;
import com.cydalin.ui.group.item.DeviceSelectViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DevBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Object> items;
    public Context context;
    /**
     * Returned as the view type for every position; onCreateViewHolder ignores it and always
     * builds the same holder.
     */
    private int itemType = 0;

    public DevBindAdapter(Context context, int itemType) {
        this.context = context;
        this.itemType = itemType;
    }

    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_zone_dev_bind, parent, false);
        return new DeviceSelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every item is assumed to be a DeviceSelectBean; the flag passed to bind is true only for
        // the first row.
        DeviceSelectBean bean = (DeviceSelectBean) items.get(position);
        ((DeviceSelectViewHolder) holder).bind(bean, position == 0);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemType;
    }

    /**
     * Returns null when there are no items, but an empty list when none are selected. Non-bean
     * items are skipped, and the result holds each bean's device rather than the bean.
     */
    public List<Object> getSelectedDevices() {
        if (items == null || items.isEmpty()) {
            return null;
        }

        List<Object> selectedDevices = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof DeviceSelectBean) {
                DeviceSelectBean bean = (DeviceSelectBean) item;
                if (bean.isSelect) {
                    selectedDevices.add(bean.device);
                }
            }
        }

        return selectedDevices;
    }
}
