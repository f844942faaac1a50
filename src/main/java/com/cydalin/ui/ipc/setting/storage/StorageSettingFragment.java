/*
 * Hosts the storage screen for one IPC device named by the "device_id" argument and implements the
 * storage view. The device found in shouldInitView goes into a StorageSettingModel and a
 * presenter. The storage item's button sends format clicks to the presenter, which answers with a
 * confirm dialog, a progress dialog and toasts. showStorage turns capacities in MB into a usage
 * bar and a text built from the ipc_setting_format_s_s format string, and every onResume calls
 * start to redraw and request fresh values.
 */
package com.cydalin.ui.ipc.setting.storage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cydalin.base.MvpContract;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.BasePresenterFragment;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

import java.text.DecimalFormat;

public class StorageSettingFragment extends BasePresenterFragment implements StorageSettingContract.StorageView {
    /**
     * Null unless the argument names a BaseIPC; in that case shouldInitView returns false.
     */
    private BaseIPC ipc;

    private SettingItemView storageItem;

    /**
     * Both dialogs are created on first use and reused afterwards.
     */
    private CustomDialog formatDialog;
    private ProgressDialogHelper progressDialog;

    protected MvpContract.ViewHoldingPresenter newPresenter() {
        return createPresenter();
    }

    /**
     * Carries no arguments; a "device_id" string argument has to be set before shouldInitView can
     * find the device.
     */
    public static StorageSettingFragment newInstance() {
        StorageSettingFragment fragment = new StorageSettingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ipc_setting_storage, container, false);
    }

    @Override
    protected boolean shouldInitView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String devId = bundle.getString("device_id");
            if (!TextUtils.isEmpty(devId)) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
                if (device instanceof BaseIPC) {
                    ipc = (BaseIPC) device;
                }
            }
        }
        return ipc != null;
    }

    protected StorageSettingPresenter createPresenter() {
        // Depends on ipc having been set by shouldInitView.
        return new StorageSettingPresenter(this, new StorageSettingModel(ipc));
    }

    @Override
    protected void initView(View view) {
        if (ipc != null) {
            storageItem = (SettingItemView) view.findViewById(R.id.siv_setting_external_sdcard);
            // Only the progress button takes clicks, and clicks that arrive before a presenter
            // exists are ignored.
            storageItem.getProgressButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter == null) {
                        return;
                    }

                    StorageSettingContract.StoragePresenter p = (StorageSettingContract.StoragePresenter) presenter;
                    p.onFormatClick();
                }
            });
        }
    }

    @Override
    public void showNoPermission() {
        Toast.makeText(getContext(), R.string.device_no_permission, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showOffline() {
        Toast.makeText(getContext(), R.string.device_offline, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDeviceClosed() {
        Toast.makeText(getContext(), R.string.device_close, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showFormatResult(boolean result) {
        if (result) {
            Toast.makeText(getContext(), R.string.ipc_setting_format_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.ipc_setting_format_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showStorage(int totalCapacity, int usedCapacity, boolean isVisible, boolean isClickable) {
        String storage = null, progress = null;
        // A negative total, such as the -1 the presenter sends while disconnected, shows the no-SD
        // text in both places.
        if (totalCapacity >= 0) {
            String totalStr = formatCapacity(totalCapacity);
            String usedStr = formatCapacity(usedCapacity);
            storage = totalStr;
            progress = usedStr;
            if (totalCapacity > 0) {
                // Integer percentage truncated toward zero: used 1000 of total 3000 gives 100000 /
                // 3000 = 33.
                int p = usedCapacity * 100 / totalCapacity;
                storageItem.getProgressBar().setProgress(p);
            } else {
                // A zero total skips the division and shows the total text for both parts.
                storageItem.getProgressBar().setProgress(0);
                progress = storage;
            }
        } else {
            storage = getString(R.string.ipc_setting_format_no_sd);
            progress = storage;
        }
        String s = getString(R.string.ipc_setting_format_s_s);
        // Used text fills the first placeholder and total the second, for example "15.0G" and
        // "30.0G" for 15360 and 30720 MB.
        storageItem.getProgressTextView().setText(String.format(s, progress, storage));
        // INVISIBLE keeps the button's space in the layout, so the row does not shift when access
        // changes.
        storageItem.getProgressButton().setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        storageItem.setItemEnabledWithAlpha(isVisible, isClickable);
    }

    // Capacity is given in MB and shown in GB
    private String formatCapacity(int capacity) {
        // Negative input is shown as zero.
        if (capacity < 0) {
            capacity = 0;
        }
        DecimalFormat format = new DecimalFormat("##0.0");
        // Float division by 1024 with one decimal: 1536 gives "1.5G", 512 gives "0.5G", and 1000
        // gives 0.977, rounded to "1.0G".
        return format.format(capacity / 1024.0f) + "G";
    }

    @Override
    public void showFormatConfirm() {
        // Built once; the callback reads the presenter field when a button is pressed, not when
        // the dialog is built.
        if (formatDialog == null) {
            formatDialog = new CustomDialog(getContext());
            formatDialog.setMessage(R.string.ipc_setting_format_tips);
            formatDialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
            formatDialog.setCallback(new CustomDialog.DialogCallback() {

                @Override
                public void DialogsCallBack(CustomDialog.ButtonType btnType, CustomDialog dialogInterface) {
                    switch (btnType) {
                        case leftButton:
                            dialogInterface.dismiss();
                            break;
                        case rightButton:
                            // Format is requested before the dialog is dismissed; the presenter
                            // shows its progress dialog from confirmFormat.
                            StorageSettingContract.StoragePresenter p = (StorageSettingContract.StoragePresenter) presenter;
                            p.confirmFormat();
                            dialogInterface.dismiss();
                            break;
                    }
                }
            });
        }
        formatDialog.show();
    }

    @Override
    public void showFormatting(boolean show) {
        if (progressDialog == null) {
            // Created with the host activity on first use.
            progressDialog = new ProgressDialogHelper(getActivity());
        }

        if (show) {
            progressDialog.show(getString(R.string.ipc_setting_format_progress));
        } else {
            // Hiding before any show still creates the helper first.
            progressDialog.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // start runs on every resume, so returning to this screen redraws and, when connected,
        // requests capacity attributes again.
        if (presenter != null) {
            StorageSettingContract.StoragePresenter p = (StorageSettingContract.StoragePresenter) presenter;
            p.start();
        }
    }
}
