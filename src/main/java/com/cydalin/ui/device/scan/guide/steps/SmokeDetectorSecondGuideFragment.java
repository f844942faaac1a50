/*
 * Supplies the second and final smoke detector guide step to BaseGuideFragment, with two plain tip
 * lines, its image, title and button text.
 */
package com.cydalin.ui.device.scan.guide.steps;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 烟雾传感器步骤2
 *
 */
public class SmokeDetectorSecondGuideFragment extends BaseGuideFragment {

    @Override
    protected List<CharSequence> getTips() {
        // Unlike step 1, which has a single tip, the two entries here make setUpTips receive true.
        List<CharSequence> tips = new ArrayList<>();

        String tips1 = getString(R.string.mad_add_guide_smoke_second_tips_content_01);
        tips.add(tips1);

        String tips2 = getString(R.string.mad_add_guide_smoke_second_tips_content_02);
        tips.add(tips2);

        return tips;
    }

    @Override
    protected int getImageRes() {
        return R.drawable.deviceadd_smokedetector_img2;
    }

    @Override
    protected int getTitleRes() {
        return R.string.mad_add_guide_smoke_second_tips;
    }

    @Override
    protected int getButtonTextRes() {
        return R.string.mad_add_guide_smoke_second_next_btn_text;
    }

    @Override
    protected int getTotalSteps() {
        return 2;
    }

    @Override
    protected int getCurrentStep() {
        // Equal to the total of 2, marking this as the last smoke detector step.
        return 2;
    }
}
