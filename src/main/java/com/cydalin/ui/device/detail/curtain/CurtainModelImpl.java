/*
 * Supplies curtain state and commands to the curtain presenter. It keeps the latest status
 * payload, read once in onStart and replaced on each status change for this device, and then asks
 * the presenter to refresh. It turns the device's closed percentage into the slider's open
 * percentage and turns slider values back into a move percentage, mirrored for every type except
 * LeftOpen. Between onStart and onStop it also listens for devices being added, so the screen
 * refreshes when this device appears again.
 */
package com.cydalin.ui.device.detail.curtain;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.curtain.payload.CurtainStatusPayload;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.device.detail.base.BaseModel;
import com.cydalin.ui.group.GroupPermissionHelper;

import java.util.List;

public class CurtainModelImpl extends BaseModel<CurtainContract.CurtainPresenter> implements IDeviceSourceOperation.DeviceAddListener, CurtainContract.CurtainModel {

    /**
     * Null until onStart. While it is null, getProgress reports 0.
     */
    private CurtainStatusPayload curtainStatus;//当前实时状态

    public CurtainModelImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered here and removed in onStop, so added-device callbacks only
        // arrive while the screen is started.
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
        //获取当前实时状态
        curtainStatus = (CurtainStatusPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
    }

    @Override
    public void onStop() {
        super.onStop();
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
    }

    @Override
    public void onDeviceAdded(DeviceBase device) {
        // Callbacks after the presenter is detached are dropped.
        if (presenter == null) {
            return;
        }
        // Only a device with this model's id triggers a refresh. Other devices in the list are
        // ignored.
        if (this.device != null && device.id.equals(this.device.id)) {
            presenter.refreshState();
        }
    }

    @Override
    public void onStatusChanged(DeviceMonitor monitor, String identifier, List<String> status) {
        if (presenter == null) {
            return;
        }
        // An event needs a matching device id, a non-empty identifier and a non-empty status list,
        // or the stored payload stays unchanged.
        if (this.device != null && monitor.device.id.equals(this.device.id) && !TextUtils.isEmpty(identifier) && CollectionUtils.isNotEmpty(status)) {
            curtainStatus = (CurtainStatusPayload) device.transformRealTimeStatus(identifier);
            presenter.refreshState();
        }
    }

    @Override
    public Curtain.CurtainType getCurtainType() {
        return ((Curtain) device).getCurtainType();
    }

    /**
     * 开关的进度，百分比数字（UI上进度条的值）
     */
    @Override
    public int getProgress() {
        int progress = 0;
        if (curtainStatus != null) {
            // The slider shows how far the curtain is open, e.g. close_per 30 gives progress 70,
            // and close_per 100 gives 0.
            progress = 100 - curtainStatus.close_per;
        }
        // A busy device always reports 0, whatever the payload says.
        return isBusy() ? 0 : progress;
    }

    /**
     * 按UI上进度条的值设置窗帘开关进度
     *
     * @param progress 进度值
     */
    @Override
    public void setProgress(int progress) {

        // A value equal to the current progress sends nothing. While busy, this means a release at
        // 0 sends no command.
        if (progress == getProgress()) {
            return;
        }

        if (!GroupPermissionHelper.hasPermission(device)) {
            // Without permission the message is shown and refreshState redraws the slider from the
            // real status, undoing the drag.
            presenter.onDeviceStateText(ResourceUtil.getString(R.string.device_no_permission));
            presenter.refreshState();
            return;
        }

        // Every type other than LeftOpen is mirrored. Releasing at 70 sends 30 for RightOpen,
        // UpDownOpen or LROpen, and 70 for LeftOpen.
        int per = 0;
        if (getCurtainType() == Curtain.CurtainType.LeftOpen) {
            per = progress;
        } else {
            per = 100 - progress;
        }


        ((Curtain) device).moveCurtain(per, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                // The result data is cast to Boolean, so the callback expects a Boolean or null
                // there.
                onMoveResult(code, (Boolean) data);
            }

            public void onMoveResult(int code, Boolean data) {
                // 如果有错误
                if (!ResponseCodes.isSuccessCode(code) && presenter != null) {
                    presenter.onDeviceStateText(ResourceUtil.getString(R.string.curtain_progress_fail));
                    presenter.refreshState();
                }
            }
        });

    }

    /**
     * 返回开关是否当前操作不能，
     */
    @Override
    public boolean isBusy() {
        // Busy means the device reports isAtBoundary. The presenter then shows the busy dialog
        // instead of moving.
        return ((Curtain) device).isAtBoundary();
    }
}
