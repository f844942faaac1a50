/*
 * Supplies step 1 of the two-step gas detector guide to BaseGuideFragment: two plain tip lines,
 * its image, title and button text.
 */
package com.cydalin.ui.device.scan.guide.steps;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应急气体第一步
 *
 */
public class GasDetectorFirstGuideFragment extends BaseGuideFragment {

    @Override
    protected List<CharSequence> getTips() {
        // The tips reach the tips view in the order they are added here. With two entries,
        // setUpTips gets true as its second argument.
        List<CharSequence> tips = new ArrayList<>();

        String tips1 = getString(R.string.mad_add_guide_gas_first_tips_content_01);
        tips.add(tips1);
        
        String tips2 = getString(R.string.mad_add_guide_gas_first_tips_content_02);
        tips.add(tips2);

        return tips;
    }

    @Override
    protected int getImageRes() {
        return R.drawable.deviceadd_gasdetector_img1;
    }

    @Override
    protected int getTitleRes() {
        return R.string.mad_add_guide_gas_first_tips;
    }

    @Override
    protected int getButtonTextRes() {
        return R.string.mad_add_guide_gas_first_next_btn_text;
    }

    // 步骤1共2步
    @Override
    protected int getTotalSteps() {
        // Kept equal to the second gas detector step's total, so both steps show the same count.
        return 2;
    }

    // 步骤1当前第1步
    @Override
    protected int getCurrentStep() {
        return 1;
    }
}
