/*
 * Wraps one RecyclerView item view and offers chainable setters that look up child views by
 * resource id and change their text, image, background, color, visibility or click listener.
 * Lookups go through getView, which searches for each child once and caches it, so repeated binds
 * of the same holder avoid walking the view tree again.
 */
package com.cydalin.ui.view.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class BaseViewHolder extends RecyclerView.ViewHolder{
    /**
     * Cache of child views keyed by resource id, filled lazily by getView.
     */
    private final SparseArray<View> views;
    private final LinkedHashSet<Integer> childClickIds;
    private final LinkedHashSet<Integer> childLongClickIds;
    private final HashSet<Integer> idSet;
    private BaseRecyclerAdapter mAdapter;

    @Deprecated
    public View rootView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.views = new SparseArray<>();
        this.childClickIds = new LinkedHashSet<>();
        this.childLongClickIds = new LinkedHashSet<>();
        this.idSet = new HashSet<>();
        rootView = itemView;
    }

    public BaseViewHolder setText(@IdRes int viewId, CharSequence value) {
        ((TextView) getView(viewId)).setText(value);
        return this;
    }

    public BaseViewHolder setImageResource(@IdRes int viewId, @DrawableRes int imageResId) {
        ((ImageView) getView(viewId)).setImageResource(imageResId);
        return this;
    }
    public BaseViewHolder setBackgroundRes(@IdRes int viewId, @DrawableRes int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseViewHolder setTextColor(@IdRes int viewId, @ColorInt int textColor) {
        ((TextView) getView(viewId)).setTextColor(textColor);
        return this;
    }

    public BaseViewHolder setImageDrawable(@IdRes int viewId, Drawable drawable) {
        ((ImageView) getView(viewId)).setImageDrawable(drawable);
        return this;
    }

    public BaseViewHolder setVisible(@IdRes int viewId, boolean visible) {
        // False maps to GONE, so the hidden view also gives up its layout space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setInvisible(@IdRes int viewId, boolean invisible) {
        getView(viewId).setVisibility(invisible ? View.VISIBLE : View.INVISIBLE) ;
        return this;
    }

    @Deprecated
    public BaseViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }


    protected BaseViewHolder setAdapter(BaseRecyclerAdapter adapter){
        mAdapter = adapter;
        return this;
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        // A hit returns the cached view; on a miss the item view's tree is searched and the result
        // is stored under viewId.
        View view = this.views.get(viewId);
        if (view == null) {
            view = this.itemView.findViewById(viewId);
            this.views.put(viewId, view);
        }
        // The cast is unchecked: a wrong T only fails where the caller assigns or uses the result.
        return (T) view;
    }
}
