/*
 * Shows and changes motion-detection settings by reading values from a MotionPresenter model and
 * pushing them into a MotionView that is held only through a weak reference. Every refresh method
 * first checks that the view is still attached, so late callbacks after the screen goes away do
 * nothing. Toggling writes a new detection mode to the model, and its callback reports the result
 * code and redraws all four sections. Event codes delivered through onEventCode redraw just the
 * matching section.
 */
package com.cydalin.ui.mdb.presenter2;

import com.cydalin.common.ResultCallback;
import com.cydalin.ui.mdb.contract.BaseView;
import com.cydalin.ui.mdb.contract.MotionView;
import com.cydalin.ui.mdb.presenter.MotionPresenter;

import java.lang.ref.WeakReference;

public class CameraSettingsPresenter extends BasePresenter {

    private MotionPresenter settings;

    public CameraSettingsPresenter(MotionView view, MotionPresenter model) {
        super(model, view);
        // bindView only wraps the view in a WeakReference, so it is safe to call before settings
        // is assigned.
        bindView(view);
        settings = model;
    }

    @Override
    public void bindView(BaseView view) {
        this.view = new WeakReference<>((MotionView) view);
    }

    @Override
    public void refreshAll() {
        if (!isViewAttached()) return;
        refreshMainSettings();
        refreshCallSettings();
        refreshIntervals();
        refreshExtraSettings();
    }

    public void toggleEnabled() {
        // getPreviewWidth is read as the current mode: a value of 1 writes 0, and any other value
        // (0, 2, -1) writes 1.
        if (settings.getPreviewWidth() == 1) {
            settings.setMotionDetect(0, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int i, Boolean aBoolean) {
                    if (isViewAttached()) {
                        view.get().showSettingResult(i);
                        // A full refresh follows the result so that every section shows the
                        // model's state after the write, not just the toggle.
                        refreshAll();
                    }
                }
            });
        } else {
            settings.setMotionDetect(1, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int i, Boolean aBoolean) {
                    if (isViewAttached()) {
                        view.get().showSettingResult(i);
                        refreshAll();
                    }
                }
            });
        }
    }

    public void refreshMainSettings() {
        if (isViewAttached()) {
            // The raw mode value is passed on unchanged, along with whether the device is ready
            // and allowed and whether the motion-detect switch is on.
            int mode = settings.getPreviewWidth();
            ((MotionView) view.get()).setMotionDetectState(mode, true, isReadyAndAllowed(), settings.isMotionDetectOn());
        }
    }

    public void refreshCallSettings() {
        if (isViewAttached()) {
            ((MotionView) view.get()).setMotionInterval(settings.getMotionDetectInterval(), settings.isMotionDetectIntervalOn());
        }
    }

    public void refreshIntervals() {
        if (isViewAttached()) {
            int capture = settings.getPreviewHeight();
            int record = settings.getSampleRate();
            ((MotionView) view.get()).setPicVideoState(capture, record, settings.isMotionDetectPicOrVideoOn());
        }
    }

    public void refreshExtraSettings() {
        if (isViewAttached()) {
            ((MotionView) view.get()).setSensitivity(settings.getBitrate(), settings.isMotionDetectFaceOn());
        }
    }

    @Override
    public void onEventCode(int i) {
        // Codes other than 15, 13 and 11 are ignored, and no code redraws the main settings
        // section.
        switch (i) {
            case 15:
                refreshExtraSettings();
                break;
            case 13:
                refreshCallSettings();
                break;
            case 11:
                refreshIntervals();
                break;
        }
    }

    /**
     * Recording counts as enabled exactly when the model reports support for feature V200.
     */
    public boolean isRecordingEnabled() {
        return settings.supportsFeatureV200();
    }
}
