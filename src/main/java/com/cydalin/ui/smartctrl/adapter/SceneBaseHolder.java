/*
 * Base for the scene-list holders: stores the context and runs initViews once at construction.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 场景Holder的基类
 */
public abstract class SceneBaseHolder extends RecyclerView.ViewHolder {
    protected Context context;

    public SceneBaseHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        // Runs before any subclass field initializers, so a subclass field that has an initializer
        // is overwritten after initViews sets it.
        initViews(itemView);
    }

    protected abstract void initViews(View itemView);

    public abstract void bind(final Object data);

}
