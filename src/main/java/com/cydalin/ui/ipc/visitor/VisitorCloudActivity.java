/*
 * Screen that lists cloud-stored visitor and alarm records for one device, split into tab pages of
 * VisitorCloudFragment. The intent extras chosen in initData decide the title bar buttons, the
 * starting tab and, with the device category, whether a single page replaces the tabs. Tab
 * switches, title-bar edit toggles, the shared filter dialog and activity results are routed to
 * the fragment at currentPage or to all fragments. Fragments call back through onTriggered, and
 * through showUploadingTip or showLoadFailTip, which raise a bottom popup once per screen.
 */
package com.cydalin.ui.ipc.visitor;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.bean.VisitorCloudFilterParams;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.ipc.callback.ActionCallback;
import com.cydalin.ui.support.DeviceStaleChecker;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 访客和报警云存储结果列表Activity
 */
public class VisitorCloudActivity extends BaseSpotmauActivity implements ActionCallback, VisitorFilterDialog.OnFilterConfirmListener {

    /**
     * Loaded from a resource array; its length fixes how many cloud tabs addCloudFragments builds.
     */
    private String[] tabTitles;

    /**
     * 标签栏
     */
    private TabLayout tabLayout;

    /**
     * 内容视图
     */
    private ViewPager viewPager;

    private CustomTitlebar titleBar;

    /**
     * Pages in tab order; the adapter, edit mode, filtering and result forwarding all index into
     * this same list.
     */
    private List<VisitorCloudFragment> fragments = new ArrayList<>();
    private VisitorFilterDialog filterDialog;

    /**
     * 查看模式
     */
    private int viewMode;

    /**
     * Index of the selected page, kept in step by PageChangeListener and used by setEditMode and
     * onTriggered.
     */
    private int currentPage = 0;

    /**
     * 跳转过来显示的类型
     */
    private int filterType;

    /**
     * May be null if the intent lacks it, in which case the device lookups find no device and the
     * default branches apply.
     */
    protected String deviceId;

    /** 顶部Bar标题 **/
    private String pageTitle;

    /**
     * The intent must be read first, because the title bar and pager both branch on deviceId,
     * viewMode and filterType.
     */
    @Override
    public void initData() {
        readIntent();
        initTitleBar();
        initViewPager();

        // Face categories are requested only if none are loaded yet.
        if (FaceRecogManager.getInstance().getCategories() == null)
            FaceRecogManager.getInstance().loadCategories(null);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // With no intent, viewMode and filterType stay 0, which gives the non-edit title bar and
        // starting page 0.
        if (intent == null) {
            return;
        }
        deviceId = intent.getStringExtra("deviceId");
        viewMode = intent.getIntExtra("view_mode", 0);
        filterType = intent.getIntExtra("filter_type", 0);
    }

    private void initTitleBar() {
        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.setBottomLineVisibility(false);

        // Devices of category MDB get the cloud album title; any other device, or no device, gets
        // the plain album title.
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if (null != device && device.category.equals(CategoryType.MDB)) {
            pageTitle = getString(R.string.album_cloud_list);
        } else {
            pageTitle = getString(R.string.album_list);
        }

        // In view mode 1, family heads get a filter and an edit icon, and the text button that
        // edit mode shows maps back to leaving it. Other users get the filter icon alone.
        if (1 == viewMode) {
            if (FamilyManager.isFamilyHead()) {
                titleBar.showBackTitleAndTwoIcons(pageTitle,
                        R.drawable.icon_filter, R.drawable.global_icon_edit_selector);

                titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonOnClickCallback() {
                    @Override
                    public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                        switch (buttonType) {
                            case LeftimgBtn:
                                finish();
                                break;
                            case RightimgBtn:
                                setEditMode(true);
                                break;
                            case AlRightimgBtn:
                                showFilterDialog();
                                break;
                            case RighttvBtn:
                                setEditMode(false);
                                break;
                        }
                    }
                });
            } else {
                titleBar.showBackTitleAndRightIcon(pageTitle, R.drawable.icon_filter);

                titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonOnClickCallback() {
                    @Override
                    public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                        switch (buttonType) {
                            case LeftimgBtn:
                                finish();
                                break;
                            case RightimgBtn:
                                showFilterDialog();
                                break;
                        }
                    }
                });
            }
        } else {
            // Outside view mode 1, the device name replaces the album title when present, and the
            // second icon opens the device's cloud store page instead of edit mode.
            if (device != null && !TextUtils.isEmpty(device.name)) {
                pageTitle = device.name;
            }
            titleBar.showBackTitleAndTwoIcons(pageTitle, R.drawable.icon_filter, R.drawable.icon_cloud_pay);

            titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonOnClickCallback() {
                @Override
                public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                    switch (buttonType) {
                        case LeftimgBtn:
                            finish();
                            break;
                        case RightimgBtn:
                            ActivityLauncher.openCloudStoreDevice(VisitorCloudActivity.this, deviceId);
                            break;
                        case AlRightimgBtn:
                            showFilterDialog();
                            break;
                    }
                }
            });
        }
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vp_visitor_fragment);
        tabLayout = (TabLayout) findViewById(R.id.tb_visitor_cloud_table);

        // Rebuilt here, so the list initialised with the field is discarded.
        fragments = new ArrayList<>();

        tabTitles = ResourceUtil.getStringArray(R.array.mdb_visitor_cloud_table);

        //智能门只显示一个页面，隐藏顶部tab
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        // A SmartDoor device gets one unfiltered page with the tabs hidden; every other case gets
        // one page per tab title.
        if (null != device && device.category.equals(CategoryType.SmartDoor)) {
            addSmartDoorFragment();
        } else {
            addCloudFragments();
        }

        PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager());

        // Setting the limit to the page count keeps every page alive offscreen; with four pages,
        // all four stay loaded while the user swipes.
        viewPager.setOffscreenPageLimit(fragments.size());

        viewPager.setAdapter(pageAdapter);
        // The listener is added before setCurrentItem, so moving to the starting page also passes
        // through onPageSelected and updates currentPage.
        viewPager.addOnPageChangeListener(new PageChangeListener());

        // Tabs are built from the adapter, so their labels come from PageAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(getInitialPage());

        // The selected tab is drawn at full size and the rest at 0.9. The listener below keeps the
        // same sizes as the selection changes.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // getTabAt can return null, so each tab is checked before it is scaled.
            if (null != tabLayout.getTabAt(i)) {
                ((View) tabLayout.getTabAt(i).view).setScaleX(i == viewPager.getCurrentItem() ? 1.0f : 0.9f);
                ((View) tabLayout.getTabAt(i).view).setScaleY(i == viewPager.getCurrentItem() ? 1.0f : 0.9f);
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((View) tab.view).setScaleX(1.0f);
                ((View) tab.view).setScaleY(1.0f);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((View) tab.view).setScaleX(0.9f);
                ((View) tab.view).setScaleY(0.9f);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * 按标签页添加云存储列表
     */
    private void addCloudFragments() {
        // Each index maps to fixed filter values. Index 0 and any index past 3 get group 1 with an
        // empty type list. Index 1 gets group 2 with types 3 and 7, or 7 alone when filterType is
        // 2. Index 2 gets group 3 with types 1 and 2. Index 3 gets group 4 with type 4.
        for (int i = 0; i < tabTitles.length; i++) {
            VisitorCloudFilterParams filterParam = new VisitorCloudFilterParams();
            filterParam.types = new ArrayList<>();
            switch (i) {
                case 0:
                default:
                    filterParam.groupType = 1;
                    break;
                case 1:
                    if (filterType == 2) {
                        filterParam.types.add(7);
                    } else {
                        filterParam.types.add(3);
                        filterParam.types.add(7);
                    }
                    filterParam.groupType = 2;
                    break;
                case 2:
                    filterParam.types.add(1);
                    filterParam.types.add(2);
                    filterParam.groupType = 3;
                    break;
                case 3:
                    filterParam.types.add(4);
                    filterParam.groupType = 4;
                    break;
            }
            VisitorCloudFragment visitorCloudFragment = VisitorCloudFragment.newInstance(
                    deviceId, filterParam, viewMode);
            // Each page reports back to this screen through ActionCallback, which ends in
            // onTriggered.
            visitorCloudFragment.setListener(VisitorCloudActivity.this);
            fragments.add(visitorCloudFragment);
        }
    }

    /**
     * 智能门显示单独视图
     */
    private void addSmartDoorFragment() {
        // A null filter is passed here, unlike the cloud tabs, which always receive a params
        // object.
        VisitorCloudFragment visitorCloudFragment = VisitorCloudFragment.newInstance(
                deviceId, null, viewMode);
        visitorCloudFragment.setListener(VisitorCloudActivity.this);
        fragments.add(visitorCloudFragment);

        tabLayout.setVisibility(View.GONE);         //不显示切换标签
    }

    /**
     * filterType 1 or 2 opens on the second page (index 1); any other value opens on page 0.
     */
    private int getInitialPage() {
        int page = 0;

        if (filterType == 1
                || filterType == 2) {
            page = 1;
        }

        return page;
    }

    /**
     * Every page except the one at currentPage is reloaded. With four pages and page 1 selected,
     * pages 0, 2 and 3 reload.
     */
    @Override
    public void onTriggered() {
        for (int i = 0; i < fragments.size(); i++) {
            if (currentPage == i) {
                continue;
            }

            VisitorCloudFragment fragment = fragments.get(i);
            fragment.reload();
        }
    }

    /**
     * getItem returns the instances built in advance rather than new ones, so the listener and
     * filter set on each fragment stay attached.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to an empty label when no title array is loaded.
            return tabTitles == null ? "" : tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Changing page leaves edit mode in view mode 1 and resets the shared filter dialog, so
         * neither state carries over to the new page.
         */
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            //切换页面时，将编辑状态设置为非编辑状态
            if (1 == viewMode) {
                setEditMode(false);
            }
            if (filterDialog != null) {
                //重新设置过滤条件
                filterDialog.resetAndApply();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * One dialog is created lazily and reused for every page; the isAdded check stops a second
     * show while it is already attached.
     */
    private void showFilterDialog() {
        if (filterDialog == null) {
            filterDialog = VisitorFilterDialog.newInstance(deviceId);
        }

        if (!filterDialog.isAdded()) {
            filterDialog.setOnFilterConfirmListener(this);
            filterDialog.show(getSupportFragmentManager(), "VisitorCloudFilter");
        }
    }

    @Override
    public void onFilterConfirm(VisitorCloudFilterParams params) {
        // Only the visible page receives the confirmed filter; the bounds check skips the call if
        // the index does not match a built page.
        int pos = viewPager.getCurrentItem();
        if (pos >= 0 && pos < fragments.size()) {
            VisitorCloudFragment fragment = fragments.get(pos);
            fragment.onFilterConfirm(params);
        }
    }

    /**
     * 设置编辑状态
     *
     * @param isEdit true 设置为编辑状态，false 设置为非编辑状态
     */
    private void setEditMode(boolean isEdit) {
        // In edit mode the title bar shows the edit title with a cancel text button; leaving it
        // restores the bar initTitleBar set up for view mode 1.
        if (isEdit) {
            //设置为编辑状态
            titleBar.showTitleAndRight(getString(R.string.album_list_edit), getString(R.string.cancel));
        } else {
            //设置为非编辑状态
            if (FamilyManager.isFamilyHead()) {
                titleBar.showBackTitleAndTwoIcons(pageTitle, R.drawable.icon_filter,
                        R.drawable.global_icon_edit_selector);
            } else {
                titleBar.showBackTitleAndRightIcon(pageTitle, R.drawable.icon_filter);
            }
        }
        // The edit flag goes only to the page at currentPage.
        VisitorCloudFragment fragment = fragments.get(currentPage);
        fragment.setEditing(isEdit);
    }

    /**
     * 显示正在同步提示
     *
     * @param record
     */
    public void showUploadingTip(CloudVisitorRecord record) {
        String message = getString(R.string.album_uploading_alert_tips);
        showTip(message, record);
    }

    /**
     * 显示加载失败提示
     *
     * @param record
     */
    public void showLoadFailTip(CloudVisitorRecord record) {
        String message = getString(R.string.album_load_fail_alert_tips);
        showTip(message, record);
    }

    //同步提示是否已经显示
    private boolean tipShown = false;

    /**
     * 显示提示信息
     *
     * @param record
     */
    private void showTip(String message, CloudVisitorRecord record) {
        // Once a popup has been shown, later calls do nothing for as long as this screen lives.
        if (tipShown) {
            return;
        }
        // If the record's ctime cannot be parsed, no popup appears and tipShown stays false, so a
        // later record can still raise the tip.
        Date date = DateUtils.parseDate(record.ctime);
        if (date == null) {
            return;
        }
        // The popup appears only when DeviceStaleChecker reports the device stale for the record's
        // time, anchored to the bottom of the window's decor view.
        if (DeviceStaleChecker.isDeviceStale(deviceId, date.getTime())) {
            UploadingPopup popup = new UploadingPopup(this);
            popup.setMessage(message);
            popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            tipShown = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to every page, so each fragment must ignore request codes it did not
        // start.
        for (VisitorCloudFragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_visitor_cloud;
    }

    @Override
    public BasePresenter getPresenter() {
        // This screen uses no presenter.
        return null;
    }
}
