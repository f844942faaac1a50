/*
 * Fragment form of BaseMvpActivity. onCreate creates the presenter, and removes the fragment and
 * finishes the host when the intent or lock is missing. onActivityCreated binds, attaches and
 * starts the presenter, onDestroyView detaches it, and onDestroy drops it. Display calls and
 * getContext go to the host, which must be a BaseMvpActivity.
 */
package com.cydalin.ui.doorlock.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;

public abstract class BaseMvpFragment<P extends DoorlockPresenter> extends BaseFragment implements MvpView {

    protected BaseMvpActivity activity;
    protected P presenter;


    @Override
    public Context getContext() {
        // Null until onCreate sets activity.
        return activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host of any other type throws ClassCastException here. The display methods below use
        // this field, so they need onCreate to have run.
        activity = (BaseMvpActivity) getActivity();
        Intent i= activity.getIntent();
        if(i==null){
            // commitAllowingStateLoss lets the removal go through even if the host has already
            // saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            activity.finish();
            return;
        }
        presenter = createPresenter();
        if(presenter != null) {
            if(!presenter.hasDoorLock()) {
                showTipToast(R.string.global_invalid_device);
                // Dropped, so onActivityCreated does not attach a lock-less model.
                presenter = null;
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                activity.finish();
                return;
            }else{
                // onDataReady sees the presenter before any view is bound.
                onDataReady(presenter);
                presenter.setView(this);
            }
        }
        // Runs also when createPresenter returns null, so initData must cope with a null
        // presenter.
        initData();
    }

    /**
     * 创建presenter对象
     */
    protected abstract P createPresenter();

    /**
     * 当presenter对象初始化完成时回调，用于对presenter对象做更精细的多样化初始化，如设置初始值等。
     *
     */
    public void onDataReady(Object presenter){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false, since the fragment manager adds the view to its
        // container.
        View contentView = inflater.inflate(getLayoutId(), container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached with the view and kept, so onActivityCreated can attach it again.
        if(presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listener registration waits until the host activity is created. The view is bound again,
        // since onDestroyView detached it.
        if(presenter != null) {
            presenter.setView(this);
            presenter.attachView();
            presenter.start();
        }
    }

    public abstract void initView(View view);
    public abstract void initData();
    public abstract int getLayoutId();

    public P getDoorlockPresenter() {
        return presenter;
    }

    /**
     * Always null. The door lock presenter is reached through getDoorlockPresenter.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Every activity started for a result from this fragment uses the fade transition, applied
        // on the host.
        activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    public void showMessage(String msg) {
        activity.showMessage(msg);
    }

    @Override
    public void showError(String msg) {
        activity.showError(msg);
    }

    @Override
    public void showTipToast(int resId) {
        activity.showTipToast(resId);
    }

    @Override
    public void showLoading() {
        activity.showLoading();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading();
    }

    @Override
    public boolean isActive() {
        return activity.isActive();
    }
}
