/*
 * Three-page flow for adding an IPC by QR code. Three fragments are swapped into one container,
 * and each is pushed onto the back stack. The step field tracks the page, and entering the last
 * page starts a DeviceMatcher search whose bind results arrive in this activity. The search runs
 * only on the last page while the activity is resumed. After a successful IPC bind, the found
 * screen opens and the activity closes with RESULT_OK; leaving in any other way closes it with
 * RESULT_CANCELED.
 */
package com.cydalin.ui.device.scan.mad;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.device.ap.DeviceMatcher;
import com.cydalin.business.device.listener.DeviceBindCallback;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.ResultInfo;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

/**
 *  二维码添加IPC的过程Activity.
 */
public class ManuallyQrCodeAddActivity extends BaseSpotmauActivity implements DeviceBindCallback {
    private CustomTitlebar titleBar;
    private FragmentManager fragmentManager;
    private Fragment firstFragment;
    private Fragment secondFragment;
    private Fragment thirdFragment;
    /**
     * 0, 1 or 2 for the page shown. nextStep advances it modulo 3 and exitPage steps it back.
     */
    private int step = 0;
    private DeviceMatcher deviceFinder;
    /**
     * Set once an IPC binds. It blocks further searches and makes exitPage finish with RESULT_OK
     * instead of popping a page.
     */
    private boolean finished = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_manually_qr_code_add;
    }

    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewById(R.id.ct_title);
        titleBar.showBackAndTitle(getString(R.string.add_dev_ipc_qrcode_add_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                exitPage();
            }
        });
        fragmentManager = getSupportFragmentManager();
        initFragments();
        initDeviceFinder();
    }

    private void initDeviceFinder() {
        // Passes this activity, which implements DeviceBindCallback.
        deviceFinder = new DeviceMatcher(this);
    }

    private void initFragments() {
        // All three fragments are created once, and showFragment reuses these instances.
        firstFragment = new IpcGuideFragment();
        secondFragment = new SetWifiFragment();
        thirdFragment = new QrCodeFragment();
        showFragment(firstFragment, "ManuallyQrCodeFirst");
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    public void nextStep() {
        if (step == 0) {
            showFragment(secondFragment, "ManuallyQrCodeSecond");
        } else {
            showFragment(thirdFragment, "ManuallyQrCodeThird");
            startDeviceSearch();
        }
        // Advances modulo 3: 0 to 1, and 1 to 2. A call on step 2 shows the last page again,
        // starts another search and wraps step to 0.
        step = (step + 1) % 3;
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_fragment, fragment, tag);
        // Each page is added to the back stack under its tag, so exitPage can pop back one page.
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    private void exitPage() {
        // The search stops on every exit or back step; onResume restarts it only on the last page.
        stopDeviceSearch();
        // Pops only while more than one page is stacked and nothing has bound. For example, with
        // three entries on the last page, back pops to the second page and step drops from 2 to 1.
        // With one entry, or after a bind, the activity finishes.
        if(fragmentManager.getBackStackEntryCount() > 1 && !finished) {
            fragmentManager.popBackStackImmediate();
            step--;
        } else {
            setResult(finished ? RESULT_OK : RESULT_CANCELED, null);
            finish();
            step = 0;
        }
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Override
    protected void onPause() {
        stopDeviceSearch();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the search only on the last page, matching the stop in onPause.
        if (step == 2) {
            startDeviceSearch();
        }
    }

    private void startDeviceSearch(){
        // No search starts before the matcher exists or after a bind.
        if(deviceFinder == null || finished) {
            return;
        }
        deviceFinder.setFilter(new DeviceMatcher.DeviceFilter() {
            @Override
            public boolean accept(DeviceBase device) {
                // Accepts only IPC devices, and none at all once finished is set.
                return device != null
                        && device.category == CategoryType.IPC && !finished;
            }
        });
        SettingBean settings = AppSettings.getInstance().getSetting();
        deviceFinder.setWifiConfig(settings);
        // One hour: 60 × 60 × 1000 = 3,600,000 ms.
        long time = 60 * 60 * 1000;
        deviceFinder.startFind(time, IDeviceFind.FindType.V1);
    }


    private void stopDeviceSearch(){
        if(deviceFinder == null) {
            return;
        }
        deviceFinder.stop();
    }

    @Override
    public void onDeviceBound(DeviceBase bindDevice, boolean fail, ApiResponse<ResultInfo> response) {
        // Ignores failed binds and non-IPC devices. On success, the found screen opens before
        // exitPage finishes with RESULT_OK.
        if(bindDevice != null && bindDevice.category == CategoryType.IPC && !fail) {
            finished = true;
            startActivity(MadDeviceFoundActivity.createIntent(this, bindDevice.id));
            exitPage();
        }
    }

    /**
     * Elapsed time, raw responses and errors from the matcher are not acted on here.
     */
    @Override
    public void onElapsed(long time) {

    }

    @Override
    public void onResponse(ApiResponse<ResultInfo> apiResponse) {

    }

    @Override
    public void onError(Exception e) {

    }
}
