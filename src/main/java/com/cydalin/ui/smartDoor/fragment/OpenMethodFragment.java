/*
 * Shows the unlock methods (passwords and fingerprints) of one lock user. newInstance puts the
 * user info into the arguments as a Parcelable. The base class calls loadArguments from onCreate,
 * which reads it back, or logs an error and removes the fragment when it is absent. initViews
 * later builds an UnlockMethodAdapter from that user's enable flag and method lists in a vertical
 * RecyclerView.
 */
package com.cydalin.ui.smartDoor.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;
import com.cydalin.ui.smartDoor.adapter.UnlockMethodAdapter;
import com.cydalin.ui.smartDoor.presenter.SmartDoorPresenter;

/**
 * 智能门锁-开锁方式fragment
 */

public class OpenMethodFragment extends SmartDoorBaseFragment {

    private UnlockMethodAdapter adapter;
    /**
     * Filled only by loadArguments; initViews reads base and unlockMethod from it.
     */
    private DLockAdapterInfo lockInfo;//用户信息，包括权限
    private RecyclerView recyclerView;
    private SmartDoorPresenter presenter;

    public static OpenMethodFragment newInstance(DLockAdapterInfo lockInfo) {
        OpenMethodFragment fragment = new OpenMethodFragment();
        Bundle args = new Bundle();
        args.putParcelable("doorlock_cur_user_info", lockInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BasePresenter getPresenter() {
        // Created on the first call and reused afterwards.
        if (presenter == null) {
            presenter = new SmartDoorPresenter(this, device);
        }
        return presenter;
    }

    @Override
    public void loadArguments() {
        Bundle data = getArguments();
        if (data != null) {
            lockInfo = data.getParcelable("doorlock_cur_user_info");
        }
        // Reached when there are no arguments or no parcel under the key.
        if (null == lockInfo) {
            String err = "SmDoorOpenMethodFragment";
            Logs.error(err, "DoorlockOpenMethodFragment info null err !!! ");

            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_smlock_open_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        // The adapter gets the user's enable flag together with the password and fingerprint
        // lists.
        adapter = new UnlockMethodAdapter(lockInfo.base.enable, lockInfo.unlockMethod.pwdList, lockInfo.unlockMethod.fpList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);

        // The section title is hidden when the user has no unlock methods.
        view.findViewById(R.id.tv_smlock_open_title).setVisibility(lockInfo.unlockMethod.isEmpty() ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onConnectStateChanged(DeviceConnectState deviceBase) {

    }

    @Override
    public void onRealTimeStatusChanged(LockStatusInfo data) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_smdoor_openmethod;
    }

}
