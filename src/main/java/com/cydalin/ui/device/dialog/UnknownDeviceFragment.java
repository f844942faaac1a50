/*
 * Placeholder screen for a device of unrecognised type: it only inflates a fixed layout and has no
 * presenter.
 */
package com.cydalin.ui.device.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;

/**
 * 未知设备信息Fragment
 */
public class UnknownDeviceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unknown_dev, container, false);
        return view;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
