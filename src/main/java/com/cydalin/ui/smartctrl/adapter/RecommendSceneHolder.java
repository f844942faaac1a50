/*
 * Shows a recommended scene as an image tile and, when it is tapped, passes the scene to
 * RecommendSceneManager to be applied.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;

public class RecommendSceneHolder extends SceneBaseHolder {

    private ImageView imageView;

    public static RecommendSceneHolder create(ViewGroup parent, Context context) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_scene_recommend_gif, parent, false);
        return new RecommendSceneHolder(view, context);
    }

    private RecommendSceneHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View itemView) {
        imageView = itemView.findViewById(R.id.iv_recommend_scene_content);
    }

    @Override
    public void bind(final Object data) {
        // Non-scene data is ignored, leaving the previous image and click handler in place.
        if(!(data instanceof ControlScene)) {
            return;
        }
        ControlScene recommendData = (ControlScene) data;
        // The image resource comes from the Recommend entry looked up by the scene's sceneId.
        imageView.setImageResource(Recommend.getRecommend(recommendData.sceneId).imageId);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the final data parameter, so each tap applies the scene
                // most recently bound to this holder.
                RecommendSceneManager.getInstance().applyRecommendScene(context, true, (ControlScene) data);
            }
        });
    }

}
