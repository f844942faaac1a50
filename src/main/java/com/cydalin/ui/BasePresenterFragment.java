/*
 * Base for presenter-driven fragments. If shouldInitView allows, onViewCreated creates the
 * presenter through initPresenter and createPresenter, runs initView and then starts the
 * presenter; onDestroyView destroys it. The loading and tip helpers forward to the host activity
 * only when it is a BaseSpotmauActivity and otherwise do nothing.
 */
package com.cydalin.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.base.HasContext;
import com.cydalin.base.mvp.Presenter;
import com.cydalin.common.view.ToastUtils;

//presenter
public abstract class BasePresenterFragment<T extends Presenter> extends
        BaseFragment implements HasContext<T> {

    protected T presenter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When this returns false, the presenter is neither created nor started, and initView is
        // skipped.
        if(shouldInitView()) {
            presenter = initPresenter();
            initView(view);
            if(presenter != null) {
                presenter.start();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if(presenter != null) {
            presenter.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    protected  void showToast(int resId) {
        ToastUtils.showShort(getContext(),resId);
    }

    protected  void showLoadingTip(int resId) {
        // Uses the activity's showMessage, which shows a non-cancelable progress dialog with this
        // text.
        if (getActivity() instanceof BaseSpotmauActivity) {
            ((BaseSpotmauActivity) getActivity()).showMessage(getString(resId));
        }
    }

    protected  void hideLoading() {
        if (getActivity() instanceof BaseSpotmauActivity) {
            ((BaseSpotmauActivity) getActivity()).hideLoading();
        }
    }

    protected abstract void initView(View view);

    protected boolean shouldInitView(){
        return true;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    protected T initPresenter() {
        return createPresenter();
    }

    protected abstract T createPresenter();
}
