/*
 * Blank footer row for the scene list: it only inflates a fixed layout, so initViews and bind have
 * nothing to look up or fill.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.R;

/**
 * 底部空白布局
 */
public class FooterEmptyHolder extends SceneBaseHolder {

    private FooterEmptyHolder(View itemView, Context context) {
        super(itemView, context);
    }

    /**
     * The return type is the plain RecyclerView.ViewHolder, so callers cannot use it as a
     * SceneBaseHolder without a cast.
     */
    public static RecyclerView.ViewHolder create(ViewGroup parent, Context context) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_smartscene_item_footer_empty, parent, false);
        return new FooterEmptyHolder(view, context);
    }

    @Override
    protected void initViews(View itemView) {
    }
    @Override
    public void bind(Object data) {
    }
}
