/*
 * Creates the presenter in onCreate through initPresenter, which by default delegates to
 * createPresenter, and starts it if it is non-null. onDestroy destroys it before the superclass
 * teardown. The default createPresenter returns null, so no presenter runs unless a subclass
 * overrides one of the two hooks.
 */
package com.cydalin.ui;

import android.content.Context;
import android.os.Bundle;

import com.cydalin.base.BasePresenter;
import com.cydalin.base.HasContext;
import com.cydalin.base.mvp.Presenter;

public abstract class BasePresenterActivity<T extends Presenter> extends
        BaseSpotmauActivity implements HasContext<T> {

    protected T presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = initPresenter();
        if(presenter != null) {
            presenter.start();
        }
    }

    protected T initPresenter() {
        return createPresenter();
    }

    protected T createPresenter() {
        return null;
    }

    @Override
    protected void onDestroy() {
        if(presenter != null) {
            presenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
