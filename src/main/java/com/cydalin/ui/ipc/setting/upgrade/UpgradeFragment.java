/*
 * Shows the firmware version and upgrade state of one device and opens either the update screen or
 * the upgrade log when a row is tapped. The device id arrives as a fragment argument;
 * shouldInitView resolves it through DeviceCenter and finishes the host activity when it cannot.
 * buildPresenter then wires an UpgradePresenterImpl to an UpgradeModel for that device. The
 * presenter calls back into the show methods, which rewrite the version row's text, colour, arrow
 * and clickability. onResume and onPause forward to the presenter, so its listeners are registered
 * only between those two calls.
 */
package com.cydalin.ui.ipc.setting.upgrade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.base.MvpContract;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BasePresenterFragment;
import com.cydalin.ui.Presenter;
import com.cydalin.ui.device.activity.FirmwareUpdateActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.Locale;

public class UpgradeFragment extends BasePresenterFragment implements View.OnClickListener, UpgradeContract.UpgradeView {


    /**
     * Set only by shouldInitView; buildPresenter and onClick read device.id and rely on it being
     * non-null.
     */
    private DeviceBase device;

    private CustomTitlebar titleBar;
    private SettingItemView firmwareVersionItem;
    private SettingItemView upgradeLogItem;


    @Override
    protected Presenter createPresenter() {
        // The cast works because buildPresenter returns an UpgradePresenterImpl, which extends
        // Presenter; an override returning some other type would throw ClassCastException here.
        return (Presenter) buildPresenter();
    }

    /**
     * Stores the id under "device_id", the same key that shouldInitView reads back.
     */
    public static UpgradeFragment newInstance(String deviceId) {
        UpgradeFragment fragment = new UpgradeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("device_id", deviceId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ipc_setting_upgrade, container, false);
    }



    /**
     * A missing bundle or an empty id leaves device null, and so does an id that DeviceCenter does
     * not know. In each of these cases the host activity is finished and false is returned.
     */
    @Override
    protected boolean shouldInitView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String deviceId = bundle.getString("device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                device = DeviceCenter.getInstance().getDevice(deviceId);
            }
        }
        if (device == null) {
            closePage();
        }
        return device != null;
    }

    /**
     * Builds the model from the device field, so it expects shouldInitView to have resolved the
     * device already; with a null device the later calls on device.id would fail.
     */
    protected UpgradeContract.UpgradePresenter buildPresenter() {
        return new UpgradePresenterImpl(this, new UpgradeModel(device));
    }


    /**
     * getActivity() is null once the fragment is detached, so the finish call is guarded.
     */
    private void closePage() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    @Override
    protected void initView(View contentView) {
        titleBar = contentView.findViewById(R.id.title_bar);
        titleBar.showBackAndTitle(getString(R.string.firmware_restrain_title));
        // The callback ignores the button type, so every title bar button closes the page.
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                closePage();
            }
        });


        firmwareVersionItem = contentView.findViewById(R.id.siv_setting_firmware_ver);
        upgradeLogItem = contentView.findViewById(R.id.siv_setting_upgrade_log);

        // Both rows go to onClick, but the firmware row only reaches it while a show method has
        // made it clickable.
        firmwareVersionItem.setOnClickListener(this);
        upgradeLogItem.setOnClickListener(this);
    }


    /**
     * When canUpgrade is true the row uses the main colour, shows an arrow and accepts taps; when
     * it is false it is grey-toned and inert. The text fills firmwareVersion into the
     * common_upgrade_updatable format using the default locale.
     */
    @Override
    public void showUpdatable(String firmwareVersion, boolean canUpgrade) {
        firmwareVersionItem.getContentTextView().setTextColor(getResources().getColor(canUpgrade ? R.color.public_color_main : R.color.public_color_text_support));
        firmwareVersionItem.getContentTextView().setText(String.format(Locale.getDefault(), getString(R.string.common_upgrade_updatable), firmwareVersion));
        firmwareVersionItem.setItemArrow(canUpgrade);
        firmwareVersionItem.setClickable(canUpgrade);
    }

    /**
     * Applies the same styling rule as showUpdatable, but with a fixed downloading text instead of
     * a version.
     */
    @Override
    public void showDownloading(boolean canUpgrade) {
        firmwareVersionItem.getContentTextView().setText(R.string.ipc_setting_downloading);
        firmwareVersionItem.setItemArrow(canUpgrade);
        firmwareVersionItem.setClickable(canUpgrade);
        firmwareVersionItem.getContentTextView().setTextColor(getResources().getColor(canUpgrade ? R.color.public_color_main : R.color.public_color_text_support));
    }

    /**
     * Applies the same styling rule, with the fixed waiting text.
     */
    @Override
    public void showUpgradeWait(boolean canUpgrade) {
        firmwareVersionItem.getContentTextView().setTextColor(getResources().getColor(canUpgrade ? R.color.public_color_main : R.color.public_color_text_support));
        firmwareVersionItem.getContentTextView().setText(R.string.ipc_setting_upgrade_wait);
        firmwareVersionItem.setItemArrow(canUpgrade);
        firmwareVersionItem.setClickable(canUpgrade);
    }

    /**
     * Applies the same styling rule, with the fixed updating text.
     */
    @Override
    public void showUpdating(boolean canUpgrade) {
        firmwareVersionItem.getContentTextView().setTextColor(getResources().getColor(canUpgrade ? R.color.public_color_main : R.color.public_color_text_support));
        firmwareVersionItem.getContentTextView().setText(R.string.ipc_setting_updating);
        firmwareVersionItem.setItemArrow(canUpgrade);
        firmwareVersionItem.setClickable(canUpgrade);
    }


    /**
     * Shows the installed version and makes the row inert regardless of upgrade data. For example,
     * "1.2.3" is shown as "V1.2.3", while null or "" shows the str_global_empty_txt string.
     */
    @Override
    public void showCurrentVersion(String version) {
        String format;
        if (TextUtils.isEmpty(version)) {
            format = getString(R.string.str_global_empty_txt);
        } else {
            format = "V" + version;
        }
        firmwareVersionItem.getContentTextView().setTextColor(getResources().getColor(R.color.public_color_text_support));
        firmwareVersionItem.getContentTextView().setText(format);
        firmwareVersionItem.setItemArrow(false);
        firmwareVersionItem.setClickable(false);
    }


    /**
     * The firmware row opens FirmwareUpdateActivity for this device with false as its third
     * argument; the log row opens the upgrade log through ActivityLauncher.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.siv_setting_firmware_ver:
                getContext().startActivity(FirmwareUpdateActivity.createIntent(getContext(), device.id, false));
                break;
            case R.id.siv_setting_upgrade_log:
                ActivityLauncher.openUpgradeLog(getContext(), device.id);
                break;
        }
    }


    /**
     * The presenter lives in the base class; the null check covers the case where none was
     * created.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            ((UpgradeContract.UpgradePresenter) presenter).resume();
        }
    }

    /**
     * The presenter is paused before super.onPause(), which mirrors the order used in onResume.
     */
    @Override
    public void onPause() {
        if (presenter != null) {
            ((UpgradeContract.UpgradePresenter) presenter).pause();
        }
        super.onPause();
    }
}
