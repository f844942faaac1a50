/*
 * Renders one scene as a list row. bind chooses the icon, the status badge and the name colour
 * from the scene's state, sets the row's top margin, and attaches tap, long-press and settings
 * handlers that delegate to SceneItemHolder. bindCompact records the margin mode and then calls
 * bind, and the mode persists for later plain bind calls on the same holder.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.onekey.add.SceneIcon;

public class ListSceneHolder extends SceneItemHolder{
    protected View itemContainer;
    private ImageView iconView;
    private TextView nameView;
    private TextView statusView;
    private ImageView settingView;

    // 紧凑模式下
    private boolean compactMargin;

    public static ListSceneHolder create(ViewGroup parent, Context context) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_scene_item_list, parent, false);
        return new ListSceneHolder(view, context);
    }

    private ListSceneHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View itemView) {
        iconView = itemView.findViewById(R.id.scene_icon);
        nameView =  itemView.findViewById(R.id.text_scene_name);
        statusView = itemView.findViewById(R.id.tv_scene_status);
        settingView = itemView.findViewById(R.id.iv_scene_item_setting);
        itemContainer = itemView.findViewById(R.id.rl_scene_item);
    }

    @Override
    public void bind(Object data) {
        if(!(data instanceof ControlScene)) {
            return;
        }

        // 控件的显示
        scene = (ControlScene) data;
        nameView.setText(scene.name);
        final SceneState state = SceneState.getSceneState(scene);
        final SceneIcon sceneIcon = SceneIcon.getSceneIconByName(scene.icon);
        // Error is checked before Disable, so error wins; unlike the grid tile, these states
        // recolour the scene name rather than the badge text.
        if (state.showError) {
            showStatus(sceneIcon.getIconErr(), R.string.scene_status_error,  R.color.public_color_text_alert,
                    R.drawable.shape_solid_danger_right);
        } else if (state == SceneState.Disable) {
            showStatus(sceneIcon.getIconOff(), R.string.scene_status_unused,  R.color.public_color_text_offline,
                    R.drawable.shape_solid_offline_right);
        } else {
            // Resetting the name colour and hiding the badge clears what showStatus may have set
            // on a recycled row.
            nameView.setTextColor(ResourceUtil.getColor(R.color.public_color_text_primary));
            iconView.setImageResource(sceneIcon.getIconOn());
            statusView.setVisibility(View.GONE);
        }

        // The casts assume the row's layout params are GridLayoutManager.LayoutParams; any other
        // params type throws ClassCastException. When compactMargin is false, which is its
        // default, the larger scene-list margin is used.
        if (compactMargin) {
            ((GridLayoutManager.LayoutParams) itemView.getLayoutParams()).topMargin =
                    ResourceUtil.getDimen(R.dimen.public_list_margin);
        } else {
            ((GridLayoutManager.LayoutParams) itemView.getLayoutParams()).topMargin =
                    ResourceUtil.getDimen(R.dimen.scene_item_list_margin);
        }

        // 事件的监听
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSceneClick(state);
            }
        });
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingClick(state, v);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onLongPress(v, state);
            }
        });
    }

    /** 显示场景状态 **/
    private void showStatus(int iconId, int stringId, int color, int drawableId) {
        iconView.setImageResource(iconId);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(stringId);
        statusView.setBackgroundResource(drawableId);
        // The colour goes to the name, not to the status text, so callers pass a colour meant for
        // the scene name.
        nameView.setTextColor(ResourceUtil.getColor(color));
    }

    /**
     * The mode is stored before bind because bind reads it when it sets the top margin.
     */
    public void bindCompact(Object data, boolean compactMargin) {
        this.compactMargin = compactMargin;
        bind(data);
    }
}
