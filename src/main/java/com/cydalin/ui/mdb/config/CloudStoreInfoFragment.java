/*
 * Shows a device's storage screen: the current cloud-storage package, usage bars for external
 * storage and the SD card, and a button to format the card. initViews builds a
 * StorageInfoPresenter on its first call, wires every view, and only then starts the presenter.
 * The public show and set methods redraw those views from the values passed in. The SD card's
 * format button goes through presenter.showFormatDialog. The dialog built here calls
 * presenter.formatStorage only when its right button is pressed, and the presenter is detached in
 * onDestroy.
 */
package com.cydalin.ui.mdb.config;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.business.cloudstore.model.DevCloudStoreInfo;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.mdb.presenter2.StorageInfoPresenter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

public class CloudStoreInfoFragment extends MdbConfigBaseFragment implements View.OnClickListener {
    private TextView titleView;
    private TextView dayView;
    private TextView timeView;
    private ImageView cloudIcon;
    private TextView storeTitleView;
    private SettingItemView externalStorageItem;
    private SettingItemView externalSdcardItem;
    private RelativeLayout cloudLayout;

    /**
     * Built on the first showFormatDialog call and reused by every later call, so its message,
     * buttons and callback are set up only once.
     */
    private CustomDialog formatDialog;

    StorageInfoPresenter presenter;

    /**
     * The id goes into the arguments bundle under "deviceId". Android keeps fragment arguments
     * when the system recreates the fragment, so the id is still there after recreation.
     */
    public static CloudStoreInfoFragment newInstance(String deviceId) {
        CloudStoreInfoFragment f = new CloudStoreInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void initViews(View view) {
        // A presenter that already exists is kept, so running initViews again does not replace it.
        // The cast assumes DeviceCenter returns an MdbDevice for this id; any other device type
        // throws ClassCastException here.
        if (presenter == null)
            presenter = new StorageInfoPresenter(this, new com.cydalin.ui.mdb.presenter.DeviceBindingPresenter((MdbDevice) (DeviceCenter.getInstance().getDevice(deviceId))));
        setPresenter(presenter);

        cloudIcon = (ImageView) view.findViewById(R.id.iv_cloudssel_now_icon);
        titleView = (TextView) view.findViewById(R.id.tv_cloudssel_now_title);
        dayView = (TextView) view.findViewById(R.id.tv_cloudssel_now_day);
        timeView = (TextView) view.findViewById(R.id.tv_cloudssel_now_time);
        storeTitleView = (TextView) view.findViewById(R.id.tv_store_title);

        externalStorageItem = (SettingItemView) view.findViewById(R.id.mdb_siv_setting_external_storage);
        externalSdcardItem = (SettingItemView) view.findViewById(R.id.mdb_siv_setting_external_sdcard);

        // The format button is shown only when the device has the empty feature; the same flag
        // controls the tips layout further down.
        externalSdcardItem.getProgressButton().setVisibility(deviceInfo.hasEmptyFeature() ? View.VISIBLE : View.GONE);
        externalSdcardItem.getProgressButton().setClickable(true);
        externalSdcardItem.getProgressButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showFormatDialog();
            }
        });
        cloudLayout = (RelativeLayout) view.findViewById(R.id.cloudssel_layout);
        cloudLayout.setOnClickListener(this);

        // The external storage row never offers a format button, whatever the device flags say.
        externalStorageItem.getProgressButton().setVisibility(View.GONE);// 格式化按钮

        // When the enabled flag is off, the whole external storage row is hidden.
        // setSdcardProgress checks the same flag before hiding the section title, so the title
        // stays while either row can still appear.
        if (!deviceInfo.isEnabledFlag()) {
            externalStorageItem.setVisibility(View.GONE);
        }

        View externalStorageProgressView = externalStorageItem.getProgressView();
        View externalSdcardProgressView = externalSdcardItem.getProgressView();
        // One params object, copied from the external storage progress view, is applied to both
        // progress views. setMargins takes pixels, so both views get 30 px side margins, are
        // centred vertically and are pinned to the parent's right edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(externalStorageProgressView.getLayoutParams());
        layoutParams.setMargins(30, 0, 30, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        externalStorageProgressView.setLayoutParams(layoutParams);
        externalSdcardProgressView.setLayoutParams(layoutParams);

        view.findViewById(R.id.layout_tips).setVisibility(deviceInfo.hasEmptyFeature() ? View.VISIBLE : View.GONE);

        // The presenter starts only after every field above is assigned, so anything it triggers
        // finds the views in place.
        presenter.start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onClick(View launcherImageView) {
        // Only the cloud package area is handled. It opens the cloud store page for this device
        // and logs a usage event that carries the product id as a string.
        switch (launcherImageView.getId()) {
            case R.id.cloudssel_layout:
                ActivityLauncher.openCloudStoreDevice(getContext(), deviceInfo.id);
                UsageLogger.uploadBehaviorEvent("device-memory", "device-memory-free", String.valueOf(
                        deviceInfo.productId), 1, null);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and detaches this fragment from the presenter, so later
        // presenter work does not touch the dead views.
        presenter.releaseView();
    }

    /**
     * show=false hides the SD card row. The section title is hidden as well, but only when the
     * external storage row is also hidden. A non-negative status is a progress value, so status 0
     * sets the bar to 0. A negative status shows errMsg instead, and nothing changes if errMsg is
     * null. enabled=false dims the format button to 40% alpha.
     */
    public void setSdcardProgress(int status, String errMsg, boolean show, boolean enabled) {
        if (show) {
            externalSdcardItem.setVisibility(View.VISIBLE);
            storeTitleView.setVisibility(View.VISIBLE);
            if (!enabled) {
                //按钮灰色
                externalSdcardItem.getProgressButton().setAlpha(0.4f);
            }

            if (status >= 0) {
                externalSdcardItem.getProgressBar().setProgress(status);
            } else if (errMsg != null) {
                externalSdcardItem.getProgressTextView().setText(errMsg);
            }
        } else {
            externalSdcardItem.setVisibility(View.GONE);
            if (!deviceInfo.isEnabledFlag()) {
                storeTitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the progress bar and format button with the empty-card text and makes the row
     * visible.
     */
    public void showSdcardEmpty() {
        externalSdcardItem.setVisibility(View.VISIBLE);
        externalSdcardItem.getProgressButton().setVisibility(View.GONE);
        externalSdcardItem.getContentTextView().setVisibility(View.VISIBLE);
        externalSdcardItem.getContentTextView().setText(R.string.ipc_setting_sdcard_empty);
        externalSdcardItem.getProgressView().setVisibility(View.GONE);
    }

    /**
     * Unlike the SD card method, this treats status 0 as no progress. For example, status 0 with
     * errMsg "x" shows "x", while status 0 with a null errMsg leaves the row unchanged.
     */
    public void setStorageProgress(int status, String errMsg) {
        if (status > 0) {
            externalStorageItem.getProgressBar().setProgress(status);
        } else if (errMsg != null) {
            externalStorageItem.getProgressTextView().setText(errMsg);
        }
    }

    /**
     * Reports whether the host activity is still active.
     */
    public boolean isFeatureEnabled() {
        return activity.isActive();
    }

    /**
     * For "vip" and "gift" packages the time line shows either the forever hint or a "(start/end)"
     * range, in parentheses. Any other type counts as the free package and shows the forever hint
     * without parentheses. The day line always shows the package period.
     */
    public void showCloudPackage(DevCloudStoreInfo info) {
        dayView.setText(ResourceUtil.formatString(R.string.clouds_select_period_title, info.period));

        timeView.setVisibility(View.VISIBLE);

        if (info.type.equals("vip")) {
            if (info.isForeverEffectPackage()) {
                // 永久时显示永久
                timeView.setText("(" + ResourceUtil.getString(R.string.clouds_select_always_hint) + ")");
            } else {
                // split("T")[0] keeps only the text before the first "T", so a value of the form
                // dateTtime contributes only its date part. A value with no "T" is kept whole.
                timeView.setText("(" + info.start_time.split("T")[0] + "/" + info.end_time.split("T")[0] + ")");
            }
            titleView.setText(ResourceUtil.getString(R.string.clouds_select_cur_pay));
            cloudIcon.setImageResource(R.drawable.personal_cloudstore_service_vip);
        } else if (info.type.equals("gift")) {
            titleView.setText(ResourceUtil.getString(R.string.clouds_select_gift_package));
            if (info.isForeverEffectPackage()) {
                // 永久时显示永久
                timeView.setText("(" + ResourceUtil.getString(R.string.clouds_select_always_hint) + ")");
            } else {
                timeView.setText("(" + info.start_time.split("T")[0] + "/" + info.end_time.split("T")[0] + ")");
            }
            cloudIcon.setImageResource(R.drawable.personal_cloudstore_service);
        } else {
            titleView.setText(ResourceUtil.getString(R.string.clouds_select_cur_free));
            timeView.setText(ResourceUtil.getString(R.string.clouds_select_always_hint));
            cloudIcon.setImageResource(R.drawable.personal_cloudstore_service);
        }
    }

    /**
     * The left button only dismisses the dialog. The right button starts the format through the
     * presenter and then dismisses.
     */
    public void showFormatDialog() {
        if (formatDialog == null) {
            formatDialog = new CustomDialog(getContext());
            formatDialog.setMessage(R.string.ipc_setting_format_tips);
            formatDialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
            formatDialog.setCallback(new CustomDialog.DialogCallback() {

                @Override
                public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                    switch (type) {
                        case leftButton:
                            dialog.dismiss();
                            break;
                        case rightButton:
                            presenter.formatStorage();
                            dialog.dismiss();
                            break;
                    }

                }
            });
        }
        formatDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.mdb_store_info_fragment;
    }
}
