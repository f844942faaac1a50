/*
 * Decides what the upgrade screen shows for one device by loading upgrade data and mapping its
 * status to one view call. start runs the first fresh query. resume registers for progress and
 * connection events and, once start has run, re-reads the cache; pause unregisters those events. A
 * progress event for this device re-reads the cache, a reconnect of the device triggers a fresh
 * query, and results that arrive after the view has detached are dropped.
 */
package com.cydalin.ui.ipc.setting.upgrade;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.upgrade.api.ProgressListener;
import com.cydalin.spotmau.upgrade.bean.DevUpgradeData;
import com.cydalin.ui.Presenter;

public class UpgradePresenterImpl extends Presenter<UpgradeContract.UpgradeView> implements DeviceEvents.StateListener, ProgressListener, UpgradeContract.UpgradePresenter {

    private UpgradeModel model;
    /**
     * Stays true until start runs. Until then resume() skips the cache refresh, because no
     * fresh query has been issued yet.
     */
    private boolean initialLoad = true;

    public UpgradePresenterImpl(UpgradeContract.UpgradeView view, UpgradeModel model) {
        super(view);
        this.model = model;
    }

    /**
     * Each cast picks which of the two listener roles this object is registered in, since it
     * implements both.
     */
    private void registerListeners() {
        model.register((ProgressListener) this);
        model.register((DeviceEvents.StateListener) this);
    }

    private void unregisterListeners() {
        model.unregister((ProgressListener) this);
        model.unregister((DeviceEvents.StateListener) this);
    }

    @Override
    public void start() {
        // initialLoad is cleared before loading, so every later resume re-reads the cache.
        initialLoad = false;
        loadUpgradeInfo(false);
    }

    @Override
    public void resume() {
        registerListeners();
        if (!initialLoad) {
            loadUpgradeInfo(true);
        }
    }

    @Override
    public void pause() {
        unregisterListeners();
    }

    /**
     * A new callback is created for each call. fromCache true reads cached data through
     * unregisterUpgradeListener; false issues a query through registerUpgradeListener.
     */
    private void loadUpgradeInfo(boolean fromCache) {
        ResultCallback<DevUpgradeData> resultCallback = new ResultCallback<DevUpgradeData>() {
            @Override
            public void onResultCallback(int error, DevUpgradeData result) {
                handleResult(error, result);
            }

            public void handleResult(int error, DevUpgradeData result) {
                // Results can arrive after the fragment has gone, so nothing is shown unless a
                // view is still attached.
                if (!isAttached()) {
                    return;
                }

                if (result != null) {
                    // Both conditions must hold: the data must say an upgrade is due, and the user
                    // must be family head or a manager of the device's group. For example,
                    // shouldUpgrade true, not head and isOnline true gives true; shouldUpgrade
                    // false gives false whatever the account.
                    boolean canUpgrade = result.isShouldUpgrade() && (model.isFamilyAccount() || model.isOnline());
                    // Status 1 and 4 map to showUpdating, 2 to showDownloading and 3 to
                    // showUpgradeWait; any other value falls through to the version display below.
                    switch (result.getUpgradeStatus()) {
                        case 1:
                        case 4:
                            getAttachedView().showUpdating(canUpgrade);
                            break;
                        case 2:
                            getAttachedView().showDownloading(canUpgrade);
                            break;
                        case 3:
                            getAttachedView().showUpgradeWait(canUpgrade);
                            break;
                        default:
                            // When new version info is present, that version is offered; otherwise
                            // the version reported in the data is shown.
                            if (result.getDevNewVerInfo() != null) {
                                getAttachedView().showUpdatable(result.getDevNewVerInfo().version, canUpgrade);
                            } else {
                                getAttachedView().showCurrentVersion(result.getVer());
                            }
                            break;
                    }

                } else {
                    // The error code is never inspected; only a null result leads here, and it
                    // falls back to the firmware version stored on the device object.
                    final DeviceBase device = model.getDevice();
                    getAttachedView().showCurrentVersion(device.firmwareVerion);
                }
            }
        };
        if (fromCache) {
            model.unregisterUpgradeListener(resultCallback);
        } else {
            model.registerUpgradeListener(resultCallback);
        }
    }

    /**
     * Progress for other devices is ignored; each matching tick triggers a cache read, not a new
     * query.
     */
    @Override
    public void onProgress(String deviceId, int progress) {
        if (model.getDevice().id.equals(deviceId)) {
            loadUpgradeInfo(true);
        }
    }

    /**
     * Only a transition of this device to Connected matters, and it triggers a fresh query; all
     * other states and devices are ignored.
     */
    @Override
    public void onStateChanged(DeviceMonitor monitor, DeviceConnectState state, String message, Querying.QueryResultType type) {
        if (monitor.device.id.equals(model.getDevice().id)) {
            if (state == DeviceConnectState.Connected) {
                loadUpgradeInfo(false);
            }
        }
    }
}
