/*
 * Supplies step 1 of the two-step smoke detector guide to BaseGuideFragment: one tip line, its
 * image, title and button text.
 */
package com.cydalin.ui.device.scan.guide.steps;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 向导 - 烟雾传感器步骤1
 *
 */
public class SmokeDetectorFirstGuideFragment extends BaseGuideFragment {

    @Override
    protected List<CharSequence> getTips() {
        // A single tip, so the base class passes false as setUpTips' second argument.
        List<CharSequence> tips = new ArrayList<>();

        String tips1 = getString(R.string.mad_add_guide_smoke_first_tips_content_01);
        tips.add(tips1);

        return tips;
    }

    @Override
    protected int getImageRes() {
        return R.drawable.deviceadd_smokedetector_img1;
    }

    @Override
    protected int getTitleRes() {
        return R.string.mad_add_guide_smoke_first_tips;
    }

    @Override
    protected int getButtonTextRes() {
        return R.string.mad_add_guide_smoke_first_next_btn_text;
    }

    @Override
    protected int getTotalSteps() {
        // Matches the second smoke detector step's total of 2.
        return 2;
    }

    @Override
    protected int getCurrentStep() {
        return 1;
    }
}
