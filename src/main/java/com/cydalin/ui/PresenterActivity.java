/*
 * Activity base that takes its presenter from createPresenter after the superclass onCreate, binds
 * this activity as its view and starts it. onDestroy releases the view before the superclass tears
 * down, and a null presenter skips both steps.
 */
package com.cydalin.ui;

import android.os.Bundle;

import com.cydalin.base.BasePresenter;

/***
 * 带有Presenter的Activity
 */
@Deprecated
public abstract class PresenterActivity<T extends Presenter> extends BaseSpotmauActivity {

    protected T presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.bindView(this);
            presenter.start();
        }
    }

    protected abstract T createPresenter();

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.releaseView();
        }
        super.onDestroy();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
