package com.cydalin.ui.doorlock.base;

/**
 * Presenter of a door lock screen (BaseMvpActivity, BaseMvpFragment). The view is bound with
 * setView, the lock's status listener runs from attachView to detachView, and the lock's
 * capabilities are read through the presenter.
 */
public interface DoorlockPresenter<V> {

    void setView(V view);

    /**
     * Draws the first state once the view is bound and the lock's listener is attached.
     */
    void start();

    void attachView();

    void detachView();

    /**
     * False when the screen's deviceId names no door lock; the screen then closes.
     */
    boolean hasDoorLock();

    boolean isBleConnected();

    boolean hasLockCode();

    boolean isModel2002Or2003();

    boolean isModel2004();

    boolean supportsOfflineUnlock();

    boolean isUnlockDisabled();

    boolean isCardSupported();

    boolean isNotModel6006();

    boolean isSimpleVolume();

    boolean supportsAutoLock();

    boolean supportsTempCode();

    boolean isFirmwareSupported();

    int getFingerprintCount();
}
