/*
 * Hosts one settings-selection fragment chosen by an integer item type from the launching intent.
 * createIntent packs the type and device id as extras, and onCreate reads them back. It then
 * builds the matching fragment and shows it inside fl_setting_select with the device id as its
 * argument. An unknown type yields no fragment, and the activity finishes at once.
 */
package com.cydalin.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.ui.ipc.setting.select.IpcDetectionSelectFragment;
import com.cydalin.ui.ipc.setting.select.IpcPrivacySelectFragment;
import com.cydalin.ui.ipc.setting.select.IpcRelaySelectFragment;
import com.cydalin.ui.ipc.setting.select.IpcShortcutSelectFragment;
import com.cydalin.ui.mdb.config.AlertSensSelectFragment;
import com.cydalin.ui.mdb.config.CallIntervalFragment;
import com.cydalin.ui.mdb.config.DetectionSettingFragment;
import com.cydalin.ui.mdb.config.DoorLockSelectFragment;
import com.cydalin.ui.mdb.config.MotionDetectIntervalFragment;
import com.cydalin.ui.mdb.config.StayAlarmSenseFragment;
import com.cydalin.ui.mdb.config.StayPoliceStatusFragment;
import com.cydalin.ui.mdb.config.VideoQualityFragment;
import com.cydalin.ui.mdb.config.VisitorRingStatusSetting;

public class SettingSelectActviity extends BaseSpotmauActivity {

    private BaseSelectFragment currentFragment;
    private String deviceId;
    private int itemType;

    /**
     * Extra keys "item" and "deviceId" must match those read in loadArguments.
     */
    public static Intent createIntent(Context context, int itemType, String deviceId) {
        Intent intent = new Intent(context, SettingSelectActviity.class);
        intent.putExtra("item", itemType);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before createFragment, which depends on itemType.
        loadArguments();
        showFragment(createFragment(itemType));
    }

    private void loadArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "item" extra gives -1, which has no case in createFragment, so the
            // activity finishes.
            itemType = intent.getIntExtra("item", -1);
            deviceId = intent.getStringExtra("deviceId");
        }
    }

    /**
     * Hides the previously shown fragment, makes the new one current, and replaces its arguments
     * with a bundle holding only deviceId.
     */
    public void showFragment(BaseSelectFragment fragment) {
        // A null fragment means an unsupported item type, so the screen closes instead of showing
        // an empty container.
        if (null == fragment) {
            finish();
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null != currentFragment) {
            transaction.hide(currentFragment);
        }
        currentFragment = fragment;
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        currentFragment.setArguments(bundle);
        // Adds only fragments not yet attached, so showing an already added fragment again just
        // unhides it.
        if (!currentFragment.isAdded()) {
            transaction.add(R.id.fl_setting_select, currentFragment);
        }
        transaction.show(currentFragment);
        // Allows the commit even after state was saved, accepting that this transaction may be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_select;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private BaseSelectFragment createFragment(int itemType) {
        // Supported types are 0 to 13 except 3, which like any other value returns null.
        switch (itemType) {
            case 0:
                return new VideoQualityFragment();
            case 1:
                return new VisitorRingStatusSetting();
            case 2:
                return new DoorLockSelectFragment();
            case 4:
                return new AlertSensSelectFragment();
            case 9:
                return new CallIntervalFragment();
            case 10:
                return new StayAlarmSenseFragment();
            case 11:
                return new StayPoliceStatusFragment();
            case 12:
                return new MotionDetectIntervalFragment();
            case 13:
                return new DetectionSettingFragment();
            case 8:
                return new IpcRelaySelectFragment();
            case 5:
                return new IpcShortcutSelectFragment();
            case 6:
                return new IpcDetectionSelectFragment();
            case 7:
                return new IpcPrivacySelectFragment();
        }
        return null;
    }

}
