/*
 * Centered, cancelable dialog offering two ways to add a scene: both buttons open the advanced
 * one-key editor, passing false for the normal entry and true for the advanced one, log a usage
 * event and then dismiss.
 */
package com.cydalin.ui.smartctrl.addscene;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.view.BaseDialogFragment;

public class AddSceneDialog extends BaseDialogFragment implements View.OnClickListener {

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected double getWidthRatio() {
        return 0.72f;
    }

    @Override
    protected double getHeightRatio() {
        return -2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scene_add_dialog;
    }

    @Override
    protected void initContentView(View fragmentView) {
        this.setCancelable(true);
        TextView btnDefScene = (TextView) fragmentView.findViewById(R.id.tv_scene_add_normal);
        TextView btnAdvancePattern = (TextView) fragmentView.findViewById(R.id.tv_scene_add_adv);
        // The string array must have at least two entries: the first labels the normal button, the
        // second the advanced one.
        String[] texts = ResourceUtil.getStringArray(R.array.onekey_add_new);
        btnDefScene.setText(texts[0]);
        btnAdvancePattern.setText(texts[1]);
        btnDefScene.setOnClickListener(this);
        btnAdvancePattern.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch launches the editor and logs its event before dismissing; the two events
        // differ only in their third argument.
        switch (view.getId()) {
            case R.id.tv_scene_add_normal:
                ActivityLauncher.openOnekeyAdvancedEdit(getActivity(), false);
                UsageLogger.uploadBehaviorEvent("changjing-ck", "changjing-ck-tianjia", "changjing-ck-tianjia",1,null);
                this.dismiss();
                break;
            case R.id.tv_scene_add_adv:
                ActivityLauncher.openOnekeyAdvancedEdit(getActivity(), true);
                UsageLogger.uploadBehaviorEvent("changjing-ck", "changjing-ck-tianjia", "changjing-ck-tianjia-gj",1,null);
                this.dismiss();
                break;
        }
    }
}
