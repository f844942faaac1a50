/*
 * Renders one scene as a grid tile. bind maps the scene's state to an icon variant and an optional
 * status badge, and rebinds the tap, long-press and settings handlers to the shared logic in
 * SceneItemHolder. applyLayout pads and sizes the tile by its position in a two-column grid, and
 * bindWithPosition runs both steps together.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.onekey.add.SceneIcon;
import com.cydalin.ui.support.ScreenUtils;

public class GridSceneHolder extends SceneItemHolder{

    private View containerView;
    private ImageView iconView;
    private TextView nameView;
    private ImageView settingView;
    private TextView statusView;

    public static GridSceneHolder create(ViewGroup parent, Context context) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_scene_item_grid, parent, false);
        return new GridSceneHolder(view, context);
    }

    private GridSceneHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View itemView) {
        containerView = itemView.findViewById(R.id.rl_scene_container);
        iconView = itemView.findViewById(R.id.iv_scene_icon);
        nameView = itemView.findViewById(R.id.tv_scene_name);
        settingView = itemView.findViewById(R.id.tv_scene_setting);
        statusView = itemView.findViewById(R.id.tv_scene_status);
    }

    @Override
    public void bind(Object data) {
        // Non-scene data leaves the holder unchanged, including whatever an earlier bind
        // displayed.
        if(!(data instanceof ControlScene)) {
            return;
        }
        scene = (ControlScene) data;
        nameView.setText(scene.name);
        final SceneState state = SceneState.getSceneState(scene);
        final SceneIcon sceneIcon = SceneIcon.getSceneIconByName(scene.icon);
        // Error is checked before Disable, so a disabled scene that also reports an error shows
        // the error badge; the last branch hides the badge so a recycled tile does not keep an old
        // one.
        if (state.showError) {
            iconView.setImageResource(sceneIcon.getIconErr());
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.scene_status_error);
            statusView.setTextColor(ContextCompat.getColor(context, R.color.public_color_text_alert));
            statusView.setBackgroundResource(R.drawable.shape_solid_danger_right);
        } else if (state == SceneState.Disable) {
            iconView.setImageResource(sceneIcon.getIconOff());
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.scene_status_unused);
            statusView.setTextColor(ContextCompat.getColor(context, R.color.public_color_white));
            statusView.setBackgroundResource(R.drawable.shape_solid_offline_right);
        } else {
            iconView.setImageResource(sceneIcon.getIconOn());
            statusView.setVisibility(View.GONE);
        }

        // Recomputed on every bind because onSettingClick reads it; this class does not override
        // canShowActions, so here it is always false.
        noBoxSet = canShowActions();
        // The listeners are replaced on every bind so that they capture this scene's state rather
        // than the state the recycled holder showed before.
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingClick(state, v);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSceneClick(state);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onLongPress(v, state);
            }
        });
    }

    public void bindWithPosition(Object data , int position) {
        bind(data);
        applyLayout(position);
    }


    /**
     * Same spacing as the add tile: the first two positions sit 7dp from the top, even positions
     * get the page margin on the left and odd ones on the right, and the shadow inner padding is
     * subtracted from each side. The height truncates, so a computed width of 486 gives
     * 486*280/330 = 412.
     */
    protected void applyLayout(int index) {
        int paddingValue = context.getResources().getDimensionPixelSize(R.dimen.public_shadow_layout_inner_padding);
        int leftPadding = context.getResources().getDimensionPixelSize(R.dimen.public_page_left_padding);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.public_btn_square_margin);
        int int_padding = padding / 2;
        //如果是第一或第二个场景 则距离顶部7dp 否则是半个按钮间距减去内边距
        int paddingTop = index < 2 ? ScreenUtils.dp2px(7.0F) : int_padding - paddingValue;
        //左列距离左边是页面边距 否则是半个按钮间距(右边的同理)
        int l_padding = (index % 2 == 0 ? leftPadding : int_padding) - paddingValue;
        int r_padding = (index % 2 == 1 ? leftPadding : int_padding) - paddingValue;
        itemView.setPadding(l_padding, paddingTop, r_padding, int_padding - paddingValue);

        // 设置Item高度
        // 每个场景的宽度按照屏幕宽度的一半减去间距
        int width = ScreenUtils.getScreenWidth() / 2 - l_padding - r_padding - padding;
        int height = width * 280 / 330;
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so only the height is fixed.
        containerView.setLayoutParams(new RelativeLayout.LayoutParams(-1, height));
    }
}
