/*
 * Fragment base whose view is inflated from the subclass's layout id and passed to initView in
 * onCreateView. onViewCreated creates, binds and starts the presenter, then runs initData, so data
 * setup can use the presenter. onDestroyView releases the view, so each recreated view gets a new
 * presenter.
 */
package com.cydalin.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;

/***
 * 带Presenter的Fragment
 */
@Deprecated
public abstract class PresenterFragment<T extends Presenter> extends BaseFragment {

    protected T presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        initView(root);
        return root;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View root);

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.bindView(this);
            presenter.start();
        }
        // Runs even when createPresenter returned null.
        initData();
    }

    protected abstract T createPresenter();

    protected abstract void initData();

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.releaseView();
        }
        super.onDestroyView();
    }
}
