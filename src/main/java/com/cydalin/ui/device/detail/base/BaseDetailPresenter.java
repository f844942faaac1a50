/*
 * Base presenter that builds its model through the subclass's createModel during construction and
 * holds the view only weakly. It attaches itself to the model only when the model reports a valid
 * device, and start registers model listeners under the same condition. detachView drops the view
 * and has the model unregister.
 */
package com.cydalin.ui.device.detail.base;

import java.lang.ref.WeakReference;

public abstract class BaseDetailPresenter<M extends DetailModel, V extends DetailView> implements DetailPresenter<V> {
    protected M model;
    /**
     * Weak, so getView returns null once the view is collected or after detachView.
     */
    private WeakReference<V> view;

    public BaseDetailPresenter(String deviceId) {
        // createModel runs inside this constructor, before the subclass's field initializers, so
        // implementations must not rely on subclass fields.
        this.model = createModel(deviceId);
        if(model != null && model.isDeviceValid()) {
            model.attachPresenter(this);
        }
    }

    @Override
    public boolean isDeviceValid() {
        // A null model counts as valid, so a presenter that built no model is not reported as an
        // invalid device.
        return model == null || model.isDeviceValid();
    }

    public V getView() {
        return this.isViewAttached() ? this.view.get() : null;
    }

    @Override
    public void attachView(V view) {
        this.view = new WeakReference<>(view);
    }

    public boolean isViewAttached() {
        return this.view != null && this.view.get() != null;
    }

    @Override
    public void detachView() {
        if (this.isViewAttached()) {
            this.view.clear();
        }
        this.view = null;
        if (this.model != null) {
            this.model.unregisterListeners();
        }
    }

    @Override
    public void start() {
        if(model != null && model.isDeviceValid()) {
            model.registerListeners();
        }
    }

    protected abstract M createModel(String deviceId);
}
