/*
 * Copies five groups of device settings from a CameraSettingPresenter into the lock status view
 * and writes three of them back. Each setter sends the new value through the model and, when the
 * callback returns, redraws that one row from the model whatever the result code. Rows one to
 * three show a value with disconnected, ready and on flags; rows four and five show pitch data
 * gated by isCapable and isReadyAndAllowed from the base class.
 */
package com.cydalin.ui.mdb.addguide.presenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.ui.mdb.addguide.view.LockStatusView;
import com.cydalin.ui.mdb.contract.BaseView;
import com.cydalin.ui.mdb.presenter.CameraSettingPresenter;
import com.cydalin.ui.mdb.presenter2.BasePresenter;

import java.lang.ref.WeakReference;

public class LockStatusPresenter extends BasePresenter {

    private CameraSettingPresenter lockModel;

    public LockStatusPresenter(LockStatusView view, CameraSettingPresenter model) {
        super(model, view);
        // The model is kept under its concrete type so the getters and setters below can be called
        // on it.
        lockModel = model;
    }

    @Override
    public void bindView(BaseView view) {
        // Holds the view weakly; every refresh checks isViewAttached before calling view.get().
        this.view = new WeakReference<>((LockStatusView) view);
    }

    @Override
    public void refreshAll() {
        // Each refresh reads the model on its own, so this order only sets which row is drawn
        // first.
        refreshThirdState();
        refreshFirstState();
        refreshSecondState();
        refreshFourthState();
        refreshFifthState();
    }

    public void setFirstState(int state) {
        // The code and result are ignored; the row is redrawn from whatever the model now holds,
        // success or not.
        lockModel.setInsideVolume(state, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                onStateChanged(code, result);
            }

            public void onStateChanged(int code, Boolean result) {
                if (isViewAttached()) {
                    refreshFirstState();
                }
            }
        });
    }

    public void setSecondState(int state) {
        lockModel.setOutsideVolume(state, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                onStateChanged(code, result);
            }

            public void onStateChanged(int code, Boolean result) {
                // There is no attach check here, but refreshSecondState makes its own, so a
                // detached view is still skipped.
                refreshSecondState();
            }
        });
    }

    public void setThirdState(int state) {
        // The third row writes through setNoop and reads back through getDefaultInt and
        // isOptionOn.
        lockModel.setNoop(state, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                onStateChanged(code, result);
            }

            public void onStateChanged(int code, Boolean result) {
                if (isViewAttached()) {
                    refreshThirdState();
                }
            }
        });
    }

    /**
     * The arguments follow the view's order: value, disconnected flag, readiness from
     * isReadyBasic, then the on flag.
     */
    public void refreshFirstState() {
        if (isViewAttached()) {
            ((LockStatusView) view.get()).showFirstState(lockModel.getInsideVolume(), lockModel.isDisconnected(), isReadyBasic(), lockModel.isInsideVolumeOn());
        }
    }

    public void refreshSecondState() {
        if (isViewAttached()) {
            ((LockStatusView) view.get()).showSecondState(lockModel.getOutsideVolume(), lockModel.isDisconnected(), isReadyBasic(), lockModel.isOutsideVolumeOn());
        }
    }

    public void refreshThirdState() {
        if (isViewAttached()) {
            ((LockStatusView) view.get()).showThirdState(lockModel.getDefaultInt(), lockModel.isDisconnected(), isReadyBasic(), lockModel.isOptionOn());
        }
    }

    /**
     * Rows four and five take no disconnect flag; readiness here comes from isCapable and
     * isReadyAndAllowed instead.
     */
    public void refreshFourthState() {
        if (isViewAttached()) {
            ((LockStatusView) view.get()).showFourthState(lockModel.getPitchValue(), isCapable(), isReadyAndAllowed());
        }
    }

    public void refreshFifthState() {
        if (isViewAttached()) {
            ((LockStatusView) view.get()).showFifthState(lockModel.isPitchTypeOn(), isCapable(), isReadyAndAllowed());
        }
    }

    /**
     * Reports the model's power flag, not any state kept in this presenter.
     */
    public boolean isLockEnabled() {
        return lockModel.isPowerOn();
    }
}
