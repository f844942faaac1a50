/*
 * Shows a centred hint dialog at 80% of the width, which is dismissed only by tapping the
 * tv_room_name_sur view in its layout.
 */
package com.cydalin.ui.group;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.BaseDialogFragment;

public class CreateRoomHintDialog extends BaseDialogFragment{
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_create_room_hint;
    }

    @Override
    protected void initContentView(View group) {
        group.findViewById(R.id.tv_room_name_sur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected double getWidthRatio() {
        return 0.80;
    }

    /**
     * Height is given as the WRAP_CONTENT layout constant rather than as a fraction.
     */
    @Override
    protected double getHeightRatio() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }
}
