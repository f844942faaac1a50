/*
 * Binds each matched scene row. The title joins the zone and scene names. The cached ControlScene,
 * looked up by numeric id, supplies the subtitle, status and icon. Scenes that cannot be found or
 * parsed show a fallback subtitle and icon.
 */
package com.cydalin.ui.asr.adapter;

import com.cydalin.asr.semantic.SemanticResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.asr.bean.SceneIconType;

/**
 * 相同场景适配器
 */

public class SameSceneAdapter extends BaseAsrAdapter<SemanticResult.SceneItem> {
    @Override
    public void bindHolder(DevItemHolder holder, int position) {
        SemanticResult.SceneItem sceneItem = items.get(position);
        ControlScene scene = null;
        // Any exception, such as a scene_id that is not a number, is logged and leaves scene null,
        // so the row takes the not-found branch.
        try {
            scene = SceneManager.getInstance().getScene(Integer.valueOf(sceneItem.scene_id));
        } catch (Exception e) {
            Logs.error(SameSceneAdapter.class.getSimpleName(), " id == " + sceneItem.scene_id);
        }

        holder.devItem.setTvTitle(sceneItem.zone_name + "的" + sceneItem.scene_name);
        if (scene != null) {
            holder.devItem.setTvSubTitle(scene.desc);
            // Abnormal wins over disabled. Both show a status text with the enable drawable, while
            // an enabled normal scene (enable == 1) shows none and uses the disable drawable.
            if (scene.isAbnormity) {
                holder.devItem.setTvStatus(
                        ResourceUtil.getString(R.string.str_global_abnormal));
                holder.devItem.setIcon(SceneIconType.getSceneIconType(scene.icon).getEnableDraw());
            } else if (scene.enable != 1) {
                holder.devItem.setTvStatus(
                        ResourceUtil.getString(R.string.str_global_unuse));
                holder.devItem.setIcon(SceneIconType.getSceneIconType(scene.icon).getEnableDraw());
            } else {
                holder.devItem.setTvStatus(null);
                holder.devItem.setIcon(SceneIconType.getSceneIconType(scene.icon).getDisableDraw());
            }
        } else {
            // The status is cleared so a recycled holder does not keep an earlier scene's text.
            holder.devItem.setTvStatus(null);
            holder.devItem.setIcon(SceneIconType.getSceneIconType(null).getEnableDraw());
            holder.devItem.setTvSubTitle(ResourceUtil.getString(R.string.asr_same_scene_null));
        }

        // Divider on all rows but the last.
        holder.devItem.setDividerVisible(position != getItemCount() - 1);
    }
}
