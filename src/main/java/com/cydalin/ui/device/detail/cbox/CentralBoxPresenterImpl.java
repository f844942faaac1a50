/*
 * Drives the central box reboot flow and the online/offline display. reboot shows a progress
 * message and asks the model to reboot. A 200 result is held back until at least 2 s after the
 * request, then marks the box as rebooting and arms a 35 s timeout on a main-looper Handler. A
 * Connected event while rebooting cancels the timeout and reports success; if the timeout fires
 * first, a remote-connected box still counts as success, otherwise failure is shown. detachView
 * clears all pending Handler work.
 */
package com.cydalin.ui.device.detail.cbox;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.device.detail.base.BaseDetailPresenter;
import com.cydalin.ui.device.detail.base.DetailModel;

public class CentralBoxPresenterImpl extends BaseDetailPresenter<DetailModel, CentralBoxContract.CentralBoxView> implements CentralBoxContract.CentralBoxPresenter {
    private CentralBoxContract.CentralBoxView view;

    /**
     * Message 0 reports success and message 1 is the 35 s reboot timeout.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0://重启成功
                    onRebootSuccess();
                    break;
                case 1://重启失败：超时35s
                    // The timeout alone is not treated as failure: if the box is already back on
                    // the remote link, the reboot counts as successful.
                    if (rebooting
                            && ((CentralBoxContract.CentralBoxModel) model).isRemoteConnected()) {
                        onRebootSuccess();
                    } else {
                        showRebootFail(ResourceUtil.getString(R.string.cbox_reboot_fail));
                    }
                    // Cleared in both branches, so a later Connected event cannot report success a
                    // second time.
                    rebooting = false;
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * True only between a 200 reboot result and either a Connected event or the timeout.
     */
    private boolean rebooting;

    @Override
    protected DetailModel createModel(String deviceId) {
        return newModel(deviceId);
    }

    /**
     * Reached from the base constructor through createModel, before this class's field
     * initializers run, so it must not touch handler or other fields.
     */
    protected CentralBoxContract.CentralBoxModel newModel(String deviceId) {
        return new CentralBoxModelImpl(deviceId);
    }

    public CentralBoxPresenterImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    public void start() {
        super.start();

        // view is null for an invalid device, because the fragment then never attaches itself.
        view = getView();
        if (view == null) {
            return;
        }
        // Only the offline state is drawn here; the online state is drawn by
        // onConnectStateChanged.
        if (!((CentralBoxContract.CentralBoxModel) model).isRemoteConnected()) {
            view.showOffline();
        }
    }

    @Override
    public void detachView() {
        super.detachView();

        if (handler != null) {
            // Drops both the delayed result post and the 35 s timeout, so neither runs against a
            // detached screen.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void reboot() {
        view = getView();
        if (view == null) {
            return;
        }
        view.showMessage(ResourceUtil.getString(R.string.cbox_rebooting));
        // Reset so that a flag left from an earlier attempt cannot turn a Connected event into
        // success before this attempt's result arrives.
        rebooting = false;
        long startTime = System.currentTimeMillis();
        ((CentralBoxContract.CentralBoxModel) model).rebootDevice(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean aBoolean) {
                onRebootResult(i, aBoolean);
            }

            // The delay keeps the progress message up for at least 2 s: a reply 500 ms after
            // startTime is posted after 1500 ms, while one after 2500 ms gets a delay of 0 and
            // runs at once.
            public void onRebootResult(final int i, Boolean suc) {
                //确保进入进度框后等待至少2s
                final long postTime = System.currentTimeMillis() - startTime < 2000 ? 2000 - (System.currentTimeMillis() - startTime) : 0;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A 200 status means the command was accepted, not that the reboot
                        // finished; success waits for a Connected event or the timeout check.
                        if (i == 200) {//等待重启完成
                            rebooting = true;
                            //重启超时35s
                            handler.sendEmptyMessageDelayed(1, 35 * 1000);
                        } else {
                            showRebootFail(ResourceUtil.getString(R.string.cbox_reboot_fail));
                        }
                    }
                }, postTime);
            }
        });
    }

    private void showRebootFail(final String msg) {
        view = getView();
        if (view == null) {
            return;
        }
        view.showLoading();
        view.showError(msg);
    }

    private void onRebootSuccess() {
        view = getView();
        if (view == null) {
            return;
        }
        view.showLoading();
        view.showToast(R.string.cbox_reboot_su);
    }

    @Override
    public void onConnectStateChanged(DeviceConnectState state) {
        view = getView();
        if (view == null) {
            return;
        }
        // Any state other than Connected is drawn as offline.
        if (state == DeviceConnectState.Connected) {
            view.showOnline();
        } else {
            view.showOffline();
        }
        // removeMessages(1) comes before sending 0, so the pending timeout cannot also fire and
        // report a second outcome.
        if (state == DeviceConnectState.Connected && rebooting) {
            handler.removeMessages(1);
            rebooting = false;
            handler.sendEmptyMessage(0);//重启成功
        }
    }

    @Override
    public void onPacket(CoapMessage packet) {

    }

    @Override
    public boolean isSleeping() {
        // Always true, so BaseDetailModel.registerListeners subscribes this screen's model to
        // device events.
        return true;
    }

    @Override
    public void onStatusChanged() {

    }
}
