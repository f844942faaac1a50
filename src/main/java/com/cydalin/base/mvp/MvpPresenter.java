package com.cydalin.base.mvp;

/**
 * A presenter of views of type V.
 */
public interface MvpPresenter<V> extends Presenter {
}
