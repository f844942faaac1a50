/*
 * Base for the smart door fragments. It takes the host activity and its device in onCreate and
 * calls the subclass hooks in a fixed order: loadArguments in onCreate, getLayoutId in
 * onCreateView, then initViews in onViewCreated. When the activity has no device, the fragment
 * removes itself, finishes the activity and skips both loadArguments and initViews. Activities
 * started for result get a fade transition.
 */
package com.cydalin.ui.smartDoor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;
import com.cydalin.ui.smartDoor.activity.SmartDoorBaseActivity;

/**
 * 智能门锁父类fragment
 */

public abstract class SmartDoorBaseFragment extends BaseFragment {
    protected SmartDoorBaseActivity activity;
    protected SmartDoorDevice device;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a SmartDoorBaseActivity; any other host throws
        // ClassCastException here.
        activity = (SmartDoorBaseActivity) getActivity();
        device = activity.getDevice();
        if (device == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            activity.finish();
        } else {
            loadArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Matches the onCreate check: without a device, initViews never runs, so subclasses can
        // use device there without a null check.
        if (device != null) {
            initViews(view);
        }
    }

    public abstract void loadArguments();

    public abstract void initViews(View view);

    public abstract void onConnectStateChanged(DeviceConnectState deviceConnectState);

    public abstract void onRealTimeStatusChanged(LockStatusInfo data);

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Applies to every activity a subclass starts through this method.
        activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    public abstract int getLayoutId();
}
