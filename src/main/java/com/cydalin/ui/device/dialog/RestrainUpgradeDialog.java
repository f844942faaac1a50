/*
 * Dialog that lists the devices RestrainUpgradeManager has held back from upgrading and lets the
 * user start their upgrades at once. The list comes from the manager when the view is bound and is
 * shown through a RestrainDeviceAdapter. Confirming asks each device that can still be found to
 * upgrade, or opens the firmware screen for some locks, and then clears the manager's list. Close
 * and cancel only dismiss.
 */
package com.cydalin.ui.device.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.upgrade.bean.DevVersionItem;
import com.cydalin.ui.device.action.RestrainUpgradeManager;
import com.cydalin.ui.device.activity.FirmwareUpdateActivity;
import com.cydalin.ui.device.adapter.RestrainDeviceAdapter;
import com.cydalin.ui.support.ScreenUtils;
import com.cydalin.util.ScreenMetrics;

import java.util.List;

/**
 * 抑制升级
 */
public class RestrainUpgradeDialog extends BaseDeviceDialogFragment implements View.OnClickListener {

    private RecyclerView recyclerView;

    private ImageButton closeButton;  // 关闭
    private Button cancelButton;      // 取消
    private Button okButton;          // 确定

    private RestrainDeviceAdapter adapter;
    /**
     * The same list object that RestrainUpgradeManager returned; both the adapter and
     * upgradeDevices read it.
     */
    private List<DevVersionItem> devices;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_dev_restrain_upgrade, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    private void bindViews(View view){
        recyclerView = view.findViewById(R.id.recycler_view);

        closeButton = view.findViewById(R.id.image_close);
        closeButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        devices = RestrainUpgradeManager.getInstance().getRestrainList();

        // With more than three entries the list gets a fixed 250 dp height, so the extra items
        // scroll inside the dialog. Three or fewer keep the layout's height.
        if (devices != null && devices.size() > 3){
            recyclerView.getLayoutParams().height = ScreenUtils.dp2px(250.0F);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RestrainDeviceAdapter(getActivity(), devices);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getDialogWidth(){
        // The dialog is 80% of the screen's short side; on a 1080-pixel short side that is 864
        // pixels.
        int widthPix = (int)(ScreenMetrics.shortSide * 0.8f);
        return widthPix;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_close:
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                // Upgrades are only requested here, not awaited, so the dialog closes right after
                // the requests are sent.
                upgradeDevices();
                dismiss();
                break;
        }
    }

    /**
     * 升级设备
     */
    private void upgradeDevices(){
        // Ids that DeviceCenter no longer knows are skipped. A door lock that supports offline
        // unlock opens one FirmwareUpdateActivity per lock. Every other device is told to upgrade
        // its firmware directly.
        for (DevVersionItem versionItem: devices){
            DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(versionItem.deviceId);
            if (deviceBase != null){
                if (deviceBase instanceof DoorLock && ((DoorLock)deviceBase).supportsOfflineUnlock()){
                    getActivity().startActivity(FirmwareUpdateActivity.createIntent(getActivity(), deviceBase.id, false));
                }else {
                    deviceBase.notifyDevUpgrade("firmware", 1, new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int i, Boolean ret) {
                            onUpgradeStatus(i, ret);
                        }

                        // The callback only logs the status code; the result does not change the
                        // list or the dialog.
                        public void onUpgradeStatus(int status, Boolean isWakeUp){
                            Logs.debug("DeviceRestrainUpgradeDialogFragment", "status:" + status);
                        }
                    });
                }
            }
        }
        // The list is cleared after the loop no matter what each request returned, so the same
        // devices are not offered again.
        RestrainUpgradeManager.getInstance().clearRestrainList();
    }

}
