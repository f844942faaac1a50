/*
 * Supplies step 1 of the two-step smart door guide to BaseGuideFragment: two plain tip lines, its
 * image, title and button text.
 */
package com.cydalin.ui.device.scan.guide.steps;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能门窗第一步
 */
public class SmartDoorFirstGuideFragment extends BaseGuideFragment {

    @Override
    protected List<CharSequence> getTips() {
        // Both tips are passed to the tips view in this order, and two entries make setUpTips'
        // second argument true.
        List<CharSequence> tips = new ArrayList<>();

        String tips1 = getString(R.string.mad_add_guide_smartdoor_first_tips_content_01);
        tips.add(tips1);

        String tips2 = getString(R.string.mad_add_guide_smartdoor_first_tips_content_02);
        tips.add(tips2);

        return tips;
    }

    @Override
    protected int getImageRes() {
        return R.drawable.deviceadd_door_img1;
    }

    @Override
    protected int getTitleRes() {
        return R.string.mad_add_guide_smartdoor_first_tips;
    }

    @Override
    protected int getButtonTextRes() {
        return R.string.mad_add_guide_smartdoor_first_next_btn_text;
    }

    // 步骤1 总共2步
    @Override
    protected int getTotalSteps() {
        // Paired with the second smart door step, which also reports 2 as its total.
        return 2;
    }

    // 步骤1 当前第1步
    @Override
    protected int getCurrentStep() {
        return 1;
    }
}
