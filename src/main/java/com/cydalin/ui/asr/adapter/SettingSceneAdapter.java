/*
 * Binds the fixed setting choices with the icon hidden: row 0 gets one option string and every
 * later row gets another. Item contents are never read.
 */
package com.cydalin.ui.asr.adapter;

import android.view.View;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

import java.util.HashMap;

/**
 * 场景设置选项适配器
 */

public class SettingSceneAdapter extends BaseAsrAdapter<HashMap<String, Object>>{
    @Override
    public void bindHolder(DevItemHolder holder, int position) {
        holder.devItem.getIcon().setVisibility(View.GONE);

        // Only the position chooses the title, so callers may pass any elements, including null.
        if (position == 0) {
            holder.devItem.setTvTitle(ResourceUtil.getString(R.string.asr_setting_scene_once));
        } else {
            holder.devItem.setTvTitle(ResourceUtil.getString(R.string.asr_setting_scene_add));
        }

        holder.devItem.setDividerVisible(position != getItemCount() - 1);
    }
}
