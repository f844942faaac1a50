/*
 * Routes a launch to either a cached advert, the guide or the login screen. Fullscreen flags are
 * set before super.onCreate and again on every resume. AdvertHelper is set up first, because the
 * routing checks its cached ads. Each fragment reports completion through EntranceCallback, which
 * leads on to the guide or login, and login is always the final step. A refresh of the advert data
 * is started after routing on every launch.
 */
package com.cydalin.ui.entrance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.advert.bean.Banner;
import com.cydalin.business.advert.helper.AdvertHelper;
import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.entrance.fragment.AdvertFragment;
import com.cydalin.ui.entrance.fragment.GuideFragment;
import com.cydalin.ui.entrance.callback.EntranceCallback;
import com.cydalin.ui.usr.activity.UserLoginActivity;

import java.util.List;

public class GuideActivity extends BaseSpotmauActivity {

    @Override
    protected boolean canShowUpgradeDialog() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    private AdvertHelper startupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreenFlags();

        super.onCreate(savedInstanceState);

        startupManager = new AdvertHelper();
        startupManager.setup("app_android", 1080, 1920);

        // Cached ads take priority. shouldShowGuide always returns false, so here the choice is
        // only between advert and login.
        if (hasStartupItems()) {
            showAdvertFragment();
        } else if (shouldShowGuide()) {
            showGuideFragment();
        } else {
            gotoLogin();
        }

        // Runs after routing, so the decision above uses only ads cached by an earlier launch.
        startLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume because the system clears the hide-navigation flag on user
        // interaction.
        setFullscreenFlags();
    }

    /** 隐藏导航栏，进入沉浸式全屏 */
    private void setFullscreenFlags(){
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            if (layoutParams != null) {
                layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                getWindow().setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void showGuideFragment(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        GuideFragment guideFragment = new GuideFragment();
        ft.replace(R.id.layout_guide, guideFragment, "guide");
        // commitAllowingStateLoss lets the replacement go through even after the activity state
        // has been saved.
        ft.commitAllowingStateLoss();

        guideFragment.setListener(new EntranceCallback() {
            @Override
            public void onComplete() {
                gotoLogin();
            }
        });

        // The current version code is stored whenever the guide is shown.
        saveAppVersion();
    }

    private void showAdvertFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        AdvertFragment advertFragment = new AdvertFragment();
        ft.replace(R.id.layout_guide, advertFragment, "advert");
        ft.commitAllowingStateLoss();

        advertFragment.setCallback(new EntranceCallback() {
            @Override
            public void onComplete() {
                // After the advert, the same guide-or-login decision as in onCreate is made.
                if(shouldShowGuide()) {
                    showGuideFragment();
                } else {
                    gotoLogin();
                }
            }
        });
    }

    /**
     * 跳转到登录页面
     */
    private void gotoLogin() {
        Intent intent = new Intent();
        // Forwards the key_msg_bundle bundle from the launching intent, which may be null, to the
        // login screen.
        intent.putExtra("key_msg_bundle", getIntent().getBundleExtra("key_msg_bundle"));
        intent.setClass(this, UserLoginActivity.class);
        startActivity(intent);
        // Finished so that pressing back on the login screen does not return here.
        finish();
    }

    private void saveAppVersion() {
        // 记录版本号
        int versionCode = AppInfoUtil.getVersionCode(this, getPackageName());
        AppSettings.getInstance().setLastVersionCode(versionCode);
    }

    /***
     * 判断是否有缓存的广告栏目
     */
    private boolean hasStartupItems() {
        List<Banner> banner = startupManager.loadCachedAds();
        // Null and empty lists both count as having no advert.
        return banner != null && banner.size() > 0;
    }

    private boolean shouldShowGuide() {
        return false;
    }

    /***
     * 开始加载数据,获取最新的栏目配置数据
     */
    public void startLoading() {
        startupManager.refresh();
    }
}
