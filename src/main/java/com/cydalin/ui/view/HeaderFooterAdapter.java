/*
 * RecyclerView adapter that wraps subclass content between fixed header and footer views.
 * Positions below the header count are headers, then come the content items, then the footers.
 * Content positions are shifted down by the header count before the abstract content methods are
 * called. Header and footer view types are their SparseArray keys, which onCreateViewHolder looks
 * up to wrap the stored View without inflating anything.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keys start at 100000 for headers and 200000 for footers and double as view types.
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    private boolean isHeader(int position) {
        return position < getHeaderCount();
    }


    private boolean isFooter(int position) {
        return position >= getHeaderCount() + getContentCount();
    }

    public void addHeaderView(View view) {
        // The first header gets key 100000 and the second 100001. Content view types must avoid
        // these ranges, or onCreateViewHolder would return a header or footer instead.
        headerViews.put(headerViews.size() + 100000, view);
    }

    public void addFooterView(View view) {
        footerViews.put(footerViews.size() + 200000, view);
    }

    public void removeFooterViews() {
        // Notifies so rows that were footers disappear.
        footerViews.clear();
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type found in either map is served with the stored View.
        if (headerViews.get(viewType) != null) {
            return FixedViewHolder.create(parent.getContext(), headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return FixedViewHolder.create(parent.getContext(), footerViews.get(viewType));
        }
        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // With 2 headers and 5 content items: position 1 gives header key 100001, position 7
            // gives footer key 200000, and position 4 gives content item 2.
            return headerViews.keyAt(position);
        } else if (isFooter(position)) {
            return footerViews.keyAt(position - getHeaderCount() - getContentCount());
        }
        return getContentItemType(position - getHeaderCount());
    }

    /**
     * 获取真实的数据列表长度
     */
    private int getContentCount() {
        return getContentItemCount();
    }

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract int getContentItemCount();

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getContentItemType(int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders already hold their views, so there is nothing to bind.
        if (isHeader(position)) {
            return;
        } else if (isFooter(position)) {
            return;
        }
        onBindContentViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        // Footers follow content, so the total is the sum of all three counts.
        return getHeaderCount() + getFooterCount() + getContentCount();
    }

    public static class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(Context context, View view) {
            super(view);
        }

        public static FixedViewHolder create(Context context, View view) {
            return new FixedViewHolder(context, view);
        }
    }
}
