/*
 * First guide page of the lock add flow, reported as step 1 of 3 and shown by the activity at
 * start. It supplies a single tip, an image, a title and button text to BaseGuideFragment. On
 * next, it replaces itself with the third-step page.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cydalin.spotmau.R;
import com.cydalin.ui.device.scan.guide.steps.BaseGuideFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁指示界面
 */

public class DoorLockGuideSecondFragment extends BaseGuideFragment {


    @Override
    protected List<CharSequence> getTips() {
        List<CharSequence> tips = new ArrayList<>();
        tips.add(getString(R.string.mad_add_guide_doorlock_second_tips_content_01));
        return tips;
    }

    @Override
    protected void notifyNext() {
        // Adding this transaction to the back stack lets a back press, or the next page's
        // notifySetCount, return here.
        DoorLockGuideThirdFragment fragment = new DoorLockGuideThirdFragment();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.fragment_container, fragment);
        ft.commitAllowingStateLoss();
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

    @Override
    protected int getCurrentStep() {
        // Position 1 of the 3 given by getTotalSteps; the next page reports 2.
        return 1;
    }

    @Override
    protected int getTotalSteps() {
        return 3;
    }

}
