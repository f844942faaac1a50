/*
 * Base adapter for the small lists nested in dialogue rows. It keeps a typed item list and
 * inflates the same row layout for every position. Binding is handed to bindHolder, which
 * subclasses override to fill a DevItemHolder.
 */
package com.cydalin.ui.asr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.R;

import java.util.ArrayList;

public class BaseAsrAdapter<T> extends RecyclerView.Adapter<DevItemHolder> {

    protected ArrayList<T> items;

    @Override
    public void onBindViewHolder(DevItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public DevItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DevItemHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_asr_same_dev,
                parent, false);
        return new DevItemHolder(view);
    }

    /**
     * Does nothing here; each subclass reads items.get(position) and fills holder.devItem.
     */
    public void bindHolder(DevItemHolder holder, int position) {
    }

    /**
     * Copies the elements into its own list, so later changes to the caller's list are not seen. A
     * null argument leaves the current items as they were. Observers are not notified here.
     */
    public void setItems(ArrayList<T> list) {
        if (list == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.addAll(list);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
