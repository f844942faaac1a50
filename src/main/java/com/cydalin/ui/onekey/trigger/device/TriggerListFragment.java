/*
 * Shows the device triggers for one scene as an expandable list whose groups always stay open. The
 * scene bean comes from the fragment arguments and is handed to TriggerDeviceAdapter together with
 * the list view. Child clicks go to the adapter's toggleChild. When the scene's device is a
 * DoorLockV4, an extra footer is added.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.scene.bean.IntelligentBean;

public class TriggerListFragment extends BaseFragment {
    private TriggerDeviceAdapter adapter;
    private IntelligentBean intelligentBean;

    /**
     * Pass the bean through arguments under the same key that initView reads back, so it is kept
     * when Android recreates the fragment.
     */
    public static TriggerListFragment newInstance(IntelligentBean intelligentBean) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("intelligent_bean", intelligentBean);
        TriggerListFragment fragment = new TriggerListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trigger_public, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        Bundle arguments = getArguments();
        if (null != arguments) {
            // If there are no arguments the bean stays null, yet the device lookup at the end of
            // this method reads its dev_id.
            intelligentBean = (IntelligentBean) arguments.getSerializable("intelligent_bean");
        }
        ExpandableListView mExpandeblelistview = view.findViewById(R.id.elv_onekey_addtriggerlist);
        adapter = new TriggerDeviceAdapter(view.getContext(), mExpandeblelistview, intelligentBean);
        mExpandeblelistview.setAdapter(adapter);
        adapter.expandAll();  //显示所有的组

        // keep expanded groups
        mExpandeblelistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group click, so the groups opened by expandAll
                // never collapse.
                return true;
            }
        });

        // A null indicator removes the expand/collapse arrow, which has no use while groups cannot
        // collapse.
        mExpandeblelistview.setGroupIndicator(null);
        // listen child item click
        mExpandeblelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter keeps the checked state. Returning false leaves the click
                // unconsumed.
                adapter.toggleChild(groupPosition, childPosition);
                return false;
            }
        });
        // DoorLockV4 devices show an extra footer
        if(DeviceCenter.getInstance().getDevice(intelligentBean.dev_id) instanceof DoorLockV4){
            View footView= LayoutInflater.from(getActivity()).inflate(R.layout.view_scene_condition_foot,null);
            mExpandeblelistview.addFooterView(footView);
        }
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter here; the adapter drives the list.
        return null;
    }
}
