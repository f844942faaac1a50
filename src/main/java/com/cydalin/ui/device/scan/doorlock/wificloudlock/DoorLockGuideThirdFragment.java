/*
 * Second page of the guide, reported as step 2 of 3. It resets the shared title bar to back plus
 * title and shows one tip. It moves forward by replacing itself with CloudLockSetWifiFragment and
 * moves back by popping the back stack. Each forward move is added to the back stack, so returning
 * from the WiFi page lands here again.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.scan.guide.steps.BaseGuideFragment;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 安装说明
 */

public class DoorLockGuideThirdFragment extends BaseGuideFragment {

    /**
     * Looked up once in the activity's view tree and cached, because the title bar belongs to the
     * activity and not to this fragment.
     */
    private CustomTitlebar titlebar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created, so coming back here by a back press restores a title
        // that a later page may have changed.
        initTitle();
    }

    @Override
    protected List<CharSequence> getTips() {
        List<CharSequence> tips = new ArrayList<>();
        tips.add(getString(R.string.mad_add_guide_doorlock_third_tips_content_01));
        return tips;
    }

    @Override
    protected void notifyNext() {
        CloudLockSetWifiFragment fragment = new CloudLockSetWifiFragment();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.fragment_container, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void notifySetCount() {
        // Pops the entry pushed when this page was shown, returning to the previous guide page.
        getFragmentManager().popBackStack();
    }

    private void initTitle() {
        AddWifiCloudLockActivity activity = (AddWifiCloudLockActivity) getActivity();
        if (titlebar == null)
            titlebar = (CustomTitlebar) activity.findViewById(R.id.title_bar);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.lock_add_wifi_lock_title));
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

    @Override
    protected int getCurrentStep() {
        return 2;
    }

    @Override
    protected int getTotalSteps() {
        return 3;
    }

}
