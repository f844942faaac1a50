/*
 * Supplies step 2 of the three-step door lock guide to BaseGuideFragment, with one tip line, its
 * image, title and button text.
 */
package com.cydalin.ui.device.scan.guide.steps;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁添加步骤2
 *
 */
public class DoorLockSecondGuideFragment extends BaseGuideFragment {

    // 步骤2 多行文本
    @Override
    protected List<CharSequence> getTips() {
        // A single entry makes the base class pass false as setUpTips' second argument.
        List<CharSequence> tips = new ArrayList<>();

        String tips1 = getString(R.string.mad_add_guide_doorlock_second_tips_content_01);
        tips.add(tips1);
        
        return tips;
    }

    @Override
    protected int getImageRes() {
        return R.drawable.deviceadd_locker_img2;
    }

    @Override
    protected int getTitleRes() {
        return R.string.mad_add_guide_doorlock_second_tips;
    }

    @Override
    protected int getButtonTextRes() {
        return R.string.mad_add_guide_doorlock_second_next_btn_text;
    }

    // 步骤2 共3步
    @Override
    protected int getTotalSteps() {
        // Matches the other door lock steps, so the indicator shows the same total of 3.
        return 3;
    }

    // 步骤2 当前是第2步
    @Override
    protected int getCurrentStep() {
        return 2;
    }
}
