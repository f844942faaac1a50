package com.cydalin.base.mvp;

/**
 * A presenter of views of type V.
 */
public interface IPresenter<V> extends Presenter {
}
