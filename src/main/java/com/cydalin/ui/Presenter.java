package com.cydalin.ui;

import java.lang.ref.WeakReference;

import com.cydalin.base.MvpContract;

/***
 * presenter的基类
 * 1.手动保存View
 * 2.手动解绑View
 */

public abstract class Presenter<T> implements MvpContract.ViewHoldingPresenter<T> {

    /**
     * Held weakly so the presenter never keeps its view alive.
     */
    private WeakReference<T> viewRef;

    public Presenter() {
    }

    public Presenter(T view) {
        bindView(view);
    }

    @Override
    public void bindView(T v) {
        viewRef = new WeakReference<>(v);
    }

    /***
     * Presenter是否还绑定了对应的View
     *
     * @return 标识是否绑定了View
     */
    public boolean isAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    @Override
    public void releaseView() {
        // Clears the reference, so isAttached returns false afterwards.
        if (viewRef != null) {
            T t = viewRef.get();
            if (t != null) {
                viewRef.clear();
            }
        }
    }

    public T getAttachedView() {
        // Requires bindView to have been called first. Returns null once the view is released or
        // collected.
        return viewRef.get();
    }
}
