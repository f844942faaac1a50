/*
 * Base presenter for door lock screens: it creates its model from the intent, makes itself the
 * model's view so status callbacks reach it, and holds the screen only through a weak reference.
 * Lock capability checks read the model's DoorLock directly. The status callbacks do nothing here;
 * subclasses override the ones they need.
 */
package com.cydalin.ui.doorlock.base;

import android.content.Intent;

import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.ui.doorlock.interfaces.DoorLockStateListener;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseMvpPresenter<M extends BaseDoorLockPresenter, V extends MvpView> implements DoorlockPresenter<V>, DoorLockStateListener {
    protected M model;
    /**
     * Weak, so a presenter outliving its activity or fragment does not keep it in memory; getView
     * returns null once it is collected or detached.
     */
    private WeakReference<V> viewRef;

    public BaseMvpPresenter(Intent data){
        // Called from this constructor, so a subclass's createModel runs before that subclass's
        // own fields are initialized.
        model = createModel(data);
        if(model != null) {
            model.setView(this);
        }
    }

    protected abstract M createModel(Intent data);

    @Override
    public void setView(V view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void detachView() {
        if(isViewAttached()) {
            viewRef.clear();
        }
        viewRef = null;
        if(model != null) {
            // The model either removes its listener or destroys the status manager, depending on
            // whether it initialized the manager.
            model.releaseListener();
        }
    }

    @Override
    public void attachView() {
        // No null check on model: the activity and fragment call this only after hasDoorLock,
        // which also needs a non-null model.
        model.attachListener();
    }

    @Override
    public void start() {
    }

    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    @Override
    public boolean hasDoorLock() {
        return model.hasDoorLock();
    }

    public V getView() {
        return isViewAttached() ? viewRef.get() : null;
    }

    public M getModel() {
        return model;
    }

    public boolean isRemoteConnected() {
        // These checks dereference getDoorLock, so they need hasDoorLock to be true.
        return model.getDoorLock().isRemoteConnected();
    }

    /**
     * True while the lock is reachable on the LAN.
     */
    public boolean isLocalConnected() {
        return model.getDoorLock().isLocalConnected();
    }

    public boolean isSleeping(){
        return model.getDoorLock().isSleep();
    }

    @Override
    public boolean isBleConnected() {
        return model.getDoorLock().isBLEConnected();
    }

    @Override
    public boolean hasLockCode() {
        // A null lock code means none; the model's clearLockCode sets it to null.
        return model.getDoorLock().getLockCode() != null;
    }

    @Override
    public boolean isModel2002Or2003() {
        return model.getDoorLock().isModel2002Or2003();
    }

    @Override
    public boolean isModel2004() {
        return model.getDoorLock().isModel2004();
    }

    @Override
    public boolean supportsOfflineUnlock() {
        return model.getDoorLock().supportsOfflineUnlock();
    }

    @Override
    public boolean isUnlockDisabled(){
        return model.getDoorLock().isUnlockDisabled();
    }

    @Override
    public boolean isCardSupported() {
        return model.getDoorLock().isCardSupported();
    }

    @Override
    public boolean isNotModel6006() {
        return model.getDoorLock().isNotModel6006();
    }

    @Override
    public boolean isSimpleVolume() {
        return model.getDoorLock().isSimpleVolume();
    }

    @Override
    public boolean supportsAutoLock() {
        return model.getDoorLock().supportsAutoLock();
    }

    @Override
    public boolean supportsTempCode() {
        return model.getDoorLock().supportsTempCode();
    }

    @Override
    public boolean isFirmwareSupported() {
        return model.getDoorLock().isFirmwareSupported();
    }

    @Override
    public int getFingerprintCount() {
        return model.getDoorLock().getFingerprintCount();
    }

    @Override
    public void onConnectStateChanged(DeviceConnectState state) {

    }

    @Override
    public void onDeviceStatusChanged(LockStatusResPayload data, List<String> changedList) {

    }

    @Override
    public void onDeviceListChanged(List<String> changedList) {

    }
}
