/*
 * Wraps another adapter so its rows come first and, once a footer view is added, one extra last
 * row holds every footer view stacked in a shared vertical LinearLayout. Each position below the
 * inner count goes to the inner adapter for view type, creation and binding; only the position
 * equal to that count is the footer.
 */
package com.cydalin.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Shows another adapter's items followed by footer views, all in one row after the last item.
 */
public class FooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The footer's view type is Integer.MIN_VALUE so that it stays apart from the inner adapter's
     * types, which must never use that value.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter inner;
    private LinearLayout footerLayout;

    public FooterWrapperAdapter(RecyclerView.Adapter adapter) {
        inner = adapter;
    }

    public void addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = new LinearLayout(footer.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footerLayout.addView(footer);
    }

    public boolean isFooter(int position) {
        // With 3 inner items the footer is position 3; while no footer view exists, no position
        // matches.
        return footerLayout != null && position == inner.getItemCount();
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (footerLayout != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // One layout backs every footer holder, and a view can have only one parent, so it
            // leaves any old parent first.
            if (footerLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) footerLayout.getParent()).removeView(footerLayout);
            }
            return new RecyclerView.ViewHolder(footerLayout) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Inner positions need no shift because the footer comes after every inner item.
        if (!isFooter(position)) {
            inner.onBindViewHolder(holder, position);
        }
    }
}
