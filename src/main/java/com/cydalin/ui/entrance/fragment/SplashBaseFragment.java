package com.cydalin.ui.entrance.fragment;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;

/**
 * Base for splash fragments with no presenter that set the activity status bar to getThemeColor
 * when shown. The color is applied on the first resume and on each unhide, but only when
 * notifyOnShow was set. onTabShown applies it on request, and checks the activity type first.
 */
public abstract class SplashBaseFragment extends BaseFragment {

    /**
     * Keeps later resumes from recoloring; after the first, showing the fragment again goes
     * through onHiddenChanged.
     */
    private boolean firstResume = true;
    private boolean notifyOnShow;

    public void setNotifyOnShow(boolean notifyEnter) {
        this.notifyOnShow = notifyEnter;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs setNotifyOnShow(true) before the first resume. If it is set later, the
        // first-resume color is skipped.
        if (firstResume && notifyOnShow) {
            firstResume = false;
            ((BaseSpotmauActivity) getActivity()).setStatusBarColor(getThemeColor());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (notifyOnShow) {
                ((BaseSpotmauActivity) getActivity()).setStatusBarColor(getThemeColor());
            }
        }
    }

    /**
     * Called by the main screen when this tab is shown. When the previous tab may have left
     * another status bar color, this tab's color is applied.
     */
    public void onTabShown(boolean updateStatusBar) {
        if (updateStatusBar && getActivity() instanceof BaseSpotmauActivity) {
            ((BaseSpotmauActivity) getActivity()).setStatusBarColor(getThemeColor());
        }
    }

    /**
     * Returns a color resource id, not a color value. Subclasses override it to change the bar
     * color.
     */
    protected int getThemeColor() {
        return R.color.public_color_white;
    }

}
