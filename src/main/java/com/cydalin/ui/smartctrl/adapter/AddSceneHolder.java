/*
 * Provides the add-scene tile of the scene list, in a list or a grid layout, and on tap checks
 * permission and the scene limit before opening the scene editor. The factory picks the layout;
 * setGridMode must come before bindPosition, which attaches the click handler and, in grid mode
 * only, sizes the tile with the same spacing and 330:280 width-to-height ratio that
 * GridSceneHolder uses, so it lines up with the scene tiles.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.support.ScreenUtils;

/**
 * 场景列表中的添加Item
 */
public class AddSceneHolder extends SceneBaseHolder {

    private boolean gridMode;

    private View containerView;
    /** 进度框 **/
    private ProgressDialogHelper loadingDialog;

    private AddSceneHolder(View itemView, Context context) {
        super(itemView, context);
        // The cast requires an Activity context; a plain Context throws ClassCastException here.
        loadingDialog = new ProgressDialogHelper((Activity) context);
    }

    public static AddSceneHolder create(ViewGroup parent, boolean isGrid, Context context) {
        // isGrid false selects the list layout; both are inflated without attaching to the parent,
        // as RecyclerView requires.
        View view = !isGrid ?
                LayoutInflater.from(context).inflate(R.layout.view_scene_item_add_list, parent, false)
                : LayoutInflater.from(context).inflate(R.layout.view_scene_item_add_grid, parent, false);
        return new AddSceneHolder(view, context);
    }

    public void setGridMode(boolean gridMode) {
        // Only applyLayout reads this flag, so it must be set before bindPosition; left at the
        // default false, the list layout is untouched.
        this.gridMode = gridMode;
    }

    @Override
    protected void initViews(View itemView) {
        containerView = itemView.findViewById(R.id.rl_scene_container);
    }

    /**
     * Left empty because this tile carries no data; binding goes through bindPosition instead.
     */
    @Override
    public void bind(Object data) {

    }

    public void bindPosition(int position) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClick();
            }
        });
        applyLayout(position);
    }

    /**
     * 添加场景按钮的样式
     */
    private void applyLayout(int index) {
        // Example with assumed sizes paddingValue 4, leftPadding 16 and padding 12, so int_padding
        // is 6: index 0 gets left 12, top 7dp, right 2 and bottom 2, and index 3 gets left 2, top
        // 2 and right 12. The height uses integer math, so a width of 150 gives 150*280/330 = 127.
        if(gridMode) {
            // 公共间距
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

            // 计算Add Item控件的高度，按照等比来计算之前的Item Size
            int width = ScreenUtils.getScreenWidth() / 2 - l_padding - r_padding - padding;
            int height = width * 280 / 330;
            containerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

    }

    /** 添加场景 **/
    private void onAddClick() {
        // Only a family head or a user who manages at least one zone may add scenes; anyone else
        // gets a toast and the editor does not open.
        if (!FamilyManager.isFamilyHead() && !ComponentLocator.getDeviceSceneManager().hasManagedZone()) {
            loadingDialog.showToastText(ResourceUtil.getString(R.string.scene_not_permission));
            return;
        }
        // Checked after permission, so a user without rights sees the permission message rather
        // than the limit message.
        if (!SceneManager.getInstance().canAddScene()) {
            loadingDialog.showToastText(ResourceUtil.getString(R.string.add_scene_toolong));
            return;
        }
        ActivityLauncher.openOnekeyAdvancedEdit(context, false);
    }
}
