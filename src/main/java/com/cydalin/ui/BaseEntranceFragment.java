/*
 * Ties a presenter to the fragment's view lifecycle. onViewCreated builds the presenter with
 * createPresenter, lets the subclass set up views in initView, then starts the presenter.
 * onDestroyView destroys the presenter before the superclass tears the view down. A null presenter
 * is allowed; start and destroy are then skipped.
 */
package com.cydalin.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.base.HasContext;
import com.cydalin.base.mvp.Presenter;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.ui.entrance.fragment.SplashBaseFragment;

public abstract class  BaseEntranceFragment <T extends Presenter> extends SplashBaseFragment implements
        HasContext<T> {

    protected T presenter;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before initView so view setup can already use it, but started only after the
        // views exist.
        presenter = createPresenter();
        initView(view);
        if(presenter != null) {
            presenter.start();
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
        // Returns the hosting activity, so it is null while the fragment is not attached.
        return getActivity();
    }

    protected  void showToast(int resId) {
        ToastUtils.showShort(getContext(),resId);
    }

    protected abstract T createPresenter();

    protected abstract void initView(View view);

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
