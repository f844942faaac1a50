/*
 * Header row of the scene list whose only job is to open the add-scene dialog when it is tapped.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.smartctrl.scene.SceneDialogs;

public class HeaderHolder extends SceneBaseHolder{
    private HeaderHolder(View itemView, Context context) {
        super(itemView, context);
    }

    public static RecyclerView.ViewHolder create(ViewGroup parent, Context context) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_smartscene_item_header, parent, false);
        return new HeaderHolder(view, context);
    }

    @Override
    protected void initViews(View itemView) {
        // Wired once here rather than in bind because the action does not depend on any data; the
        // cast requires the context to be a BaseSpotmauActivity, or the click throws
        // ClassCastException.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneDialogs.showAddSceneDialog((BaseSpotmauActivity) context);
            }
        });
    }

    @Override
    public void bind(Object data) {

    }

}
