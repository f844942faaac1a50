/*
 * A fragment showing an expandable list of devices, scenes and child zones to bind to one zone in
 * a batch, and reporting the selection through BindResultListener. newInstance stores the zone id
 * in the arguments. onCreate resolves the id to a DeviceGroup and creates a
 * ZoneBatchBindPresenter. onViewCreated builds the ZoneBatchAdapter and asks the presenter to
 * load, and setItems fills the adapter and expands every group. Every selection change in the
 * adapter calls onSelectionChanged, which rebuilds the result map and passes it on with a flag
 * saying whether anything is selected. onCreate must run before onViewCreated, since the presenter
 * is used there.
 */
package com.cydalin.ui.zone.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.zone.adapter.ZoneBatchAdapter;
import com.cydalin.ui.zone.batchbind.ZoneBatchBindPresenter;

import java.util.List;

/**
 * 分区一键批量绑定界面.
 */
public class ZoneBatchBindFragment extends BaseFragment implements ZoneBatchAdapter.SelectionListener {

    private ZoneBatchBindPresenter presenter;

    /**
     * 所属分区
     */
    private DeviceGroup zone;

    private BaseSpotmauActivity activity;

    private ExpandableListView listView;

    private ZoneBatchAdapter adapter;

    private boolean selectAll;

    /**
     * One map reused across calls, so listeners always receive the same instance with replaced
     * contents.
     */
    private ArrayMap<String, List> result;

    private BindResultListener listener;

    public ZoneBatchBindFragment() {
    }

    /**
     * -1 is used as the "no zone" value when the argument is read back, so callers should pass a
     * real zone id.
     */
    public static ZoneBatchBindFragment newInstance(int zoneId) {
        ZoneBatchBindFragment fragment = new ZoneBatchBindFragment();
        Bundle arg = new Bundle();
        arg.putInt("zone_id", zoneId);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onVisible() {
        // A new presenter is created on every call, replacing the previous one.
        presenter = new ZoneBatchBindPresenter(activity, this, zone);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (BaseSpotmauActivity) getActivity();

        boolean ret = loadZoneArgument();
        if (!ret) {
            activity.finish();
        } else {
            onVisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_zone_batch_bind, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        // Loads with the current selectAll value; the presenter was created in onCreate.
        presenter.loadZones(selectAll);
    }

    private boolean loadZoneArgument() {

        Bundle arg = getArguments();
        // Without a "zone_id" argument the method still returns true, and zone stays null for the
        // presenter and adapter.
        int zoneId = arg.getInt("zone_id", -1);
        if (zoneId == -1) {
            return true;
        }
        zone = ComponentLocator.getDeviceSceneManager().getZoneById(zoneId);
        return true;
    }

    private void initViews(View container) {

        listView = (ExpandableListView) container.findViewById(R.id.lv_zonebatch_listview);
        View emptyView = container.findViewById(R.id.tv_zonebatch_empty);
        listView.setEmptyView(emptyView);
        listView.setGroupIndicator(null);

        adapter = new ZoneBatchAdapter(activity);
        listView.setAdapter(adapter);

        adapter.setZone(zone);
        adapter.setSelectionListener(this);
        // Batch mode takes selectAll as it is when the views are built; a later setSelectAll only
        // reloads through the presenter.
        adapter.setBatchMode(selectAll);
    }

    public void setItems(List<ZoneBatchAdapter.GroupItem> items) {
        adapter.setGroups(items);
        // Expands every group so all child rows are visible as soon as the data arrives.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    public void setSelectAll(boolean all) {
        selectAll = all;
        if (presenter != null) {
            // Before onCreate has made the presenter, only the flag is stored and it is used at
            // the first load.
            presenter.loadZones(selectAll);
        }
    }

    private boolean collectResult() {

        if (result == null) {
            // Capacity 3 matches the three keys put below.
            result = new ArrayMap<>(3);
        }
        result.clear();

        // collectSelection must run before the three getters below.
        adapter.collectSelection();
        List devices = adapter.getSelectedDevices();
        List scenes = adapter.getSelectedScenes();
        List groups = adapter.getSelectedZones();

        List<DeviceGroup> zones = ComponentLocator.getDeviceSceneManager().getZones();
        DeviceGroup defaultZone = null;
        if (zones != null && !zones.isEmpty()) {
            // The first zone is read only for the debug log.
            defaultZone = zones.get(0);
        }

        Logs.debug("ZoneBatchBindFragment", "default_zone_id:" + (defaultZone != null ? defaultZone.groupId : -1));
        Logs.debug("ZoneBatchBindFragment", "cur_zone_id:" + (zone != null ? zone.groupId : -1));
        Logs.debug("ZoneBatchBindFragment", "devices:" + devices);
        Logs.debug("ZoneBatchBindFragment", "scenes:" + scenes);
        Logs.debug("ZoneBatchBindFragment", "groups:" + groups);

        // When nothing is selected, false is returned and the map stays empty after the clear
        // above.
        if (devices.isEmpty() && scenes.isEmpty() && groups.isEmpty()) {
            return false;
        }

        result.put("dev_list", devices);
        result.put("scene_list", scenes);
        result.put("child_zone_list", groups);

        return true;
    }

    @Override
    public void onSelectionChanged() {
        if (listener != null) {
            // collectResult runs before result is passed, because Java evaluates arguments left to
            // right, so the listener sees the refreshed map.
            listener.onResult(collectResult(), result);
        }
    }

    public void setListener(BindResultListener listener) {
        this.listener = listener;
    }

    /**
     * 设备，场景，分区，选择回调.
     */
    public interface BindResultListener {

        /**
         * 产生结果回调.
         *
         * @param dataUpdate 是否有选择的数据
         * @param result 结果数据
         */
        void onResult(boolean dataUpdate, ArrayMap<String, List> result);
    }
}
