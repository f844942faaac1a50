/*
 * Base fragment that ties a device detail presenter to the fragment lifecycle. onCreate reads the
 * deviceId argument, builds the presenter through createPresenter and attaches itself as the view
 * only for a valid device, then runs initData. onViewCreated binds the widgets and shows the
 * invalid-device state, onActivityCreated starts the presenter, and onDestroy detaches and drops
 * it. The show methods forward to the hosting activity.
 */
package com.cydalin.ui.device.detail.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.ui.BaseSpotmauActivity;

public abstract class DeviceDetailFragment<P extends DetailPresenter> extends BaseFragment implements DetailView {
    protected P presenter;
    protected BaseSpotmauActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseSpotmauActivity; any other host makes this cast throw
        // ClassCastException.
        this.activity = (BaseSpotmauActivity) getActivity();

        Bundle args = getArguments();
        // Without arguments no presenter is created; initData still runs, and each later presenter
        // call is skipped by its null check.
        if (args != null) {
            String deviceId = args.getString("deviceId");
            presenter = createPresenter(deviceId);
            // An invalid device gets no view attached, so the presenter's getView stays null and
            // its view updates are skipped; onViewCreated shows the invalid state instead.
            if(presenter != null && presenter.isDeviceValid()) {
                presenter.attachView(this);
            }
        }
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Runs after initView so the subclass's widgets exist when showInvalidDevice touches them.
        if (presenter != null && !presenter.isDeviceValid()) {
            showInvalidDevice();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null) {
            // Called even for an invalid device; BaseDetailPresenter.start itself skips listener
            // registration in that case.
            presenter.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        presenter = null;
        Logs.debug("BaseDevDetailFragment", "onDestroy");
    }

    @Override
    public void showToast(int resId) {
        activity.showTipToast(resId);
    }

    @Override
    public void showError(String msg) {
        activity.showError(msg);
    }

    @Override
    public void showMessage(String msg) {
        activity.showMessage(msg);
    }

    @Override
    public void showLoading() {
        activity.showLoading();
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * 初始化View
     */
    public abstract void initView(View view);

    /**
     * 初始化Data,第一次运行时且onCreate方法中执行
     */
    public abstract void initData();

    /**
     * layout布局Id
     */
    public abstract int getLayoutId();

    protected abstract P createPresenter(String deviceId);

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
