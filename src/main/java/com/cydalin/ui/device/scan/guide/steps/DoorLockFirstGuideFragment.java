/*
 * Supplies the first of three door lock guide steps to BaseGuideFragment: its image, title, button
 * text and two tip lines. The second tip line carries a tappable link that opens the service
 * agreement.
 */
package com.cydalin.ui.device.scan.guide.steps;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁添加步骤1
 *
 */
public class DoorLockFirstGuideFragment extends BaseGuideFragment {

    // 步骤1 多行文本
    @Override
    protected List<CharSequence> getTips() {
        // A new list and a new span are built on each call, so no span is shared between view
        // instances.
        List<CharSequence> tips = new ArrayList<>();

        String tips1 = getString(R.string.mad_add_guide_doorlock_first_tips_content_01);
        tips.add(tips1);
        
        String tips2 = getString(R.string.mad_add_guide_doorlock_first_tips_content_02);
        SpannableString styledTips2 = new SpannableString(tips2);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the linked text opens the service agreement, using the hosting activity.
                ActivityLauncher.openServiceAgreement(getActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link drawing with underlined text in the app's main colour.
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.public_color_main));
            }
        };
        // Only characters 8 to 11 are linked, because end index 12 is exclusive. The localized
        // string must therefore hold at least 12 characters, or setSpan throws. The exclusive
        // flags keep text inserted at either edge outside the link.
        styledTips2.setSpan(clickableSpan,8,12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tips.add(styledTips2);

        return tips;
    }

    @Override
    protected int getImageRes() {
        return R.drawable.deviceadd_locker_img1;
    }

    @Override
    protected int getTitleRes() {
        return R.string.mad_add_guide_doorlock_first_tips;
    }

    @Override
    protected int getButtonTextRes() {
        return R.string.mad_add_guide_doorlock_first_next_btn_text;
    }

    // 步骤1 共3步
    @Override
    protected int getTotalSteps() {
        return 3;
    }

    // 步骤1 当前是第1步
    @Override
    protected int getCurrentStep() {
        return 1;
    }
}
