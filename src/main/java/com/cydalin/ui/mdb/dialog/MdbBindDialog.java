/*
 * Shows a centered dialog with the current family's image and name, both read from
 * FamilyManager.loadFamilyInfo, and closes it when the confirm text is tapped.
 */
package com.cydalin.ui.mdb.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.view.BaseDialogFragment;

/**
 * MDB 绑定成功弹出框
 */
public class MdbBindDialog extends BaseDialogFragment {

    @Override
    protected void initContentView(View mView) {
        ImageView iconIv = (ImageView) mView.findViewById(R.id.iv_mdb_bind_icon);
        TextView nameTv = (TextView) mView.findViewById(R.id.tv_mdb_bind_name);
        TextView sureTv = (TextView) mView.findViewById(R.id.tv_mdb_bind_sure);

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // One drawable fills the icon slot while the image loads, when no image is given and when
        // loading fails; the corners use the public_radius_full dimension.
        ImageOptions options = new ImageOptions.Builder()
                .placeholder(R.drawable.select_dlock_add_icon)
                .fallback(R.drawable.select_dlock_add_icon)
                .error(R.drawable.select_dlock_add_icon)
                .radius(ResourceUtil.getDimension(R.dimen.public_radius_full))
                .build();
        ImageLoader.showWithOptions(this, FamilyManager.loadFamilyInfo().image, iconIv, options);

        // The name comes from a second, separate loadFamilyInfo call rather than the one used for
        // the image.
        nameTv.setText(FamilyManager.loadFamilyInfo().name);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected double getWidthRatio() {
        return 0.80;
    }

    @Override
    protected double getHeightRatio() {
        return 0.42;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mdb_bind_dialog;
    }
}
