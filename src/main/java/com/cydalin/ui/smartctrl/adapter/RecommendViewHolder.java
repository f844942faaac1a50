/*
 * Holds the recommendation row of the scene list: bind takes the list of recommended scenes,
 * inflates one RecommendSceneHolder per non-null scene into the item container, and hides the
 * whole section when there is nothing to show.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;

import java.util.ArrayList;

public class RecommendViewHolder extends SceneBaseHolder{
    private LinearLayout recommendLayout;
    private LinearLayout itemLayout;

    public RecommendViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    public static RecyclerView.ViewHolder create(ViewGroup viewGroup,Context context){

        View convertView = LayoutInflater.from(context).inflate(R.layout.view_smartscene_item_recommend, viewGroup,false);
        RecommendViewHolder vHolder = new RecommendViewHolder(convertView,context);
        return vHolder;
    }

    @Override
    protected void initViews(View itemView) {
        recommendLayout = (LinearLayout) itemView.findViewById(R.id.ll_scenefooter_recom);
        itemLayout = (LinearLayout)itemView.findViewById(R.id.ll_scenefooter_item);
    }

    @Override
    public void bind(Object vBean) {
        // The adapter passes the recommendation list as an ArrayList item; anything else, or an
        // empty list, falls through to hiding the section.
        if (vBean instanceof ArrayList ){
            ArrayList<ControlScene> recommends = (ArrayList<ControlScene>) vBean;
            if (!recommends.isEmpty()){
                recommendLayout.setVisibility(View.VISIBLE);
                // Old child views are removed first, so rebinding a recycled holder does not stack
                // duplicates.
                itemLayout.removeAllViews();

                int count = recommends.size();
                for(int i=0;i<count;i++){
                    ControlScene scene = recommends.get(i);
                    if (scene!=null){
                        // A new child holder is inflated on every bind, with this row's itemView
                        // as its layout parent.
                        SceneBaseHolder sceneHolder = RecommendSceneHolder.create((ViewGroup) itemView,context);
                        sceneHolder.bind(scene);
                        itemLayout.addView(sceneHolder.itemView);
                    }
                }
                return;

            }
        }

        recommendLayout.setVisibility(View.GONE);
    }
}
