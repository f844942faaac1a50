/*
 * Supplies the last of the three door lock guide steps to BaseGuideFragment: one tip line, its
 * image, title and button text.
 */
package com.cydalin.ui.device.scan.guide.steps;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁添加步骤3
 *
 */
public class DoorLockThirdGuideFragment extends BaseGuideFragment {

    // 步骤3 多行文本
    @Override
    protected List<CharSequence> getTips() {
        // One tip only, so the base class passes a one-element array and false to setUpTips.
        List<CharSequence> tips = new ArrayList<>();

        String tips1 = getString(R.string.mad_add_guide_doorlock_third_tips_content_01);
        tips.add(tips1);
        
        return tips;
    }

    @Override
    protected int getImageRes() {
        return R.drawable.deviceadd_locker_img3;
    }

    @Override
    protected int getTitleRes() {
        return R.string.mad_add_guide_doorlock_third_tips;
    }

    @Override
    protected int getButtonTextRes() {
        return R.string.mad_add_guide_doorlock_third_next_btn_text;
    }

    // 步骤3 共3步
    @Override
    protected int getTotalSteps() {
        return 3;
    }

    // 步骤3 当前是第3步
    @Override
    protected int getCurrentStep() {
        // Equal to getTotalSteps, marking this as the final door lock step.
        return 3;
    }
}
