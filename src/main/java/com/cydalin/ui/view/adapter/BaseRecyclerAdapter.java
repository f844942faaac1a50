/*
 * Adapts a list to RecyclerView rows: an optional header row, one row per data item, then an
 * optional footer row, each extra row being a vertical LinearLayout that holds every view added to
 * it. getItemCount and getItemViewType derive a row's kind from headerCount and mData.size().
 * onCreateViewHolder inflates item rows from layoutResId and wires their clicks. onBindViewHolder
 * hands each item row's data to the subclass's convert, with the header offset removed.
 */
package com.cydalin.ui.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one item layout: subclasses bind each item in convert. Optional header and
 * footer views stand before and after the items; item clicks report the item's position in the
 * data.
 */
public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Distinct view types keep header, footer and item rows from reusing each other's holders.
     */
    private static final int TYPE_HEADER = 0x111;
    private static final int TYPE_FOOTER = 0x333;
    private static final int TYPE_ITEM = 0;

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    private final int layoutResId;
    /**
     * The caller's list is kept as given, so changes to it reach the rows after refresh or
     * notifyDataChanged; a null list becomes an empty one.
     */
    protected List<T> mData;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data != null ? data : new ArrayList<T>();
    }

    protected abstract void convert(VH helper, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.addView(header);
        // The row count can go from no header row to one, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = new LinearLayout(footer.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footerLayout.addView(footer);
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerLayout != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // With a header, three items and a footer this is 1 + 3 + 1 = 5.
        return headerCount() + mData.size() + (footerLayout != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        // In that example position 0 is the header, positions 1 to 3 are items 0 to 2 of mData,
        // and position 4 is the footer.
        return position - headerCount() < mData.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The single header layout may still sit in an older holder's parent, and a view can
            // have only one parent, so it is detached first.
            detach(headerLayout);
            return new BaseViewHolder(headerLayout);
        }
        if (viewType == TYPE_FOOTER) {
            detach(footerLayout);
            return new BaseViewHolder(footerLayout);
        }
        final BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        holder.setAdapter(this);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the data is
                // changing, so after subtracting the header the range check drops taps that map to
                // no data index.
                int position = holder.getAdapterPosition() - headerCount();
                if (onItemClickListener != null && position >= 0 && position < mData.size()) {
                    onItemClickListener.onItemClick(BaseRecyclerAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Header and footer rows are not bound; they show whatever views were added to them.
        if (getItemViewType(position) == TYPE_ITEM) {
            convert((VH) holder, mData.get(position - headerCount()));
        }
    }
}
