/*
 * A base for voice-assistant fragments. It keeps the host activity as ASRMainActivity and inflates
 * the subclass's layout. It calls initViews once the view exists, and at that point activity is
 * already set.
 */
package com.cydalin.ui.asr.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.ui.asr.activity.ASRMainActivity;

public abstract class BaseAsrFragment extends BaseFragment {
    protected ASRMainActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is always ASRMainActivity; any other host fails this cast.
        activity = (ASRMainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Writes nothing to outState and skips the superclass call, so no state is kept.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public abstract int getLayoutId();

    public abstract void initViews(View view);
}
