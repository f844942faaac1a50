/*
 * Connects the curtain view to its model. On resume, and on each connection change, it pushes the
 * curtain type and progress to the view, or the offline state. Slider releases go to the model
 * unless it is busy, in which case the view shows the busy dialog. Model callbacks reach the view
 * through onDeviceStateText, and refreshState turns the model's online flag into a connection
 * change.
 */
package com.cydalin.ui.device.detail.curtain;

import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.device.detail.base.BasePresenter;
import com.cydalin.ui.device.detail.base.DetailModel;

public class CurtainPresenterImpl extends BasePresenter<CurtainContract.CurtainView> implements CurtainContract.CurtainPresenter {
    /**
     * Cached, but read again from getView before each use, because the view can detach between
     * calls.
     */
    private CurtainContract.CurtainView view;

    @Override
    protected DetailModel createModel(String deviceId) {
        return newModel(deviceId);
    }

    public CurtainPresenterImpl(String deviceId) {
        super(deviceId);
    }

    /**
     * Subclasses can override this to supply a different curtain model.
     */
    protected CurtainContract.CurtainModel newModel(String deviceId) {
        return new CurtainModelImpl(deviceId);
    }

    @Override
    public void onResume() {
        super.onResume();
        view = getView();
        if (view == null) {
            return;
        }
        // The type goes first because showCurtainType sets the slider's orientation and hints
        // before showProgress sets the value. showOffline comes last so it hides the slider when
        // the device is offline.
        view.showCurtainType(((CurtainContract.CurtainModel) model).getCurtainType());
        view.showProgress(((CurtainContract.CurtainModel) model).getProgress());
        if (!model.isOnline()) {
            view.showOffline();
        }

    }

    @Override
    public void onProgressChanged(int progress) {
        // While busy, the slider is not reset and no command is sent. Only the busy dialog
        // appears.
        if (((CurtainContract.CurtainModel) model).isBusy()) {

            view = getView();
            if (view == null) {
                return;
            }
            view.showBusyDialog();

            return;
        }
        ((CurtainContract.CurtainModel) model).setProgress(progress);
    }

    @Override
    public void onDeviceStateText(String stateText) {
        view = getView();
        if (view == null) {
            return;
        }
        view.setStatusText(stateText);
    }

    @Override
    public void refreshState() {
        // The model's online flag is turned into a connection state, so a refresh redraws the
        // screen the same way a real connection change does.
        onConnectStateChanged((model.isOnline() ? DeviceConnectState.Connected : DeviceConnectState.Disconnected));
    }

    @Override
    public void onConnectStateChanged(DeviceConnectState connectState) {
        view = getView();
        if (view == null) {
            return;
        }

        // Connected redraws type and progress. Any other state shows offline.
        if (connectState == DeviceConnectState.Connected) {
            view.showCurtainType(((CurtainContract.CurtainModel) model).getCurtainType());
            view.showProgress(((CurtainContract.CurtainModel) model).getProgress());
        } else {
            view.showOffline();
        }

    }

    @Override
    public void onEvent(CoapMessage message) {
    }

    @Override
    public boolean isRealtimeEnabled() {
        return true;
    }
}
