/*
 * Supplies step 1 of the two-step doorbell guide to BaseGuideFragment: two plain tip lines, its
 * image, title and button text.
 */
package com.cydalin.ui.device.scan.guide.steps;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可视门铃添加步骤1
 *
 */
public class DoorbellFirstGuideFragment extends BaseGuideFragment {

    // 步骤1
    @Override
    protected List<CharSequence> getTips() {
        // Two entries make the base class pass true as setUpTips' second argument.
        List<CharSequence> tips = new ArrayList<>();

        String tips1 = getString(R.string.mad_add_guide_mdb_first_tips_content_01);
        tips.add(tips1);

        String tips2 = getString(R.string.mad_add_guide_mdb_first_tips_content_02);
        tips.add(tips2);

        return tips;
    }

    @Override
    protected int getImageRes() {
        return R.drawable.deviceadd_tsdoorbell_img1;
    }

    @Override
    protected int getTitleRes() {
        return R.string.mad_add_guide_mdb_first_tips;
    }

    @Override
    protected int getButtonTextRes() {
        return R.string.mad_add_guide_mdb_first_next_btn_text;
    }

    // 步骤1 总步骤 2
    @Override
    protected int getTotalSteps() {
        // Shared with the second doorbell step, which returns 2 for both the total and the current
        // step.
        return 2;
    }

    // 步骤1 当前第 1 步
    @Override
    protected int getCurrentStep() {
        return 1;
    }
}
